/*
 * Fills a RecyclerView with one row per film result object. Each row shows the title, a cover
 * image fetched through the Volley image loader, a section colour strip and a subtitle made of
 * genre and duration. setResults replaces the whole list, and getResultItem reads from that same
 * list, so positions match the bound rows. Row clicks only write a log line.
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MovieListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener{
    /**
     * Used for string resources and to reach the shared image loader while binding.
     */
    Context context = null;

    private List<JSONObject> results;

    public MovieListAdapter(Context context) {
        this.context = context;
        // Starts empty, so getItemCount returns 0 until setResults is called.
        results = new ArrayList<>();
    }

    public void setResults(List<JSONObject> results) {
        // The caller's list is kept by reference. Later changes to it show only after another
        // notify. It must not be null, because getItemCount calls size() on it.
        this.results = results;
        notifyDataSetChanged();
    }

    public JSONObject getResultItem(int position) {
        // position must lie between 0 and getItemCount() - 1, or List.get throws.
        return results.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listview_programitem, parent, false);

        // The adapter itself receives the click of every inflated row.
        v.setOnClickListener(this);

        return new ProgramViewHolder(v);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        JSONObject item = results.get(i);

        if (viewHolder instanceof ProgramViewHolder) {
            ProgramViewHolder programVH = (ProgramViewHolder) viewHolder;

            programVH.titleTextView.setText(item.optString("film_title"));
            // The cover URL is built from film_id. A missing id leaves an empty segment before
            // ".jpg".
            programVH.coverImageView.setImageUrl("http://media.example/bilder/a_medium/"+item.optString("film_id")+".jpg", VolleyUtility.getInstance(context).getImageLoader());
            // -1 stands in when film_sec is missing or is not a number.
            int sectionId = item.optInt("film_sec", -1);
            programVH.filetView.setBackgroundColor(SectionColor.forSectionIdentifier(sectionId));

            // multi language string
            String subtitle = "";
            try {
                // genre_name holds a JSON object keyed by language, such as
                // {"de":"Drama","fr":"Drame"}. If lang_pref is "fr", the genre is "Drame". If
                // lang_pref is "en", which is absent, it falls back to "de" and gives "Drama".
                // With neither key, the genre stays empty. Unparsable text throws, and the empty
                // catch leaves subtitle blank.
                JSONObject jsonObject = new JSONObject(item.optString("genre_name"));
                String prefLang = context.getString(R.string.lang_pref);
                String genreString = "";
                if (!jsonObject.optString(prefLang).equals("")) {
                    genreString = jsonObject.optString(prefLang);
                } else if (!jsonObject.optString("de").equals("")) {
                    // default language
                    genreString = jsonObject.optString("de");
                }
                subtitle += genreString;
            } catch (JSONException e) {}

            // Example: genre "Drama" with film_dur 95 gives "Drama, 95'". An unparsable genre
            // gives ", 95'".
            subtitle += ", " + item.optString("film_dur") + "'";

            programVH.subtitleTextView.setText(subtitle);
        }
    }


    @Override
    public int getItemCount() {
        return results.size();
    }


    @Override
    public void onClick(View v) {
        Log.e("APP", "onClick: "+v);
    }



    public static class ProgramViewHolder extends RecyclerView.ViewHolder {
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

}
