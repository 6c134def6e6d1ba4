/*
 * Runs the app end to end under Robolectric against local stub files and prints a text snapshot of
 * the program screen. A local HTTP server is started first and the import URL preference is
 * pointed at it. Then the launcher activity is built, the ImportService it started is run until
 * both data broadcasts arrive, and the server is stopped before the screen is read. The server
 * must be up before the import runs, or the import has nothing to fetch.
 */
package ch.evrotra.app;

import android.app.Application;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;

import ch.evrotra.app.activity.ProgramActivity;

import com.sun.net.httpserver.HttpServer;
import com.webgearing.evrotra.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start here (not part of the test run): serves stubs/data/ on 127.0.0.1, launches the
 * launcher activity, runs the import it starts and prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HttpServer server = TestData.serve(app, new File("stubs/data"));
        // The launch intent comes from the manifest rather than naming a class, so the activity
        // that really starts the app is built; it is then expected to be a ProgramActivity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ProgramActivity activity = Robolectric.buildActivity(ProgramActivity.class, launch).setup().get();
        TestData.runImport(activity, shadowOf(activity).getNextStartedService());
        server.stop(0);

        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabLayout);
        // Math.min selects tab 1 when it exists and falls back to tab 0 when there is only one
        // tab.
        tabs.getTabAt(Math.min(1, tabs.getTabCount() - 1)).select();
        StringBuilder screen = new StringBuilder("\n=== " + ((Toolbar) activity.findViewById(R.id.theActionBar)).getTitle() + " ===\n");
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // The selected tab is wrapped in brackets; with tabs A, B and C and B selected, the
            // line reads "A [B] C ".
            screen.append(tabs.getTabAt(i).isSelected() ? "[" + tabs.getTabAt(i).getText() + "] " : tabs.getTabAt(i).getText() + " ");
        }
        for (String row : TestData.rows(TestData.shownList(activity))) {
            screen.append("\n  ").append(row);
        }
        System.out.println(screen + "\n");
    }
}
