/*
 * Builds a single film's detail page from the film record whose id arrives in the launching
 * intent. The page shows the title, a cover image, a synopsis, a block of bold-labelled lines for
 * duration, crew, production and distribution, and a list of screenings. Several fields are stored
 * as JSON text and parsed here. Any field that fails to parse is quietly left off the page. The
 * toolbar carries one bookmark action whose title reflects whether the film is bookmarked. Tapping
 * it toggles the bookmark through DbHelper and rebuilds the menu.
 */
package ch.evrotra.app.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import ch.evrotra.app.data.DbHelper;
import ch.evrotra.app.util.VolleyUtility;

import com.android.volley.toolbox.NetworkImageView;
import com.webgearing.evrotra.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MovieActivity extends AppCompatActivity {

    /**
     * Intent extra key under which callers pass the film id as a string.
     */
    public static final String EXTRA_MOVIE_ID = "MovieActivity.EXTRA_MOVIE_ID";

    /**
     * Set in onCreate. The menu methods use it later to check and toggle the bookmark.
     */
    String movieId = null;

    private NetworkImageView coverImageView;
    private TextView contentTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_movie);

        Toolbar toolbar = (Toolbar)findViewById(R.id.theActionBar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);




        contentTextView = (TextView)findViewById(R.id.contentTextView);
        coverImageView = (NetworkImageView)findViewById(R.id.coverImageView);


        // getStringExtra yields null when the extra is absent. This id keys every DbHelper call
        // made by this activity.
        movieId = getIntent().getStringExtra(EXTRA_MOVIE_ID);

        DbHelper dbHelper = new DbHelper(this);
        JSONObject movieInfo = dbHelper.getMovieInfo(movieId);

        // The film title is shown both in the toolbar and in titleTextView below.
        actionBar.setTitle(movieInfo.optString("film_title"));

        SpannableStringBuilder sb = new SpannableStringBuilder();

        // Separator used between production names and between screening rows.
        String lineBreak = System.getProperty("line.separator");

        // film_staff holds a JSON object keyed by role. If it fails to parse, staffInfo stays null
        // and every appendStaff call adds nothing.
        JSONObject staffInfo = null;
        try {
            staffInfo = new JSONObject(movieInfo.optString("film_staff"));
        } catch (JSONException e) {
        }

        // The cover image URL is built from film_id, and Volley's shared image loader fetches the
        // image.
        coverImageView.setImageUrl("http://media.example/bilder/a_medium/"+movieInfo.optString("film_id") +".jpg", VolleyUtility.getInstance(this).getImageLoader());


        TextView titleView = (TextView)findViewById(R.id.titleTextView);
        titleView.setText(movieInfo.optString("film_title"));

        TextView synopseView = (TextView)findViewById(R.id.synopseTextView);

        // film_synopse is a JSON object keyed by language code. The preferred language from the
        // lang_pref resource wins, with German as the fallback. For example, with lang_pref "fr",
        // an empty "fr" entry and a filled "de" entry, the German text is shown. If neither is
        // filled, the view keeps its layout text.
        String synopseString = null;
        try {
            JSONObject synopsen = new JSONObject(movieInfo.optString("film_synopse"));
            String prefLang = getString(R.string.lang_pref);
            if (!synopsen.optString(prefLang).equals("")) {
                synopseString = synopsen.optString(prefLang);
            } else if (!synopsen.optString("de").equals("")) {
                synopseString = synopsen.optString("de");
            }
        } catch (JSONException e) {
        }
        // The literal text "null", which optString gives for a JSON null, is not shown.
        if (synopseString != null && !synopseString.equals("null")) {
            synopseView.setText(synopseString);
        }

        // The duration is followed by a minute mark, so "95" becomes "95'".
        appendKeyValueStringPair(sb, getString(R.string.duration_title), movieInfo.optString("film_duration") + "'");

        // These calls fix the order of the crew lines. Roles that are absent or empty produce no
        // line.
        appendStaff(sb,"director",staffInfo);
        appendStaff(sb,"screenplay",staffInfo);
        appendStaff(sb,"camera",staffInfo);
        appendStaff(sb,"editing",staffInfo);
        appendStaff(sb,"sound",staffInfo);
        appendStaff(sb,"music",staffInfo);
        appendStaff(sb,"cast",staffInfo);

        try {
            List<String> productionStrings = new ArrayList<>();
            // film_production is a JSON array of names, shown one per line under a single label.
            // If it fails to parse, the whole production line is skipped.
            JSONArray productions = new JSONArray(movieInfo.optString("film_production"));
            Log.e("APP", "PRODS "+movieInfo.optString("film_production"));
            for (int i = 0; i < productions.length(); i++) {
                String name = productions.optString(i);
                productionStrings.add(name);
            }
            String production = TextUtils.join(lineBreak, productionStrings);
            appendKeyValueStringPair(sb, getString(R.string.production_title), production);
        } catch (JSONException e) {
        }

        // Distribution is added only when the field is non-empty.
        String distribution = movieInfo.optString("film_distribution");
        if (!distribution.equals("")) {
            appendKeyValueStringPair(sb, getString(R.string.distribution_title), distribution);
        }

        // The text is set once, after every labelled pair has been appended in order.
        contentTextView.setText(sb);


        /** Spielzeiten */
        TextView spielzeitenView = (TextView)findViewById(R.id.spielzeitenTextView);
        List<JSONObject> spielzeiten = dbHelper.getSpielzeiten(movieId);
        if (spielzeiten.size() > 0) {

            // Day and month names come from the device's default locale.
            DateFormat df = new SimpleDateFormat("EEE d. MMM HH:mm");
            List<String> rows = new ArrayList<>();
            for (JSONObject spielzeit : spielzeiten) {

                // block_start_ts is in seconds and Date expects milliseconds, so a value of 90
                // becomes 90000.
                Date festivalDate = new Date(spielzeit.optLong("block_start_ts") * 1000);

                // Each row is the formatted start time, a dash, then the cinema name.
                String row = String.format("%s - %s", df.format(festivalDate), spielzeit.optString("kino_name"));

                try {
                    // The subtitle part is appended only when subtitle_name parses as a JSON
                    // object with a name in the preferred language or in German.
                    JSONObject subtitles = new JSONObject(spielzeit.optString("subtitle_name"));
                    String prefLang = getString(R.string.lang_pref);
                    String subtitleString = null;
                    if (!subtitles.optString(prefLang).equals("")) {
                        subtitleString = subtitles.optString(prefLang);
                    } else if (!subtitles.optString("de").equals("")) {
                        subtitleString = subtitles.optString("de");
                    }
                    // Adds " (label: name)", with the label taken from the subtitles resource.
                    if (subtitleString != null)
                        row += String.format(" (%s: %s)",getString(R.string.subtitles),subtitleString);
                } catch (JSONException ignored) {
                }

                rows.add(row);
            }

            // Rows are joined with line breaks. Without screenings, the view keeps its layout
            // text.
            spielzeitenView.setText(TextUtils.join(lineBreak, rows));
        }


    }

    /**
     * Adds one labelled crew line for the JSON array stored under staffId. It returns early when
     * staffInfo is null or the array is absent or empty. The label comes from a string resource
     * named staff_<role>_title, so "director" looks up staff_director_title. When no such resource
     * exists, getIdentifier returns 0 and the raw role name is used. Names are joined with a comma
     * and a space.
     */
    private void appendStaff(SpannableStringBuilder sb, String staffId,JSONObject staffInfo) {

        if (staffInfo == null) {
            return;
        }

        JSONArray persons = staffInfo.optJSONArray(staffId);
        if (persons == null || persons.length() < 1) {
            return;
        }

        String staffTitle = staffId;
        String staffTitleKey  = String.format("staff_%s_title", staffId);
        int staffTitleId = getResources().getIdentifier(staffTitleKey, "string", getPackageName());
        if (staffTitleId > 0) {
            staffTitle = getString(staffTitleId);
        }

        List<String> pers = new ArrayList<>();
        for (int i=0;i<persons.length();i++ ) {
            String name = persons.optString(i);
            pers.add(name);
        }

        appendKeyValueStringPair(sb,staffTitle,TextUtils.join(", ",pers));

    }

    /**
     * Every pair begins with a line break, so each one starts a new line and the block as a whole
     * starts with an empty line. The bold span covers the whole title, a single space follows it,
     * and the text is appended unstyled.
     */
    private void appendKeyValueStringPair(SpannableStringBuilder sb, String title, String text) {

        String lineBreak = System.getProperty("line.separator");
        sb.append(lineBreak);

        SpannableString titleString = new SpannableString(title);
        titleString.setSpan(new StyleSpan(Typeface.BOLD), 0, titleString.length(), 0);

        sb.append(titleString);
        sb.append(" ");


        SpannableString textString = new SpannableString(text);
        sb.append(textString);
    }



    /**
     * Adds one untagged item whose title and icon depend on the current bookmark state.
     * onOptionsItemSelected later identifies the item by that title.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        DbHelper dbHelper = new DbHelper(this);
        if (dbHelper.isBookmarked(movieId)) {
            MenuItem bookmarkMenuItem = menu.add(getString(R.string.menu_action_removefavorite));
            bookmarkMenuItem.setIcon(R.drawable.ic_bookmark_white_24dp);
            MenuItemCompat.setShowAsAction(bookmarkMenuItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
        } else {
            MenuItem bookmarkMenuItem = menu.add(getString(R.string.menu_action_addfavorite));
            bookmarkMenuItem.setIcon(R.drawable.ic_bookmark_border_white_24dp);
            MenuItemCompat.setShowAsAction(bookmarkMenuItem, MenuItem.SHOW_AS_ACTION_ALWAYS);

        }

        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                // The item has no id, so its title decides whether to add or remove the bookmark.
                // invalidateOptionsMenu makes onCreateOptionsMenu run again, which flips the title
                // and icon.
                if (getString(R.string.menu_action_addfavorite).equals(item.getTitle())) {
                    DbHelper dbHelper = new DbHelper(this);
                    dbHelper.addBookmark(movieId);
                    invalidateOptionsMenu();
                } else if (getString(R.string.menu_action_removefavorite).equals(item.getTitle())) {
                    DbHelper dbHelper = new DbHelper(this);
                    dbHelper.removeBookmark(movieId);
                    invalidateOptionsMenu();
                } else {
                    return super.onOptionsItemSelected(item);
                }
                return true;
        }

    }

}
