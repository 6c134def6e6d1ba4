/*
 * Keeps the festival app's local SQLite data: it creates the schema for program, film, cinema, map
 * and lookup tables plus a bookmark table, rebuilds the schema on any version change, and answers
 * the screens' queries. Each public method opens its own readable or writable database through the
 * helper, runs one query, insert or delete, copies rows into ContentValues or JSONObject maps
 * under the keys callers read, and closes the database in a finally block. Exceptions are caught,
 * and some are logged, so callers get an empty list, an empty object, false or no effect.
 * getProgram also reads cinema and section filters from the default shared preferences, which is
 * why the helper keeps the Context it was built with.
 */
package ch.evrotra.app.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 *
 * Implementation des lokalen Datenspeichers (sqlite)
 */

public class DbHelper extends SQLiteOpenHelper {
    private static final String TAG = "APP-DbHelper";

    /**
     * File name of the database in the app's database directory; a different name makes the helper
     * start a new empty file instead of upgrading this one.
     */
    public static final String DATABASE_NAME = "filmtage-2016.db";
    /**
     * SQLiteOpenHelper compares this with the version stored in the file and calls onUpgrade or
     * onDowngrade when they differ, so raising it discards the imported program data, though
     * bookmarks stay.
     */
    public static final int DATABASE_VERSION = 10;

    /**
     * Needed later by getProgram for PreferenceManager; the super constructor receives the same
     * Context.
     */
    private Context context;

    /**
     * Opening is lazy: the file is created or migrated only at the first getReadableDatabase or
     * getWritableDatabase call made by one of the methods below.
     */
    public DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Runs when the file has no schema yet, and again from onUpgrade after the drops.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        Log.e("APP", "create database v: "+sqLiteDatabase.getVersion() + " path: "+sqLiteDatabase.getPath());

        // time holds milliseconds since the epoch, as written by log; category is an empty string
        // for entries from the one-argument log.
        sqLiteDatabase.execSQL("CREATE TABLE log (_id INTEGER PRIMARY KEY, time INTEGER ,text TEXT    ,category TEXT     )");

        sqLiteDatabase.execSQL("CREATE TABLE kino (_id INTEGER PRIMARY KEY, identifier TEXT ,name TEXT )");

        // genre is matched against genre.identifier in the joins, and sections is the value that
        // getProgram's section filter compares with NOT IN.
        sqLiteDatabase.execSQL("CREATE TABLE film (_id INTEGER PRIMARY KEY, identifier TEXT , title TEXT , dauer INTEGER , pjahr INTEGER , genre INTEGER , synopse TEXT , sections TEXT , staff TEXT , staff_director TEXT , production TEXT , distribution TEXT , language TEXT  )");

        // start is a Unix timestamp in seconds, because the queries pass it to SQLite date(...,
        // 'unixepoch'); kino holds a kino.identifier.
        sqLiteDatabase.execSQL("CREATE TABLE block (_id INTEGER PRIMARY KEY, identifier TEXT ,kino TEXT ,start INTEGER )");

        // Links a block to a film; sort orders the films inside one block, and subtitle refers to
        // subtitle.identifier. A second row with an existing identifier violates UNIQUE and is
        // rejected.
        sqLiteDatabase.execSQL("CREATE TABLE program (_id INTEGER PRIMARY KEY, identifier INTEGER UNIQUE ,block INTEGER , film INTEGER , sort INTEGER , subtitle INTEGER   )");

        // geolat and geolong are REAL and are read back as doubles by getCityMapPoints.
        sqLiteDatabase.execSQL("CREATE TABLE citymap (_id INTEGER PRIMARY KEY, identifier INTEGER UNIQUE ,name TEXT , typ TEXT , phone TEXT , address TEXT , url TEXT , geolong REAL , geolat REAL   )");

        sqLiteDatabase.execSQL("CREATE TABLE section (_id INTEGER PRIMARY KEY, identifier TEXT ,title TEXT )");

        sqLiteDatabase.execSQL("CREATE TABLE genre (_id INTEGER PRIMARY KEY, identifier TEXT ,name TEXT )");

        sqLiteDatabase.execSQL("CREATE TABLE subtitle (_id INTEGER PRIMARY KEY, identifier TEXT ,name TEXT )");

        // IF NOT EXISTS matters because onUpgrade does not drop this table; without it, the rerun
        // of onCreate would fail with "table already exists". film stores the film identifier as
        // text.
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS favorite2016 (_id INTEGER PRIMARY KEY, film TEXT )");
    }

    /**
     * Ignores oldVersion and newVersion: it drops the nine data tables and rebuilds them through
     * onCreate, so the program data must be imported again afterwards. favorite2016 is not in the
     * drop list and keeps its rows.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS log");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS kino");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS film");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS block");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS program");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS citymap");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS section");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS genre");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS subtitle");

        onCreate(sqLiteDatabase);
    }

    /**
     * SQLiteOpenHelper's default onDowngrade throws; delegating to onUpgrade lets a file with a
     * higher stored version still open by rebuilding the same schema.
     */
    @Override
    public void onDowngrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        onUpgrade(sqLiteDatabase, oldVersion, newVersion);
    }

    /**
     * In die log-tabelle schreiben
     * @param text
     */
    public void log(String text) {
        // Passes an empty string rather than null, so the category column gets "" for these
        // entries.
        log(text, "");
    }

    /**
     * In die log-tabelle schreiben
     * @param text
     * @param category
     */
    public void log(String text, String category) {
        // Uses its own writable connection, which is closed in finally; any exception, such as a
        // full disk, is dropped, so a failed log write does not reach the caller.
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            ContentValues values = new ContentValues();
            // Milliseconds here, while block.start is in seconds.
            values.put("time", System.currentTimeMillis());
            values.put("text", text);
            values.put("category", category);
            db.insert("log", null, values);
        } catch (Exception e) {
            // Fehler einfach ignorieren
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Liefert alle verfügbaren Festivaltage für 2016
     * @return
     */
    public List<ContentValues> getFestivalDays() {
        // Convenience overload with the year fixed at 2016.
        return getFestivalDays(2016);
    }

    /**
     * Liefert alle verfügbaren Festivaltage
     * @return
     */
    public List<ContentValues> getFestivalDays(int festivaljahr) {
        List<ContentValues> data = new ArrayList<>();

        SQLiteDatabase db = null;
        try {
            db = getReadableDatabase();

            // Groups blocks by UTC calendar day through date(start,'unixepoch') and orders by
            // start. For example, start values 86400 and 90000 fall on the same day and give one
            // entry, while 172800 gives a second. With GROUP BY, the bare start column holds one
            // block's timestamp from that day; it serves only as a representative, since
            // getProgram compares only its date.
            Cursor cursor = db.query("block",
                    new String[]{
                            "date(start,'unixepoch')",
                            "start"
                    },
                    null,
                    null,
                    "date(start,'unixepoch')",
                    null,
                    "start ASC"
            );

            while (cursor.moveToNext()) {
                ContentValues tag = new ContentValues();
                // Only start is copied, read as a long and stored under the key festivalday_ts;
                // the date column exists only for grouping.
                DatabaseUtils.cursorLongToContentValues(cursor, "start", tag, "festivalday_ts");
                data.add(tag);
            }
            cursor.close();
        } catch (Exception e) {
            // Fehler einfach ignorieren
        } finally {
            // The isOpen check avoids closing a connection that is already closed.
            if (db != null && db.isOpen()) {
                db.close();
            }
        }

        // Empty when the block table has no rows or the query failed.
        return data;
    }

    /**
     * Liefert den gesamten Datensatz (Titel, Beschreibung, Länge....) zu einem Film
     * @param movie_id
     * @return
     */
    public JSONObject getMovieInfo(String movie_id) {
        // Stays an empty JSONObject when no film matches or the query fails.
        JSONObject result = new JSONObject();

        SQLiteDatabase db = null;
        try {
            db = getReadableDatabase();
            String query = ""
                + " SELECT "
                + "    film.identifier AS film_id "
                + "    , "
                + "    film.title AS film_title "
                + "    , "
                + "    film.dauer AS film_duration "
                + "    , "
                + "    film.pjahr AS film_pyear "
                + "    , "
                + "    film.genre AS film_genre "
                + "    , "
                + "    film.synopse AS film_synopse "
                + "    , "
                + "    film.sections AS film_sections "
                + "    , "
                + "    film.staff AS film_staff "
                + "    , "
                + "     film.production AS film_production "
                + "     , "
                + "       film.distribution AS film_distribution "
                + "     , "
                + "       film.language AS film_language "
                + " FROM "
                + "    film AS film "
                + "WHERE "
                + "    film.identifier = ? "
                + "";

            // movie_id is bound as a parameter; String.valueOf turns a null id into the text
            // "null", which matches only a film with that identifier.
            Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(movie_id)});

            // Indexes are looked up once by alias, so these names must stay in sync with the AS
            // aliases in the SELECT above.
            int iie_film_id_spalte = cursor.getColumnIndex("film_id");
            int iie_film_title_spalte = cursor.getColumnIndex("film_title");
            int iie_film_duration_spalte = cursor.getColumnIndex("film_duration");
            int iie_film_pyear_spalte = cursor.getColumnIndex("film_pyear");
            int iie_film_genre_spalte = cursor.getColumnIndex("film_genre");
            int iie_film_synopse_spalte = cursor.getColumnIndex("film_synopse");
            int iie_film_sec_spalte = cursor.getColumnIndex("film_sections");
            int iie_film_staff_spalte = cursor.getColumnIndex("film_staff");
            int iie_film_production_spalte = cursor.getColumnIndex("film_production");
            int iie_film_distribution_spalte = cursor.getColumnIndex("film_distribution");
            int iie_film_language_spalte = cursor.getColumnIndex("film_language");

            // If several rows share the identifier, later rows overwrite the earlier keys. putOpt
            // skips null values, so a NULL column leaves its key absent instead of storing JSON
            // null.
            while (cursor.moveToNext()) {
                result.putOpt("film_id", cursor.getString(iie_film_id_spalte));
                result.putOpt("film_title", cursor.getString(iie_film_title_spalte));
                // Numeric columns are read with getString, so callers receive text; a dauer of 95
                // becomes "95".
                result.putOpt("film_duration", cursor.getString(iie_film_duration_spalte));
                result.putOpt("film_pyear", cursor.getString(iie_film_pyear_spalte));
                result.putOpt("film_genre", cursor.getString(iie_film_genre_spalte));
                result.putOpt("film_synopse", cursor.getString(iie_film_synopse_spalte));
                // The JSON key is film_sec, not the column alias film_sections; callers read
                // film_sec.
                result.putOpt("film_sec", cursor.getString(iie_film_sec_spalte));
                result.putOpt("film_staff", cursor.getString(iie_film_staff_spalte));
                result.putOpt("film_production", cursor.getString(iie_film_production_spalte));
                result.putOpt("film_distribution", cursor.getString(iie_film_distribution_spalte));
                result.putOpt("film_language", cursor.getString(iie_film_language_spalte));
            }
            cursor.close();

            // Closing inside try releases the connection early; the isOpen check in finally then
            // skips a second close.
            db.close();

        } catch (Exception e) {
            Log.e("APP", e.getMessage());
            // Fehler ignorieren
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }

        return result;
    }

    /**
     * Durchsucht alle Titel von Filmen
     * @param search_string
     * @param festivaljahr
     * @return
     */
    public List<JSONObject> findMovies(String search_string, String festivaljahr) {
        List<JSONObject> result = new ArrayList<>();

        SQLiteDatabase db = null;
        try {
            db = getReadableDatabase();
            // An inner join with genre, so a film whose genre value has no genre row is not found.
            String query = ""
                + " SELECT "
                + "    film.identifier AS film_id "
                + "    , "
                + "    film.title AS film_title "
                + "    , "
                + "    film.sections AS film_secs "
                + "    , "
                + "    film.dauer AS film_duration"
                + "    , "
                + "    genre.name AS genre_name "
                + " FROM "
                + "    film  "
                + "    AS film "
                + "   "
                + " , "
                + "    genre "
                + "    AS genre "
                + "   "
                + "WHERE "
                + "    film.title LIKE ? "
                + "    AND genre.identifier = film.genre "
                + "ORDER BY "
                + "    film.title ASC "
                + "";

            // Wraps the term in % for a substring match: "berg" finds "Der Berg", and an empty
            // term becomes "%%" and matches every title that has a genre. SQLite's LIKE ignores
            // case for ASCII letters only, and % or _ typed by the user act as wildcards.
            Cursor cursor = db.rawQuery(query, new String[]{"%" + search_string + "%"});
            Log.e("APP", "found: "+cursor.getCount());

            int iie_film_id_spalte = cursor.getColumnIndex("film_id");
            int iie_film_title_spalte = cursor.getColumnIndex("film_title");
            int iie_film_sec_spalte = cursor.getColumnIndex("film_secs");
            int iie_film_duration_spalte = cursor.getColumnIndex("film_duration");
            int iie_genre_name_spalte = cursor.getColumnIndex("genre_name");

            while (cursor.moveToNext()) {
                JSONObject tag = new JSONObject();

                // Same keys as the entries from getFavorites; the type "movie" tells them apart
                // from the "title" and "program" entries that getProgram builds.
                tag.putOpt("type", "movie");
                tag.putOpt("film_id", cursor.getString(iie_film_id_spalte));
                tag.putOpt("film_title", cursor.getString(iie_film_title_spalte));
                tag.putOpt("film_sec", cursor.getString(iie_film_sec_spalte));
                tag.putOpt("film_dur", cursor.getString(iie_film_duration_spalte));
                tag.putOpt("genre_name", cursor.getString(iie_genre_name_spalte));

                result.add(tag);
            }
            cursor.close();

            db.close();

        } catch (Exception e) {
            Log.e("APP", e.getMessage());
            // Fehler ignorieren
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }

        return result;
    }

    /**
     * Liefert alle markierte (bookmarked) Filme.
     * @return
     */
    public List<JSONObject> getFavorites() {
        List<JSONObject> result = new ArrayList<>();

        SQLiteDatabase db = null;
        try {
            db = getReadableDatabase();
            // A three-way join: a bookmark only appears if its film exists and that film's genre
            // exists. Bookmarks without a match stay in favorite2016 but are not returned. Results
            // are sorted by title.
            String query = ""
                + " SELECT "
                + "    film.identifier AS film_id "
                + "    , "
                + "    film.title AS film_title "
                + "    , "
                + "    film.sections AS film_secs"
                + "    , "
                + "    film.dauer AS film_duration"
                + "    , "
                + "    genre.name AS genre_name "
                + " FROM "
                + "    film AS film "
                + "    , "
                + "    favorite2016 AS favorit"
                + "    , "
                + "    genre AS genre "
                + "   "
                + "WHERE "
                + "    film.identifier = favorit.film "
                + "      AND genre.identifier = film.genre "
                + "ORDER BY "
                + "    film.title ASC "
                + "";

            // No placeholders, so the argument array is null.
            Cursor cursor = db.rawQuery(query, null);
            Log.e("APP", "found: "+cursor.getCount());

            int iie_film_id_spalte = cursor.getColumnIndex("film_id");
            int iie_film_title_spalte = cursor.getColumnIndex("film_title");
            int iie_film_sec_spalte = cursor.getColumnIndex("film_secs");
            int iie_film_dur_spalte = cursor.getColumnIndex("film_duration");
            int iie_genre_name_spalte = cursor.getColumnIndex("genre_name");

            while (cursor.moveToNext()) {
                JSONObject tag = new JSONObject();

                tag.putOpt("type", "movie");
                tag.putOpt("film_id", cursor.getString(iie_film_id_spalte));
                tag.putOpt("film_title", cursor.getString(iie_film_title_spalte));
                tag.putOpt("film_sec", cursor.getString(iie_film_sec_spalte));
                tag.putOpt("film_dur", cursor.getString(iie_film_dur_spalte));
                tag.putOpt("genre_name", cursor.getString(iie_genre_name_spalte));

                result.add(tag);
            }
            cursor.close();

            db.close();

        } catch (Exception e) {
            Log.e("APP", e.getMessage());
            // Fehler ignorieren
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }

        return result;
    }

    /**
     * Liefert alle Filme für einen bestimmten Festivaltag
     * @param festivalday_ts Tag, für den die Programminformationen geladen werden sollen
     * @return
     */
    public List<JSONObject> getProgram(Date festivalday_ts) {
        // festivalday_ts must not be null, because getTime is called while the SQL is built.
        List<JSONObject> result = new ArrayList<>();

        SQLiteDatabase db = null;
        try {
            db = getReadableDatabase();
            // The day is inserted as a literal in seconds: getTime()/1000 uses integer division,
            // so 1452870000123 ms becomes 1452870000. Both sides go through date(...,'unixepoch'),
            // so only the UTC day counts.
            String query = ""
                + " SELECT "
                + "    date(block.start, 'unixepoch') "
                + "    , "
                + "    date("+festivalday_ts.getTime() / 1000+",'unixepoch') "
                + " , "
                + "    block.start AS block_start_ts "
                + " , "
                + "    film.identifier AS film_id "
                + " , "
                + "    film.title AS film_title "
                + " , "
                + "    film.sections AS film_secs"
                + " , "
                + "    film.dauer AS film_duration"
                + " , "
                + "    genre.name AS genre_name "
                + " , "
                + "    kino.name AS kino_name "
                + "FROM "
                + "    program AS program, "
                + "    block AS block  "
                + " , "
                + "    film AS film  "
                + " , "
                + "    kino AS kino  "
                + " , "
                + "    genre AS genre  ";

            // 1=1 lets every later condition start with AND, whether or not a filter was added.
            query += "WHERE 1=1 ";

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

            // ausgeblendete Kinos und Filmreihen aus den Einstellungen
            String filter_kinos = preferences.getString("program-filter-cinemas", "");
            // The preference holds comma-separated cinema identifiers; each is wrapped in quotes
            // because block.kino is TEXT, so "a,b" becomes NOT IN ('a','b'). An empty preference
            // adds no condition.
            if (!filter_kinos.equals("")) {
                List<String> filter = Arrays.asList(filter_kinos.split(","));
                query += " AND block.kino NOT IN ('"+TextUtils.join("','", filter)+"')  ";
            }

            String filter_sections = preferences.getString("program-filter-sections", "");
            // Section identifiers are joined without quotes, as numeric literals: "3,7" becomes
            // NOT IN (3,7), compared with film.sections.
            if (!filter_sections.equals("")) {
                List<String> filter = Arrays.asList(filter_sections.split(","));
                query += " AND film.sections NOT IN ("+TextUtils.join(",", filter)+")  ";
            }

            // Inner join conditions: a program row whose block, cinema, film or genre is missing
            // drops out of the result.
            query += "    AND genre.identifier = film.genre "
                + "    AND date(block.start, 'unixepoch') = date("+festivalday_ts.getTime() / 1000+",'unixepoch') "
                + " "
                + "    AND kino.identifier = block.kino "
                + " "
                + "    AND program.block = block.identifier "
                + " "
                + "    AND program.film = film.identifier "
                + " ";

            // Sorting by start first keeps rows with the same start time next to each other, which
            // the header insertion below relies on; sort then orders films within one block.
            query += "ORDER BY "
                + "    block.start ASC "
                + "    , "
                + "    program.sort ASC "
                + " ";

            Log.e("APP", "query: "+query);

            Cursor cursor = db.rawQuery(query, null);

            int iie_block_start_ts_spalte = cursor.getColumnIndex("block_start_ts");
            int iie_film_id_spalte = cursor.getColumnIndex("film_id");
            int iie_film_title_spalte = cursor.getColumnIndex("film_title");
            int iie_film_sec_spalte = cursor.getColumnIndex("film_secs");
            int iie_film_dur_spalte = cursor.getColumnIndex("film_duration");
            int iie_genre_name_spalte = cursor.getColumnIndex("genre_name");
            int iie_kino_name_spalte = cursor.getColumnIndex("kino_name");

            // vor jedem neuen Block einen Titeleintrag mit der Startzeit einfügen
            long lastTime = -1;
            // lastTime starts at -1, so the first row gets a header. Rows with start 100, 100 and
            // 200 produce title 100, program, program, title 200, program. Headers group by start
            // time, not by block, so two blocks starting in the same second in different cinemas
            // share one header.
            while (cursor.moveToNext()) {
                long time = cursor.getInt(iie_block_start_ts_spalte);

                if (time != lastTime) {
                    JSONObject tagTitle = new JSONObject();
                    tagTitle.putOpt("type", "title");
                    // The header's start is the block timestamp in seconds, read as a long.
                    tagTitle.putOpt("start", cursor.getLong(iie_block_start_ts_spalte));
                    result.add(tagTitle);
                    lastTime = time;
                }

                JSONObject tag = new JSONObject();

                // Program entries carry kino_name in addition to the keys that findMovies and
                // getFavorites use.
                tag.putOpt("type", "program");
                tag.putOpt("film_id", cursor.getString(iie_film_id_spalte));
                tag.putOpt("film_title", cursor.getString(iie_film_title_spalte));
                tag.putOpt("film_sec", cursor.getString(iie_film_sec_spalte));
                tag.putOpt("film_dur", cursor.getString(iie_film_dur_spalte));
                tag.putOpt("genre_name", cursor.getString(iie_genre_name_spalte));
                tag.putOpt("kino_name", cursor.getString(iie_kino_name_spalte));

                result.add(tag);
            }
            cursor.close();

            db.close();

        } catch (Exception e) {
            Log.e("APP", e.getMessage());
            // Fehler ignorieren
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }

        return result;
    }

    /**
     * Liefert alle Spielzeiten zu einem bestimmten Film
     * @param movie_id
     * @return
     */
    public List<JSONObject> getSpielzeiten(String movie_id) {
        List<JSONObject> result = new ArrayList<>();

        SQLiteDatabase db = null;
        try {
            db = getReadableDatabase();
            // LEFT JOIN subtitle keeps screenings without a matching subtitle row; their
            // subtitle_name is NULL, so putOpt leaves that key out.
            String query = " SELECT "
                + "     block.start AS block_start_ts "
                + " , "
                + "     kino.name AS kino_name "
                + " , "
                + "     subtitle.name AS subtitle_name "
                + "FROM "
                + "     program AS program, "
                + "     block AS block,   "
                + "     kino AS kino "
                + " "
                + "    LEFT JOIN subtitle AS subtitle "
                + "        ON ( "
                + "            subtitle.identifier = program.subtitle "
                + "        ) "
                + " ";

            // program.film is compared with the bound movie_id; the block and cinema joins are
            // inner, so a screening without a block or cinema row is left out.
            query += "WHERE "
                + "     program.film = ? "
                + " "
                + "     AND program.block = block.identifier "
                + " "
                + "     AND kino.identifier = block.kino "
                + " ";

            // Screenings come back in start time order, then by program.sort within the same start
            // time.
            query += "ORDER BY "
                + "     block.start ASC "
                + " , "
                + "     program.sort ASC "
                + " ";

            Log.e("APP", "query: "+query);

            // Each row becomes one entry per screening of the film.
            Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(movie_id)});

            int iie_block_start_ts_spalte = cursor.getColumnIndex("block_start_ts");
            int iie_kino_name_spalte = cursor.getColumnIndex("kino_name");
            int iie_subtitle_name_spalte = cursor.getColumnIndex("subtitle_name");

            while (cursor.moveToNext()) {
                JSONObject tag = new JSONObject();

                // The start is read as text, so callers get seconds as a string such as
                // "1452870000".
                tag.putOpt("block_start_ts", cursor.getString(iie_block_start_ts_spalte));
                tag.putOpt("kino_name", cursor.getString(iie_kino_name_spalte));
                tag.putOpt("subtitle_name", cursor.getString(iie_subtitle_name_spalte));

                result.add(tag);
            }
            cursor.close();

            db.close();

        } catch (Exception e) {
            Log.e("APP", e.getMessage());
            // Fehler ignorieren
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }

        return result;
    }




    /**
     * Liefert alle Map-Markierungen für die Filmtage Solothurn
     * @return
     */
    public List<JSONObject> getCityMapPoints() {
        List<JSONObject> data = new ArrayList<>();

        SQLiteDatabase db = null;
        try {
            db = getReadableDatabase();

            // No selection and no ORDER BY, so all points come back in whatever order SQLite
            // returns them.
            Cursor cursor = db.query("citymap",
                    new String[]{
                            "identifier",
                            "name",
                            "geolat",
                            "geolong",
                            "typ",
                            "phone",
                            "address",
                            "url"
                    },
                    null,
                    null,
                    null,
                    null,
                    null
            );

            int iie_identifier_spalte = cursor.getColumnIndex("identifier");
            int iie_name_spalte = cursor.getColumnIndex("name");
            int iie_lat_spalte = cursor.getColumnIndex("geolat");
            int iie_long_spalte = cursor.getColumnIndex("geolong");
            int iie_type_spalte = cursor.getColumnIndex("typ");
            int iie_phone_spalte = cursor.getColumnIndex("phone");
            int iie_address_spalte = cursor.getColumnIndex("address");
            int iie_url_spalte = cursor.getColumnIndex("url");

            while (cursor.moveToNext()) {
                JSONObject tag = new JSONObject();

                // getLong and getDouble give 0 and 0.0 for NULL columns; unlike NULL strings,
                // these are still stored because the boxed numbers are not null.
                tag.putOpt("id", cursor.getLong(iie_identifier_spalte));
                tag.putOpt("name", cursor.getString(iie_name_spalte));
                tag.putOpt("lat", cursor.getDouble(iie_lat_spalte));
                tag.putOpt("long", cursor.getDouble(iie_long_spalte));
                tag.putOpt("type", cursor.getString(iie_type_spalte));
                tag.putOpt("phone", cursor.getString(iie_phone_spalte));
                tag.putOpt("address", cursor.getString(iie_address_spalte));
                tag.putOpt("url", cursor.getString(iie_url_spalte));

                data.add(tag);
            }
            cursor.close();
        } catch (Exception e) {
            // Fehler einfach ignorieren
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }

        return data;
    }

    /**
     * Liefert alle verfügbaren Kinos
     * @return
     */
    public List<JSONObject> getCinemas() {
        List<JSONObject> data = new ArrayList<>();

        SQLiteDatabase db = null;
        try {
            db = getReadableDatabase();

            // Reads every cinema; id is text, like the block.kino values that the cinema filter in
            // getProgram compares with.
            Cursor cursor = db.query("kino",
                    new String[]{
                            "identifier",
                            "name"
                    },
                    null,
                    null,
                    null,
                    null,
                    null
            );

            int iie_identifier_spalte = cursor.getColumnIndex("identifier");
            int iie_name_spalte = cursor.getColumnIndex("name");

            while (cursor.moveToNext()) {
                JSONObject tag = new JSONObject();

                // Kept as a string because identifier is a TEXT column.
                tag.putOpt("id", cursor.getString(iie_identifier_spalte));
                tag.putOpt("name", cursor.getString(iie_name_spalte));

                data.add(tag);
            }
            cursor.close();
        } catch (Exception e) {
            // Fehler einfach ignorieren
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }

        return data;
    }

    /**
     * Liefert alle verfügbaren Filmreihen (Sections)
     * @return
     */
    public List<JSONObject> getSections() {
        List<JSONObject> result = new ArrayList<>();

        SQLiteDatabase db = null;
        try {
            db = getReadableDatabase();

            // Reads every section, returned under the keys "id" and "title".
            Cursor cursor = db.query("section",
                    new String[]{
                            "identifier",
                            "title"
                    },
                    null,
                    null,
                    null,
                    null,
                    null
            );

            int iie_identifier_spalte = cursor.getColumnIndex("identifier");
            int iie_name_spalte = cursor.getColumnIndex("title");

            while (cursor.moveToNext()) {
                JSONObject tag = new JSONObject();

                // identifier is a TEXT column read with getLong, so numeric text such as "12"
                // comes back as the number 12.
                tag.putOpt("id", cursor.getLong(iie_identifier_spalte));
                tag.putOpt("title", cursor.getString(iie_name_spalte));

                result.add(tag);
            }
            cursor.close();
        } catch (Exception e) {
            // Fehler einfach ignorieren
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }

        return result;
    }

    /**
     * Fügt einen Film zu der Liste der markierten Filmen hinzu.
     * @param movie_id
     */
    public void addBookmark(String movie_id) {
        // The check prevents duplicate rows, because favorite2016.film has no UNIQUE constraint.
        // Checking and inserting use separate connections.
        if (!isBookmarked(movie_id)) {
            SQLiteDatabase db = null;
            try {
                db = getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("film", movie_id);
                db.insert("favorite2016", null, values);
            } catch (Exception e) {
                // Fehler einfach ignorieren
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }
    }

    /**
     * Entfernt einen Film von der Liste der markierten Filmen.
     * @param movie_id
     */
    public void removeBookmark(String movie_id) {
        // The pre-check only avoids opening a writable connection when there is nothing to delete;
        // the delete then removes every row with that film.
        if (isBookmarked(movie_id)) {
            SQLiteDatabase db = null;
            try {
                db = getWritableDatabase();
                // The id is bound to the placeholder rather than inserted into the SQL text.
                db.delete("favorite2016", " film =?", new String[]{movie_id});
            } catch (Exception e) {
                Log.e("APP", e.toString());
                // Fehler einfach ignorieren
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }
    }

    /**
     * Prüft ob ein Film in der Liste der markierten Filmen ist
     * @param movie_id
     * @return
     */
    public boolean isBookmarked(String movie_id) {
        // If the count fails, anzahl stays 0 and the result is false, so addBookmark then tries
        // the insert and removeBookmark does nothing.
        SQLiteDatabase db = null;
        long anzahl = 0;
        try {
            db = getReadableDatabase();

            // Runs a SELECT COUNT(*) on favorite2016 with the bound film filter; any count above
            // zero means bookmarked.
            anzahl = DatabaseUtils.queryNumEntries(db, "favorite2016", " film =?", new String[]{movie_id});
        } catch (Exception e) {
            // Fehler einfach ignorieren
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }

        return anzahl > 0;
    }
}
