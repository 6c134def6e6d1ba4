/*
 * Checks that the city map places a marker for each point with coordinates, picks the marker icon
 * by type, positions markers by latitude, and fills an info box when a marker is tapped. Three
 * points are put straight into the database; the one at 0, 0 is expected to get no marker, which
 * leaves two children in the map view.
 */
package ch.evrotra.app.activity;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ch.evrotra.app.TestData;
import ch.evrotra.app.data.DbHelper;

import com.webgearing.evrotra.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CityMapActivityTest {

    @Test
    public void markersForPointsWithCoordinatesFillTheInfoBoxWhenTapped() {
        SQLiteDatabase db = new DbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        String columns = "identifier, name, typ, phone, address, url, geolong, geolat";
        // The typ column holds a JSON string literal, hence the escaped quotes; "Kino" is expected
        // to give the cinema icon and "Bar" the generic point icon.
        TestData.insert(db, "citymap", columns, 1, "Kino Eins", "\"Kino\"", "032 111", "Hauptgasse 1", "", 7.537, 47.208);
        TestData.insert(db, "citymap", columns, 2, "Festivalbar", "\"Bar\"", "032 222", "Kreuzplatz 4", "https://bar.example/", 7.536, 47.207);
        TestData.insert(db, "citymap", columns, 3, "Festivalbüro", "\"Info\"", "032 333", "Postfach", "", 0, 0);
        db.close();

        CityMapActivity activity = Robolectric.buildActivity(CityMapActivity.class).setup().get();
        // Idling lets the markers be added and laid out before their count and positions are read.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup map = (ViewGroup) activity.findViewById(R.id.map);
        assertEquals(2, map.getChildCount());
        ImageView cinema = (ImageView) map.getChildAt(0);
        ImageView bar = (ImageView) map.getChildAt(1);
        assertEquals(R.drawable.ic_map_cinema, shadowOf(cinema.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_map_point, shadowOf(bar.getDrawable()).getCreatedFromResId());
        // Kino Eins lies at latitude 47.208, north of the bar at 47.207, so it must be drawn with
        // a smaller y.
        assertTrue(cinema.getY() < bar.getY());   // further north, higher up

        cinema.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.infoBox).getVisibility());
        assertEquals("Kino Eins", ((TextView) activity.findViewById(R.id.nameTextView)).getText().toString());
        assertEquals("Hauptgasse 1", ((TextView) activity.findViewById(R.id.addressTextView)).getText().toString());
        assertEquals("032 111", ((TextView) activity.findViewById(R.id.phoneTextView)).getText().toString());
        // Kino Eins has an empty url, so the url line is hidden. The bar's url makes it visible
        // after the second tap, which also shows that the box is refilled with the tapped point.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.urlTextView).getVisibility());

        bar.performClick();
        assertEquals("Festivalbar", ((TextView) activity.findViewById(R.id.nameTextView)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.urlTextView).getVisibility());
    }
}
