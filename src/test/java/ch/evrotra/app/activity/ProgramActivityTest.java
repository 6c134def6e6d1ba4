/*
 * Tests the main program screen built over TestData. It checks the tab row, a search tab followed
 * by one tab per festival day, and the day list grouped under block start times. It also checks
 * opening a film from the list and the filter screen, whose choices are stored in preferences and
 * applied to the day list. setUp fills the database before building the activity, so the tabs come
 * from the seeded blocks.
 */
package ch.evrotra.app.activity;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import ch.evrotra.app.TestData;
import ch.evrotra.app.data.DbHelper;
import ch.evrotra.app.service.ImportService;

import com.webgearing.evrotra.R;

import java.util.Arrays;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProgramActivityTest {

    private ProgramActivity activity;

    @Before
    public void setUp() {
        TestData.fill(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(ProgramActivity.class).setup().get();
    }

    @Test
    public void opensOnTheFirstDayWithDrawerFilterAndImport() {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.theActionBar);
        assertEquals("Programm", toolbar.getTitle());

        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabLayout);
        // One search tab plus one tab for each day with blocks; the data has two days, giving
        // three tabs, and day one at index 1 is selected on open.
        assertEquals(3, tabs.getTabCount());
        assertEquals("Suche", tabs.getTabAt(0).getText());
        assertEquals("Thu 21.1.", tabs.getTabAt(1).getText());
        assertEquals("Fri 22.1.", tabs.getTabAt(2).getText());
        assertEquals(1, tabs.getSelectedTabPosition());

        NavigationView drawer = (NavigationView) activity.findViewById(R.id.navigation_view);
        assertEquals(4, drawer.getMenu().size());
        assertNotNull(toolbar.getMenu().findItem(R.id.action_filter));

        Intent started = shadowOf(activity).getNextStartedService();
        // Opening the screen starts ImportService, but nothing runs it here, so the seeded data
        // stays as it is.
        assertEquals(ImportService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void dayListShowsBlocksInOrderAndOpensTheTappedFilm() {
        RecyclerView list = TestData.shownList(activity);
        // Each block time is a header followed by its films in sort order, so Alpenglühen comes
        // before Bergwind under 10:00.
        assertEquals(Arrays.asList("10:00", "Alpenglühen | Kino Eins, Drama, 95'",
                "Bergwind | Kino Eins, Dokumentarfilm, 80'", "14:30", "Chorprobe | Kino Zwei, Drama, 60'"),
                TestData.rows(list));
        // a day's program is found from any time of that day
        assertEquals(5, new DbHelper(activity).getProgram(new Date((TestData.DAY1_10H + 7200) * 1000)).size());

        // Row 2 is Bergwind, the second film under the 10:00 header, so id 102 must be passed on.
        list.getChildAt(2).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MovieActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("102", started.getStringExtra(MovieActivity.EXTRA_MOVIE_ID));
    }

    @Test
    public void filterHidesAndShowsCinemasAndSections() {
        shadowOf(activity).clickMenuItem(R.id.action_filter);
        Intent filterIntent = shadowOf(activity).getNextStartedActivity();
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, filterIntent).setup().get();
        ListView filterList = (ListView) filter.findViewById(R.id.filterFragment);
        // header, Kino Eins, Kino Zwei, Kino Drei, header, Panorama (3), Fokus (8)
        assertEquals(7, filterList.getCount());

        // Position 1 is Kino Eins and position 5 is Panorama; each tap toggles that identifier in
        // its stored preference.
        filterList.performItemClick(null, 1, 0);
        filterList.performItemClick(null, 5, 0);
        assertEquals("k1", PreferenceManager.getDefaultSharedPreferences(filter).getString("program-filter-cinemas", ""));
        assertEquals("3", PreferenceManager.getDefaultSharedPreferences(filter).getString("program-filter-sections", ""));
        shadowOf(filterList).populateItems();
        // A hidden entry has its checkbox invisible, while the untouched Kino Zwei keeps its
        // checkbox visible.
        assertEquals(View.INVISIBLE, filterList.getChildAt(1).findViewById(R.id.checkboxView).getVisibility());
        assertEquals(View.VISIBLE, filterList.getChildAt(2).findViewById(R.id.checkboxView).getVisibility());

        // With Kino Eins and Panorama both hidden, every film of day one is excluded: two play in
        // Kino Eins and the third is in Panorama.
        assertEquals(Arrays.asList(), TestData.rows(TestData.shownList(activity)));

        filterList.performItemClick(null, 1, 0);
        // Showing Kino Eins again brings back only Bergwind, because Alpenglühen is still excluded
        // by its Panorama section.
        assertEquals(Arrays.asList("10:00", "Bergwind | Kino Eins, Dokumentarfilm, 80'"),
                TestData.rows(TestData.shownList(activity)));
        filterList.performItemClick(null, 5, 0);
        // With both filters cleared, all five rows return.
        assertEquals(5, TestData.rows(TestData.shownList(activity)).size());

        shadowOf(filter).clickMenuItem(android.R.id.home);
        // Up calls onBackPressed, which finishes the activity.
        assertTrue(filter.isFinishing());
    }
}
