/*
 * Exercises the film detail screen and the favorites flow against the fixed data from
 * TestData.fill. Each test opens MovieActivity with an intent carrying the film id, as the program
 * and search lists do. The bookmark test toggles the toolbar item twice and checks both the
 * database and the menu. The drawer test follows the intents from the program screen to favorites
 * and on to a film.
 */
package ch.evrotra.app.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import ch.evrotra.app.TestData;
import ch.evrotra.app.data.DbHelper;

import com.webgearing.evrotra.R;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MovieActivityTest {

    @Before
    public void setUp() {
        // The database is refilled before each test so every test starts from the same films and
        // program entries.
        TestData.fill(RuntimeEnvironment.getApplication());
    }

    /**
     * setup runs create, start and resume, so the views are filled when the activity is returned.
     */
    private MovieActivity open(String movieId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MovieActivity.class)
                .putExtra(MovieActivity.EXTRA_MOVIE_ID, movieId);
        return Robolectric.buildActivity(MovieActivity.class, intent).setup().get();
    }

    private static String text(MovieActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTitleSynopsisStaffAndScreenings() {
        MovieActivity activity = open("101");
        assertEquals("Alpenglühen", ((Toolbar) activity.findViewById(R.id.theActionBar)).getTitle());
        assertEquals("Alpenglühen", text(activity, R.id.titleTextView));
        assertEquals("Ein Bergdorf.", text(activity, R.id.synopseTextView));
        // Empty staff roles such as sound are left out; cast names are joined with commas while
        // production entries are split across lines.
        assertEquals("\nDauer 95'\nRegie Anna Muster\nDarsteller Ben Beispiel, Carla Probe"
                + "\nProduktion Prod AG\nFilm GmbH\nVerleih Verleih AG", text(activity, R.id.contentTextView));
        // Both screenings of film 101 are listed in start order, and only the first, whose program
        // entry has a subtitle, shows the subtitle note.
        assertEquals("Thu 21. Jan 10:00 - Kino Eins (Untertitel: Deutsch)\nFri 22. Jan 11:00 - Kino Drei",
                text(activity, R.id.spielzeitenTextView));

        // no synopsis in German, no staff, no distribution
        MovieActivity other = open("102");
        // Film 102's synopsis exists only in French, so the German field stays empty.
        assertEquals("", text(other, R.id.synopseTextView));
        // With empty staff and distribution, only the duration and an empty production line
        // remain.
        assertEquals("\nDauer 80'\nProduktion ", text(other, R.id.contentTextView));
    }

    @Test
    public void menuItemAddsAndRemovesTheBookmark() {
        MovieActivity activity = open("102");
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.theActionBar);
        MenuItem item = toolbar.getMenu().getItem(0);
        assertEquals("Merken", item.getTitle());
        assertEquals(R.drawable.ic_bookmark_border_white_24dp, shadowOf(item.getIcon()).getCreatedFromResId());

        activity.onOptionsItemSelected(item);
        // Idling applies the menu refresh, and the item is fetched again because the menu may have
        // been rebuilt.
        shadowOf(Looper.getMainLooper()).idle();
        item = toolbar.getMenu().getItem(0);
        assertTrue(new DbHelper(activity).isBookmarked("102"));
        assertEquals("Nicht mehr merken", item.getTitle());
        assertEquals(R.drawable.ic_bookmark_white_24dp, shadowOf(item.getIcon()).getCreatedFromResId());

        activity.onOptionsItemSelected(item);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new DbHelper(activity).isBookmarked("102"));
        assertEquals("Merken", toolbar.getMenu().getItem(0).getTitle());
    }

    @Test
    public void drawerOpensFavoritesInTitleOrderAndDropsRemovedBookmarks() {
        DbHelper db = new DbHelper(RuntimeEnvironment.getApplication());
        // Bookmarks are added out of title order, so the expected list shows sorting by title
        // rather than by insertion.
        db.addBookmark("103");
        db.addBookmark("101");
        ProgramActivity program = Robolectric.buildActivity(ProgramActivity.class).setup().get();
        ((NavigationView) program.findViewById(R.id.navigation_view))
                .getMenu().performIdentifierAction(R.id.navigation_item_favorites, 0);
        Intent favoritesIntent = shadowOf(program).getNextStartedActivity();
        ActivityController<FavoriteActivity> favorites =
                Robolectric.buildActivity(FavoriteActivity.class, favoritesIntent).setup();
        RecyclerView list = (RecyclerView) favorites.get().findViewById(R.id.favoriteFragment);
        assertEquals(Arrays.asList("Alpenglühen | Drama, 95'", "Chorprobe | Drama, 60'"), TestData.rows(list));

        list.getChildAt(1).performClick();
        Intent started = shadowOf(favorites.get()).getNextStartedActivity();
        assertEquals("103", started.getStringExtra(MovieActivity.EXTRA_MOVIE_ID));

        db.removeBookmark("103");
        // Pausing and resuming makes the list reload, so the removed bookmark disappears without
        // the activity being recreated.
        favorites.pause().resume();
        assertEquals(Collections.singletonList("Alpenglühen | Drama, 95'"), TestData.rows(list));
    }
}
