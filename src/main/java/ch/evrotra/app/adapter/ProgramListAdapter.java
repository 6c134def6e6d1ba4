/*
 * Shows a program in a RecyclerView where items whose "type" is "title" become time headers and
 * all other items become screening rows. getItemViewType maps each item to 1 or 0, and
 * onCreateViewHolder inflates the layout for that value. onBindViewHolder then fills the row
 * according to the holder's class, so these three methods must agree. setProgram replaces the
 * whole list, and getProgramItem reads it with the same positions.
 */
package ch.evrotra.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.evrotra.app.util.SectionColor;
import ch.evrotra.app.util.VolleyUtility;

import com.android.volley.toolbox.NetworkImageView;
import com.webgearing.evrotra.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProgramListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener{
    Context context = null;

    private List<JSONObject> program;
    private DateFormat titleDateFormat;

    public ProgramListAdapter(Context context) {
        this.context = context;
        // "H:mm" prints the hour without a leading zero, such as 9:05 or 20:30, in the device's
        // default time zone.
        titleDateFormat = new SimpleDateFormat("H:mm");
        program = new ArrayList<>();
    }

    public void setProgram(List<JSONObject> program) {
        this.program = program;
        notifyDataSetChanged();
    }

    public JSONObject getProgramItem(int position) {
        return program.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;

        // Only 1 selects the title layout. Every other value, 0 included, gets a program row.
        switch (viewType) {
            case 1: // title
                View v1 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.listview_titleitem, parent, false);

                vh = new TitleViewHolder(v1);
                break;
            default:
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.listview_programitem, parent, false);

                // Only program rows get the click listener. Title rows are not clickable.
                v.setOnClickListener(this);

                vh = new ProgramViewHolder(v);
                break;
        }

        return vh;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Read before the type check, because both kinds of row take their data from the same
        // item.
        JSONObject item = program.get(i);

        if (viewHolder instanceof ProgramViewHolder) {
            ProgramViewHolder programVH = (ProgramViewHolder) viewHolder;

            programVH.titleTextView.setText(item.optString("film_title"));
            programVH.coverImageView.setImageUrl("http://media.example/bilder/a_medium/"+item.optString("film_id")+".jpg", VolleyUtility.getInstance(context).getImageLoader());
            int sectionId = item.optInt("film_sec", -1);
            programVH.filetView.setBackgroundColor(SectionColor.forSectionIdentifier(sectionId));

            // multi language string
            String subtitle = item.optString("kino_name");
            try {
                JSONObject jsonObject = new JSONObject(item.optString("genre_name"));
                String prefLang = context.getString(R.string.lang_pref);
                String genreString = "";
                // Same language fallback as the other adapters: lang_pref first, then "de".
                if (!jsonObject.optString(prefLang).equals("")) {
                    genreString = jsonObject.optString(prefLang);
                } else if (!jsonObject.optString("de").equals("")) {
                    // default language
                    genreString = jsonObject.optString("de");
                }
                subtitle += ", " +  genreString;
            } catch (JSONException e) {}

            subtitle += ", " + item.optString("film_dur") + "'";

            programVH.subtitleTextView.setText(subtitle);
        } else if (viewHolder instanceof TitleViewHolder) {
            TitleViewHolder titleVH = (TitleViewHolder) viewHolder;
            // "start" is in seconds, so it is multiplied by 1000 for the milliseconds that Date
            // expects. For example, 72000 becomes 72,000,000 ms, which is 20:00 UTC and prints as
            // "20:00" on a UTC device. A missing start gives 0.
            String title = titleDateFormat.format(new Date(item.optLong("start")*1000));
            titleVH.titleTextView.setText(title);
        }
    }


    @Override
    public int getItemCount() {
        return program.size();
    }


    @Override
    public int getItemViewType(int position) {
        // The 1 here must match the title case in onCreateViewHolder.
        return "title".equals(program.get(position).optString("type")) ? 1 : 0;
    }

    @Override
    public void onClick(View v) {
        Log.e("APP", "onClick: "+v);
    }



    public static class ProgramViewHolder extends RecyclerView.ViewHolder {
        /**
         * Coloured through SectionColor from the item's film_sec.
         */
        public View filetView;
        public TextView titleTextView;
        public TextView subtitleTextView;
        public NetworkImageView coverImageView;

        public ProgramViewHolder(View v) {
            super(v);
            filetView = v.findViewById(R.id.filetView);
            titleTextView = (TextView) v.findViewById(R.id.titleTextView);
            subtitleTextView = (TextView) v.findViewById(R.id.subtitleTextView);
            coverImageView = (NetworkImageView) v.findViewById(R.id.coverImageView);
        }
    }

    public static class TitleViewHolder extends RecyclerView.ViewHolder {
        public TextView titleTextView;

        public TitleViewHolder(View v) {
            super(v);
            titleTextView = (TextView) v.findViewById(R.id.titleTextView);
        }
    }

}
