/*
 * Checks in Robolectric that one import run fills the program and city map tables and the day
 * tabs, and that a later failing program import leaves them as they were. The test writes JSON
 * fixtures into a temporary folder served over HTTP by TestData, takes the service intent that
 * ProgramActivity started, and runs the import with it twice, rewriting the program file between
 * the runs.
 */
package ch.evrotra.app.service;

import android.content.Intent;
import android.support.design.widget.TabLayout;

import ch.evrotra.app.TestData;
import ch.evrotra.app.activity.ProgramActivity;
import ch.evrotra.app.data.DbHelper;

import com.sun.net.httpserver.HttpServer;
import com.webgearing.evrotra.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImportServiceTest {

    /**
     * The two blocks' timestamps lie 90000 seconds (25 hours) apart, so they fall on two days;
     * each film has one program entry, film 101 in block 10 and film 102 in block 11.
     */
    private static final String PROGRAM = "{\"kino\":[{\"id\":\"1\",\"name\":\"Kino Eins\"}],"
            + "\"block\":[{\"id\":\"10\",\"kino\":\"1\",\"ts\":1453370400},{\"id\":\"11\",\"kino\":\"1\",\"ts\":1453460400}],"
            + "\"section\":[{\"id\":\"3\",\"title\":{\"de\":\"Panorama\"}}],"
            + "\"genre\":[{\"id\":\"1\",\"name\":{\"de\":\"Spielfilm\"}}],"
            + "\"subtitle\":[{\"id\":\"1\",\"name\":{\"de\":\"Deutsch\"}}],"
            + "\"program\":[{\"id\":1,\"block\":10,\"fid\":101,\"sort\":1,\"st\":1},{\"id\":2,\"block\":11,\"fid\":102,\"sort\":1,\"st\":0}],"
            + "\"film\":[{\"id\":101,\"title\":\"Alpenglühen\",\"dauer\":95,\"genre\":1,\"synopse\":{\"de\":\"Schnee.\"},\"sections\":[\"3\"]},"
            + "{\"id\":102,\"title\":\"Bergwind\",\"dauer\":80,\"genre\":1,\"synopse\":{\"de\":\"Wind.\"},\"sections\":[]}]}";

    /**
     * The second point has no geolat or geolen, yet it is still counted among the stored points.
     */
    private static final String CITYMAP = "{\"points\":["
            + "{\"id\":1,\"name\":\"Kino Eins\",\"typ\":[\"Kino\"],\"geolat\":47.208,\"geolen\":7.537},"
            + "{\"id\":2,\"name\":\"Festivalbüro\",\"typ\":[\"Info\"]}]}";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void importFillsTablesAndDayTabsAndAFailedImportKeepsThem() throws Exception {
        write("program-data.json", PROGRAM);
        write("stadtplan.json", CITYMAP);
        ProgramActivity activity = Robolectric.buildActivity(ProgramActivity.class).setup().get();
        HttpServer server = TestData.serve(activity, folder.getRoot());
        Intent started = shadowOf(activity).getNextStartedService();
        TestData.runImport(activity, started);

        DbHelper db = new DbHelper(activity);
        assertEquals(Arrays.asList("Alpenglühen", "Bergwind"), titles(db.findMovies("", "2016")));
        // Each film has exactly one program entry, so the two lookups give 1 + 1 = 2.
        assertEquals(2, db.getSpielzeiten("101").size() + db.getSpielzeiten("102").size());
        assertEquals(2, db.getCityMapPoints().size());
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabLayout);
        assertEquals(3, tabs.getTabCount());
        tabs.getTabAt(1).select();
        // Film 101 runs in block 10 at Kino Eins with genre 1 (Spielfilm) and dauer 95, which
        // gives this row text.
        assertEquals("Alpenglühen | Kino Eins, Spielfilm, 95'", TestData.rows(TestData.shownList(activity)).get(1));

        // A section without a title fails the program import, which rolls back as a whole.
        write("program-data.json", PROGRAM.replace("\"title\":{\"de\":\"Panorama\"}", "\"x\":1")
                .replace("Bergwind", "Neu"));
        // The same intent is reused, so the second run reads the rewritten file from the same
        // server.
        TestData.runImport(activity, started);
        server.stop(0);

        // Bergwind was renamed to Neu in the broken file, so finding it unchanged shows nothing
        // from the failed run was kept.
        assertEquals(Arrays.asList("Alpenglühen", "Bergwind"), titles(db.findMovies("", "2016")));
        assertEquals(2, db.getFestivalDays().size());
        // Panorama, from the first import, is still the only section.
        assertEquals(1, db.getSections().size());
    }

    private void write(String name, String content) throws Exception {
        // UTF-8 keeps umlauts such as in Alpenglühen intact for the import.
        Files.write(new File(folder.getRoot(), name).toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    private static List<String> titles(List<JSONObject> films) {
        List<String> titles = new ArrayList<>();
        for (JSONObject film : films) {
            // optString yields an empty string for a film without film_title, so that film shows
            // up as an empty entry rather than throwing.
            titles.add(film.optString("film_title"));
        }
        return titles;
    }
}
