/*
 * Downloads two JSON documents, the festival program and a city map, through the shared Volley
 * request queue and writes each one into the local SQLite database through DbHelper.
 * onStartCommand builds both requests from a base address kept in preferences. Each success
 * listener runs on the main thread and hands the parsed object to an AsyncTask, whose
 * doInBackground replaces the target tables inside one transaction. When a task finishes,
 * onPostExecute sends a local DATA_CHANGED broadcast, whether or not its import committed. The
 * service cannot be bound and keeps no state between starts; the two tasks share only the
 * database.
 */
package ch.evrotra.app.service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import ch.evrotra.app.data.DbHelper;
import ch.evrotra.app.util.VolleyUtility;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImportService extends Service {
    /**
     * Action of the local broadcast that each import task sends when it ends; it carries no
     * extras, so receivers must reread the tables they show.
     */
    public static final String DATA_CHANGED = "ch.evrotra.app.service.ImportService.DATA_CHANGED";

    /**
     * Key of the default shared preference that holds the base address; the file names are
     * appended to it directly, so a stored value needs its trailing slash.
     */
    public static final String PREF_IMPORT_BASE_URL = "import-base-url";

    private static final String TAG = "APP-ImportService";

    public ImportService() {
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Returning null makes this a start-only service: clients call startService and listen for
        // DATA_CHANGED instead of binding.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Both downloads run independently. Each one starts its own import task and sends its own
        // DATA_CHANGED, so listeners may get two broadcasts, in either order.
        // The base of both document addresses is a default shared preference, so the import can
        // be pointed at another server.
        String baseUrl = PreferenceManager.getDefaultSharedPreferences(this)
                .getString(PREF_IMPORT_BASE_URL, "https://data.festival.example/client/2016-1/");
        String url = baseUrl + "program-data.json";
        JsonObjectRequest importDataRequest =
                new JsonObjectRequest(
                        url, null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                Log.e(TAG,"data is ready, kick off db import");
                                // The service is passed as the task's context; the task uses it
                                // both to open DbHelper and to send the completion broadcast.
                                ImportDataTask dbWriteTask = new ImportDataTask(ImportService.this);
                                dbWriteTask.execute(response);
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed download is only logged, so no task runs, no broadcast is sent,
                        // and the stored rows stay as they were.
                        if (error != null) {
                            Log.e(TAG,"onErrorResponse: " + error);
                        }
                    }
                });

        // Add the request to the RequestQueue.
        VolleyUtility.getInstance(this).addToRequestQueue(importDataRequest);


        // Reusing url is harmless because the first request was already built with the earlier
        // string.
        url = baseUrl + "stadtplan.json";
        JsonObjectRequest citymapDataRequest =
                new JsonObjectRequest(
                        url, null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                Log.e(TAG,"stadtplan is ready, kick off db import");
                                ImportCityMapTask dbWriteTask = new ImportCityMapTask(ImportService.this);
                                dbWriteTask.execute(response);
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error != null) {
                            Log.e(TAG,"onErrorResponse: " + error);
                        }
                    }
                });

        // Add the request to the RequestQueue.
        VolleyUtility.getInstance(this).addToRequestQueue(citymapDataRequest);
        // With START_NOT_STICKY the system does not recreate the service after its process is
        // killed, so an interrupted import waits until the next explicit start.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Replaces the contents of seven tables, from kino through film, in a fixed order, all within
     * one transaction on a background thread.
     */
    private class ImportDataTask extends AsyncTask<JSONObject, Void, Void> {

        /**
         * Holds the parsed document only while the task runs; onPostExecute clears it.
         */
        private JSONObject importData;
        private Context context = null;
        public ImportDataTask(Context context) {
            this.context = context;
        }

        @Override
        protected Void doInBackground(JSONObject... params) {
            Log.e(TAG,"importing data into .. whatever");
            // Only the first argument is read, which matches the single object passed to execute.
            importData = params[0];

            DbHelper dbHelper = null;
            SQLiteDatabase db = null;
            try {
                dbHelper = new DbHelper(context);
                db = dbHelper.getWritableDatabase();
                // One transaction covers every delete and insert below, so any exception before
                // setTransactionSuccessful undoes the whole import, including the deletes.
                db.beginTransaction();

                // import data, replacing all existing rows
                db.delete("kino","1=1", null);
                // optJSONArray returns null for a missing key, so length() then throws; the catch
                // below handles it, and the rollback keeps the earlier rows.
                JSONArray kinos = importData.optJSONArray("kino");
                for (int i=0 ; i < kinos.length() ; i++) {
                    JSONObject o = kinos.optJSONObject(i);
                    ContentValues values = new ContentValues();
                    values.put("identifier", o.optString("id"));
                    values.put("name", o.optString("name"));
                    db.insert("kino", null, values);
                }

                db.delete("block","1=1", null);
                JSONArray blocks = importData.optJSONArray("block");
                for (int i=0 ; i < blocks.length() ; i++) {
                    JSONObject o = blocks.optJSONObject(i);
                    ContentValues values = new ContentValues();
                    values.put("identifier", o.optString("id"));
                    values.put("kino", o.optString("kino"));
                    // optLong yields 0 when ts is missing or not numeric, so such a block is
                    // stored with start 0.
                    values.put("start", o.optLong("ts"));
                    db.insert("block", null, values);
                }

                db.delete("section","1=1", null);
                JSONArray sections = importData.optJSONArray("section");
                for (int i=0 ; i < sections.length() ; i++) {
                    JSONObject o = sections.optJSONObject(i);
                    ContentValues values = new ContentValues();
                    values.put("identifier", o.optString("id"));
                    // The title object is saved as its serialized JSON text; if the object is
                    // missing, toString on null throws and the import rolls back.
                    values.put("title", o.optJSONObject("title").toString());
                    long rowId = db.insert("section", null, values);
                    Log.e("APP","import section: "+ rowId);
                }

                db.delete("genre","1=1", null);
                JSONArray genres = importData.optJSONArray("genre");
                for (int i=0 ; i < genres.length() ; i++) {
                    JSONObject o = genres.optJSONObject(i);
                    ContentValues values = new ContentValues();
                    values.put("identifier", o.optString("id"));
                    values.put("name", o.optJSONObject("name").toString());
                    db.insert("genre", null, values);
                }

                db.delete("subtitle","1=1", null);
                JSONArray subtitles = importData.optJSONArray("subtitle");
                for (int i=0 ; i < subtitles.length() ; i++) {
                    JSONObject o = subtitles.optJSONObject(i);
                    ContentValues values = new ContentValues();
                    values.put("identifier", o.optString("id"));
                    values.put("name", o.optJSONObject("name").toString());
                    db.insert("subtitle", null, values);
                }

                db.delete("program","1=1", null);
                // Program and film rows each use one compiled statement for every row; each bind
                // overwrites the value at its index, so all parameters must be bound on every
                // pass.
                String sql = "INSERT INTO program ("+
                        "identifier, block, film, sort, subtitle) VALUES (?, ?, ?, ?, ?)";

                SQLiteStatement prgStmt = db.compileStatement(sql);
                JSONArray programs = importData.optJSONArray("program");
                for (int i=0 ; i < programs.length() ; i++) {
                    JSONObject o = programs.optJSONObject(i);
                    // Numeric fields use optLong, so a missing or non-numeric value becomes 0
                    // instead of failing; for example, a row without st gets subtitle 0.
                    prgStmt.bindLong(1, o.optLong("id"));
                    prgStmt.bindLong(2,  o.optLong("block"));
                    prgStmt.bindLong(3,  o.optLong("fid"));
                    prgStmt.bindLong(4,  o.optLong("sort"));
                    prgStmt.bindLong(5,  o.optLong("st"));
                    prgStmt.executeInsert();
                }
                // Closing the statement releases it before the next table's statement is compiled.
                prgStmt.close();

                db.delete("film","1=1", null);

                sql = "INSERT INTO film ("+
                        "identifier, title, dauer, pjahr, genre, synopse, sections, staff, staff_director, production, distribution, language ) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? ,?)";

                SQLiteStatement filmStmt = db.compileStatement(sql);
                JSONArray films = importData.optJSONArray("film");
                for (int i=0 ; i < films.length() ; i++) {
                    JSONObject o = films.optJSONObject(i);
                    filmStmt.bindLong(1, o.optLong("id"));
                    filmStmt.bindString(2,  o.optString("title"));
                    filmStmt.bindLong(3,  o.optLong("dauer"));
                    filmStmt.bindLong(4,  o.optLong("pjahr"));
                    filmStmt.bindLong(5,  o.optLong("genre"));
                    // Unlike staff and production below, synopse has no fallback, so a film
                    // without it aborts and rolls back the entire import.
                    filmStmt.bindString(6,  o.optJSONObject("synopse").toString());
                    String film_section_id = ""; // we don't support multiple sections
                    JSONArray film_sections = o.optJSONArray("sections");
                    // Only the first section id is kept, and an empty array leaves the empty
                    // string; for example, sections [12, 40] stores "12".
                    if (film_sections.length() > 0) {
                        film_section_id = film_sections.optString(0);
                    }
                    filmStmt.bindString(7,  film_section_id);
                    // staff, its director list and production fall back to empty JSON, so a film
                    // without them stores {} or [] instead of aborting the import.
                    JSONObject film_staff = o.optJSONObject("staff");
                    if (film_staff == null)
                        film_staff = new JSONObject();
                    filmStmt.bindString(8,  film_staff.toString());
                    JSONArray film_staff_directors = film_staff.optJSONArray("director");
                    if (film_staff_directors == null)
                        film_staff_directors = new JSONArray();
                    filmStmt.bindString(9, film_staff_directors.toString());

                    JSONArray productions = o.optJSONArray("production");
                    if (productions == null)
                        productions = new JSONArray();
                    filmStmt.bindString(10, productions.toString());

                    // optString gives an empty string for a missing verl or spr.
                    filmStmt.bindString(11,  o.optString("verl"));
                    filmStmt.bindString(12,  o.optString("spr"));
                    filmStmt.executeInsert();
                }
                filmStmt.close();

                // This must stay the last step inside try: endTransaction in finally commits only
                // after this call and rolls back otherwise.
                db.setTransactionSuccessful();

            } catch (Exception e) {
                Log.e(TAG,"import exception "+e.toString());
                e.printStackTrace();
            } finally {
                // The inTransaction check covers the case where opening the database threw before
                // beginTransaction ran.
                if (db != null && db.inTransaction())
                    db.endTransaction();
                // Each task opens its own helper, so closing it here does not affect the other
                // task.
                if (dbHelper != null)
                    dbHelper.close();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Log.e(TAG,"onPostExecute");
            // Clearing the reference lets the parsed document be garbage-collected even while the
            // task object is still referenced.
            importData = null;

            // The broadcast is sent after every run, including a rolled-back one, so receivers
            // cannot tell from it whether the data actually changed.
            Intent intent = new Intent(ImportService.DATA_CHANGED);

            // Broadcast the completion
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    /**
     * Follows the same delete, insert, commit and broadcast steps as ImportDataTask, but for the
     * single citymap table filled from the points array.
     */
    private class ImportCityMapTask extends AsyncTask<JSONObject, Void, Void> {

        private JSONObject importData;
        private Context context = null;
        public ImportCityMapTask(Context context) {
            this.context = context;
        }

        @Override
        protected Void doInBackground(JSONObject... params) {
            Log.e(TAG,"importing data into .. whatever");
            importData = params[0];

            DbHelper dbHelper = null;
            SQLiteDatabase db = null;
            try {
                dbHelper = new DbHelper(context);
                db = dbHelper.getWritableDatabase();
                db.beginTransaction();

                // The delete shares the transaction with the inserts, so a failed import keeps the
                // old map points.
                db.delete("citymap","1=1", null);

                String sql = "INSERT INTO citymap ("+
                        "identifier, name, typ, phone, address,url,geolong,geolat) VALUES (?, ?, ?, ?, ?, ?, ? ,?)";

                SQLiteStatement cityStmt = db.compileStatement(sql);
                JSONArray points = importData.optJSONArray("points");
                for (int i=0 ; i < points.length() ; i++) {
                    JSONObject o = points.optJSONObject(i);
                    cityStmt.bindLong(1, o.optLong("id"));
                    cityStmt.bindString(2,  o.optString("name"));
                    // join writes each element in JSON form, so string types keep their quotes:
                    // ["bar","kino"] is stored as "bar","kino". A missing typ array throws and
                    // rolls back the import.
                    cityStmt.bindString(3,  o.optJSONArray("typ").join(","));
                    cityStmt.bindString(4, o.optString("phone"));
                    cityStmt.bindString(5,  o.optString("address"));
                    cityStmt.bindString(6,  o.optString("url"));
                    // optDouble returns NaN when the key is missing or not a number.
                    cityStmt.bindDouble(7, o.optDouble("geolen"));
                    cityStmt.bindDouble(8,  o.optDouble("geolat"));
                    cityStmt.executeInsert();
                }
                cityStmt.close();

                db.setTransactionSuccessful();

            } catch (Exception e) {
                Log.e(TAG,"import exception "+e.toString());
                e.printStackTrace();
            } finally {
                if (db != null && db.inTransaction())
                    db.endTransaction();
                if (dbHelper != null)
                    dbHelper.close();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Log.e(TAG,"onPostExecute");
            importData = null;

            // Uses the same action as the program import, so one receiver hears both imports and
            // cannot tell them apart.
            Intent intent = new Intent(ImportService.DATA_CHANGED);

            // Broadcast the completion
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

}
