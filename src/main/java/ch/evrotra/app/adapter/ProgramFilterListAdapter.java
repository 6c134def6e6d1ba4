/*
 * Builds the flat list behind the program filter: a cinema header, the cinemas from DbHelper, a
 * section header, then the sections. Each item is drawn with one shared row layout, and its
 * checkbox is hidden when the item's id appears in the comma-separated preference
 * program-filter-cinemas or program-filter-sections. The constructor registers the adapter on the
 * default SharedPreferences, and a change to either key redraws the rows. getItemViewType works
 * out the kind of row from the position and the cinema count alone, so it depends on the order in
 * which loadData adds items.
 */
package ch.evrotra.app.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ch.evrotra.app.data.DbHelper;
import ch.evrotra.app.util.SectionColor;

import com.webgearing.evrotra.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProgramFilterListAdapter extends ArrayAdapter<JSONObject> implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * getItemViewType reads cinemas.size() to find where the section block starts. It is only
     * assigned if the header put before it succeeds.
     */
    ArrayList<JSONObject> cinemas;
    ArrayList<JSONObject> sections;


    public ProgramFilterListAdapter(Context context) {
        super(context, 0);
        // Data is loaded before the listener is registered, so the first redraw already has rows.
        loadData();

        // listen to shared preference changes
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        settings.registerOnSharedPreferenceChangeListener(this);
    }

    private void loadData() {
        // Clearing first lets loadData run again without duplicating rows.
        clear();

        DbHelper db = new DbHelper(getContext());

        // Cinemas
        try {
            // Headers are JSONObjects holding only "title", so they can share the list with the
            // database items.
            JSONObject jsonObject = new JSONObject().put("title", getContext().getString(R.string.program_filter_header_cinema));
            add(jsonObject);

            // The cast needs the returned list to be an ArrayList. Any other List type throws
            // ClassCastException.
            cinemas = (ArrayList<JSONObject>) db.getCinemas();
            addAll(cinemas);
        } catch (JSONException e) {}

        // Sections
        try {
            JSONObject jsonObject = new JSONObject().put("title", getContext().getString(R.string.program_filter_header_section));
            add(jsonObject);

            sections = (ArrayList<JSONObject>) db.getSections();
            addAll(sections);
            Log.e("APP", "sections: "+sections.size());
        } catch (JSONException e) {}
    }


    @Override
    public int getViewTypeCount() {
        // One type each for header, cinema and section. The count must cover every value that
        // getItemViewType returns.
        return 3;
    }


    /**
     * @param position the position for which to return the type
     * @return 0 for headers, 1 for cinemas and 2 for sections
     */
    @Override
    public int getItemViewType(int position) {
        // Example with 3 cinemas: position 0 is the cinema header (0). Positions 1 to 3 pass
        // position <= 3 and are cinemas (1). Position 4 equals cinemas.size()+1, so it is the
        // section header and stays 0. Position 5 and later are sections (2).
        int ret = 0;

        if (position != 0) {
            if ( position <= cinemas.size()) {
                ret =1;
            } else {
                if (position != cinemas.size()+1) {
                    ret =2;
                }
            }
        }

        return ret;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuItemHolder viewHolder;

        // Every type inflates the same layout, so a recycled row of any type can be rebound. That
        // is why each case below resets visibility and typeface itself.
        if (convertView == null) {
            viewHolder = new MenuItemHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());


            convertView = inflater.inflate(R.layout.listview_filteritem, parent, false);
            viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
            viewHolder.filetView = convertView.findViewById(R.id.filetView);
            viewHolder.checkboxView = (ImageView) convertView.findViewById(R.id.checkboxView);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MenuItemHolder) convertView.getTag();
        }

        JSONObject item = getItem(position);
        if (item != null && viewHolder != null) {

            switch (getItemViewType(position)) {
                case 0: // header
                    viewHolder.filetView.setVisibility(View.INVISIBLE);
                    viewHolder.checkboxView.setVisibility(View.INVISIBLE);
                    viewHolder.titleTextView.setTypeface(Typeface.DEFAULT_BOLD);
                    viewHolder.titleTextView.setText(item.optString("title"));
                    break;
                case 1: {// cinema
                    viewHolder.filetView.setVisibility(View.INVISIBLE);
                    viewHolder.titleTextView.setTypeface(Typeface.DEFAULT);
                    viewHolder.titleTextView.setText(item.optString("name"));
                    viewHolder.checkboxView.setVisibility(View.VISIBLE);

                    // filter or not?
                    List<String> disabledCinemas =  Arrays.asList(PreferenceManager.getDefaultSharedPreferences(getContext())
                            .getString("program-filter-cinemas", "").split(","));

                    if (disabledCinemas.contains(item.optString("id"))) {
                        viewHolder.checkboxView.setVisibility(View.INVISIBLE);
                    } else {
                        viewHolder.checkboxView.setVisibility(View.VISIBLE);
                    }



                } break;
                case 2: {// section
                    viewHolder.filetView.setVisibility(View.VISIBLE);
                    // -1 stands in when the section id is missing or is not a number.
                    int sectionId = item.optInt("id", -1);
                    viewHolder.filetView.setBackgroundColor(SectionColor.forSectionIdentifier(sectionId));
                    viewHolder.titleTextView.setTypeface(Typeface.DEFAULT);

                    // multi language string
                    viewHolder.titleTextView.setText("");
                    try {
                        // The title is a JSON object keyed by language. It uses lang_pref, falls
                        // back to "de", and is null when neither key has text.
                        JSONObject jsonObject = new JSONObject(item.optString("title"));
                        String prefLang = getContext().getString(R.string.lang_pref);
                        String sectionTitle = null;
                        if (!jsonObject.optString(prefLang).equals("")) {
                            sectionTitle = jsonObject.optString(prefLang);
                        } else if (!jsonObject.optString("de").equals("")) {
                            // default language
                            sectionTitle = jsonObject.optString("de");
                        }
                        viewHolder.titleTextView.setText(sectionTitle);
                    } catch (JSONException e) {}


                    viewHolder.checkboxView.setVisibility(View.VISIBLE);

                    // filter or not?
                    List<String> disabledSections =  Arrays.asList(PreferenceManager.getDefaultSharedPreferences(getContext())
                            .getString("program-filter-sections", "").split(","));

                    if (disabledSections.contains(item.optString("id"))) {
                        viewHolder.checkboxView.setVisibility(View.INVISIBLE);
                    } else {
                        viewHolder.checkboxView.setVisibility(View.VISIBLE);
                    }


                } break;
            }

        }

        return convertView;
    }


    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only these two keys trigger a redraw. Items are not reloaded, because getView reads the
        // preferences again for each row.
        if ("program-filter-cinemas".equals(key)) {
            Log.e("APP", "PING");
            notifyDataSetChanged();
        }

        if ("program-filter-sections".equals(key)) {
            Log.e("APP", "PING");
            notifyDataSetChanged();
        }
    }

    /**
     * Cached on each row with setTag, so recycled rows skip the findViewById lookups.
     */
    protected static class MenuItemHolder {
        View filetView;
        TextView titleTextView;
        ImageView checkboxView;
    }

}
