/*
 * Drives the search tab of the program screen against TestData. With an empty field all three
 * films are listed, and typing narrows the list to titles containing the text. Tapping a row opens
 * that film, and text with no match empties the list. The field is found through the list's parent
 * because both belong to the search page's layout.
 */
package ch.evrotra.app.fragment;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import ch.evrotra.app.TestData;
import ch.evrotra.app.activity.MovieActivity;
import ch.evrotra.app.activity.ProgramActivity;

import com.webgearing.evrotra.R;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

    @Test
    public void searchTabListsMatchingTitlesAndOpensTheTappedFilm() {
        TestData.fill(RuntimeEnvironment.getApplication());
        ProgramActivity activity = Robolectric.buildActivity(ProgramActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(0).select();
        RecyclerView list = TestData.shownList(activity);
        View page = (View) list.getParent();
        EditText field = (EditText) page.findViewById(R.id.searchEditText);
        // An empty field matches every film, one row per film and no headers.
        assertEquals(3, TestData.rows(list).size());

        field.setText("r");
        // "r" matches Bergwind and Chorprobe but not Alpenglühen, which has no r.
        assertEquals(Arrays.asList("Bergwind | Dokumentarfilm, 80'", "Chorprobe | Drama, 60'"), TestData.rows(list));
        // Index 1 is Chorprobe, so its id 103 must be passed on.
        list.getChildAt(1).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MovieActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("103", started.getStringExtra(MovieActivity.EXTRA_MOVIE_ID));

        field.setText("xyz");
        assertEquals(Collections.emptyList(), TestData.rows(list));
    }
}
