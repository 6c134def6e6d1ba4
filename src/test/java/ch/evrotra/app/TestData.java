/*
 * Seeds the app's SQLite tables with fixed cinemas, genres, sections, subtitles, films, blocks and
 * program rows, and offers helpers for the tests. Other helpers read the rows a RecyclerView
 * shows, find the list on the visible pager page, serve stub files over local HTTP, and drive
 * ImportService until it reports its data. fill sets the default time zone to UTC before writing,
 * so the stored start seconds show the same clock times on any machine. rows and shownList idle
 * the main looper first, so pending layout and adapter updates are applied before views are read.
 */
package ch.evrotra.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import ch.evrotra.app.data.DbHelper;
import ch.evrotra.app.service.ImportService;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.webgearing.evrotra.R;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/**
 * Puts a small festival into the app's database: day 1 (2016-01-21) has blocks at 10:00 in
 * k1 (Alpenglühen, Bergwind) and 14:30 in k2 (Chorprobe), day 2 one block at 11:00 in k3.
 */
public class TestData {

    /**
     * Start of block b1 in epoch seconds. The other blocks are offsets from it: b2 adds
     * 4*3600+1800 = 16200 s to land at 14:30, and b3 adds 25 h to land at 11:00 on the next day.
     */
    public static final long DAY1_10H = 1453370400L;

    public static void fill(Context context) {
        // UTC makes shown times such as 10:00 independent of the host's zone; this changes the JVM
        // default for the rest of the run.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        SQLiteDatabase db = new DbHelper(context).getWritableDatabase();
        insert(db, "kino", "identifier, name", "k1", "Kino Eins");
        insert(db, "kino", "identifier, name", "k2", "Kino Zwei");
        insert(db, "kino", "identifier, name", "k3", "Kino Drei");
        // Genre, section and subtitle names are JSON objects keyed by language; some carry two
        // languages so tests can check which one is shown.
        insert(db, "genre", "identifier, name", "1", "{\"de\":\"Drama\"}");
        insert(db, "genre", "identifier, name", "2", "{\"fr\":\"Documentaire\",\"de\":\"Dokumentarfilm\"}");
        insert(db, "section", "identifier, title", "3", "{\"de\":\"Panorama\"}");
        insert(db, "section", "identifier, title", "8", "{\"de\":\"Fokus\"}");
        insert(db, "subtitle", "identifier, name", "5", "{\"fr\":\"allemand\",\"de\":\"Deutsch\"}");
        String filmColumns = "identifier, title, dauer, genre, synopse, sections, staff, production, distribution";
        // Film 101 has every field filled, while 102 and 103 have empty staff, production and
        // distribution, giving tests both a full and a sparse detail page.
        insert(db, "film", filmColumns, "101", "Alpenglühen", 95, 1,
                "{\"fr\":\"Un village.\",\"de\":\"Ein Bergdorf.\"}", "3",
                "{\"director\":[\"Anna Muster\"],\"cast\":[\"Ben Beispiel\",\"Carla Probe\"],\"sound\":[]}",
                "[\"Prod AG\",\"Film GmbH\"]", "Verleih AG");
        insert(db, "film", filmColumns, "102", "Bergwind", 80, 2, "{\"fr\":\"Le vent.\"}", "8", "{}", "[]", "");
        insert(db, "film", filmColumns, "103", "Chorprobe", 60, 1, "{}", "3", "{}", "[]", "");
        insert(db, "block", "identifier, kino, start", "b1", "k1", DAY1_10H);
        insert(db, "block", "identifier, kino, start", "b2", "k2", DAY1_10H + 4 * 3600 + 1800);
        insert(db, "block", "identifier, kino, start", "b3", "k3", DAY1_10H + 25 * 3600);
        String programColumns = "identifier, block, film, sort, subtitle";
        // Block b1 holds two films. The sort column puts 101 (sort 1) before 102 (sort 2) even
        // though 102 has the lower program id, and subtitle 5 is set only on program entry 2.
        insert(db, "program", programColumns, 1, "b1", 102, 2, 0);
        insert(db, "program", programColumns, 2, "b1", 101, 1, 5);
        insert(db, "program", programColumns, 3, "b2", 103, 1, 0);
        insert(db, "program", programColumns, 4, "b3", 101, 1, 0);
        db.close();
    }

    /**
     * The text of each row the list shows, in order: "title" for a header, "title | subtitle"
     * for a film.
     */
    public static List<String> rows(RecyclerView listView) {
        // Idling runs queued main-thread work first, so the rows reflect the latest adapter data.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> rows = new ArrayList<>();
        // Only attached children are read, so rows scrolled off screen are left out.
        for (int i = 0; i < listView.getChildCount(); i++) {
            View row = listView.getChildAt(i);
            String text = ((TextView) row.findViewById(R.id.titleTextView)).getText().toString();
            TextView subtitle = (TextView) row.findViewById(R.id.subtitleTextView);
            // Header rows have no subtitle view, which is how they are told apart from film rows.
            rows.add(subtitle == null ? text : text + " | " + subtitle.getText());
        }
        return rows;
    }

    /** The list of the page that the program's pager shows. */
    public static RecyclerView shownList(FragmentActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // The pager marks its current page with the user-visible hint, so the first fragment
            // with it set is the one on screen; null is returned if there is none.
            if (fragment.getUserVisibleHint()) {
                return (RecyclerView) fragment.getView().findViewById(R.id.listView);
            }
        }
        return null;
    }

    /** Serves the files of a folder on 127.0.0.1 and points the import at that server. */
    public static HttpServer serve(Context context, final File folder) throws IOException {
        // Port 0 lets the system pick a free port, which is read back below to build the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // The request path is appended to the served folder; anything that is not a
                // regular file gets 404 with no body, which is what the length -1 means.
                File file = new File(folder, exchange.getRequestURI().getPath());
                if (file.isFile()) {
                    byte[] body = Files.readAllBytes(file.toPath());
                    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                    exchange.sendResponseHeaders(200, body.length);
                    exchange.getResponseBody().write(body);
                } else {
                    exchange.sendResponseHeaders(404, -1);
                }
                exchange.close();
            }
        });
        server.start();
        // commit writes synchronously, so an import started afterwards already sees the new base
        // URL.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(
                ImportService.PREF_IMPORT_BASE_URL, "http://127.0.0.1:" + server.getAddress().getPort() + "/").commit();
        return server;
    }

    /**
     * Starts ImportService with the intent that the app sent, as the system would, and waits for
     * the DATA_CHANGED broadcasts of both imports.
     */
    public static void runImport(Context context, Intent intent) throws InterruptedException {
        // A one-element array lets the anonymous receiver raise a count that this method reads.
        final int[] broadcasts = {0};
        BroadcastReceiver counter = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                broadcasts[0]++;
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(counter, new IntentFilter(ImportService.DATA_CHANGED));
        // startCommand(0, 1) delivers the intent with no flags and start id 1, as for a first
        // start.
        Robolectric.buildService(ImportService.class, intent).create().startCommand(0, 1);
        long end = System.currentTimeMillis() + 30000;
        // Waits until two broadcasts have arrived or 30 s have passed, whichever comes first;
        // idling the main looper lets queued broadcasts be delivered. A timeout raises no error.
        while (broadcasts[0] < 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        LocalBroadcastManager.getInstance(context).unregisterReceiver(counter);
    }

    public static void insert(SQLiteDatabase db, String table, String columns, Object... values) {
        // One "?" per value, so three values give "?, ?, ?". Table and column names are joined
        // into the SQL as given, values are bound, and the number of values must match the
        // columns.
        String marks = String.join(", ", Collections.nCopies(values.length, "?"));
        db.execSQL("INSERT INTO " + table + " (" + columns + ") VALUES (" + marks + ")", values);
    }
}
