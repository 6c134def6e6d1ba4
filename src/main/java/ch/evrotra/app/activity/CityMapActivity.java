/*
 * Shows city map points from the local database as markers on a Google map and fills an info panel
 * with a point's details when its marker is tapped. onStart reloads the point list through
 * DbHelper. onMapReady later places one marker per point with usable coordinates and fits the
 * camera to the box around them. Each marker's map id is mapped to the point's numeric id in
 * markerLookup, so onMarkerClick can find the tapped point again in allPoints. Both map callbacks
 * read allPoints, so they rely on loadData having run first.
 */
package ch.evrotra.app.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.evrotra.app.data.DbHelper;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.webgearing.evrotra.R;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class CityMapActivity extends AppCompatActivity implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener {

    /**
     * Point records read from DbHelper, replaced on every onStart. Both marker placement and the
     * click lookup read it.
     */
    private List<JSONObject> allPoints;
    GoogleMap map = null;
    /**
     * Maps each marker's map id to the "id" of the point it was drawn for. It is rebuilt from
     * scratch on each onMapReady.
     */
    private HashMap<String,Long> markerLookup;
    /**
     * Panel and text views that onMarkerClick fills for the tapped point.
     */
    private ViewGroup infoBox;
    private TextView nameTextView,addressTextView,phoneTextView,urlTextView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_citymap);

        Toolbar toolbar = (Toolbar) findViewById(R.id.theActionBar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.citymap_title);


        // The map loads asynchronously, and onMapReady is called on this activity once it can be
        // used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }

        infoBox = (ViewGroup) findViewById(R.id.infoBox);
        nameTextView = (TextView) findViewById(R.id.nameTextView);
        addressTextView = (TextView) findViewById(R.id.addressTextView);
        phoneTextView = (TextView) findViewById(R.id.phoneTextView);
        urlTextView = (TextView) findViewById(R.id.urlTextView);


    }


    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so returning to this screen rereads the database. Markers are drawn
        // only in onMapReady.
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        map = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The toolbar's up arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;

        Log.e("APP","MAP IS READY...");


        // The cinema icon is used for points whose type mentions "Kino". All other points get the
        // generic icon.
        BitmapDescriptor kinoIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_cinema);
        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_point);



        // The first kept point seeds all four limits, so the box is not pulled toward 0. For
        // example, a single point at 47.4/8.5 gives a box that shrinks to that point.
        boolean first = true;
        double minLat=0,minLong=0,maxLat=0,maxLong=0;

        markerLookup = new HashMap<>();

        for ( JSONObject point:allPoints) {

            double lat = point.optDouble("lat");
            double lon = point.optDouble("long");
            // Points with a latitude or longitude below 1 get no marker and don't widen the box,
            // for example a point stored at 0/0. If every point is skipped, all four limits stay
            // 0.
            if (lat<1  || lon<1) {
                continue;
            }

            if (first) {
                minLat = lat;
                maxLat = lat;
                minLong = lon;
                maxLong = lon;
                first = false;
            }

            if (lat < minLat) minLat = lat;
            if (lat > maxLat) maxLat = lat;

            if (lon > maxLong) maxLong = lon;
            if (lon < minLong) minLong = lon;

            MarkerOptions marker = new MarkerOptions().position(
                    new LatLng(point.optDouble("lat"), point.optDouble("long")));

            // Substring test, so a type of "Kino Hall" also gets the cinema icon.
            if (point.optString("type").contains("Kino")) {
                marker.icon(kinoIcon);
            } else {
                marker.icon(icon);
            }

            Marker mapMarker = map.addMarker(marker);
            // The marker's map id is the only link back to the point, and onMarkerClick depends on
            // it.
            markerLookup.put(mapMarker.getId(),point.optLong("id") );


        }


        // The listener is set only after all markers exist.
        map.setOnMarkerClickListener(this);

        // The southwest corner is the minimum latitude and longitude, and the northeast corner is
        // the maximum. Points at 46.9/7.4 and 47.4/8.5 give a southwest corner of 46.9/7.4 and a
        // northeast corner of 47.4/8.5.
        LatLngBounds bounds = new LatLngBounds(new LatLng(minLat,minLong), new LatLng(maxLat,maxLong));
        try {

            // Fits the box inside the map view with 3 pixels of padding.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, 3);
            map.moveCamera(cameraUpdate);
        } catch (Exception e) {
            // moving the camera to bounds fails before the map has been laid out, so the box is
            // then fitted to the screen's size
            DisplayMetrics screen = getResources().getDisplayMetrics();
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, screen.widthPixels, screen.heightPixels, 3));
        }

    }


    @Override
    public boolean onMarkerClick(Marker marker) {

        // Translates the tapped marker back to the point id stored when it was placed.
        Long pointId = markerLookup.get(marker.getId());

        Log.e("APP","marker clicked" + marker + " " + pointId);

        JSONObject selectedPoint = null;
        // Linear search through allPoints. With duplicate ids, the first match wins.
        for (JSONObject point: allPoints) {
            if (pointId.equals(point.optLong("id"))) {
                selectedPoint = point;
                break;
            }
        }

        if (selectedPoint != null) {

            Log.e("APP","selectedPoint  " + selectedPoint);

            infoBox.setVisibility(View.VISIBLE);
            nameTextView.setText(selectedPoint.optString("name"));
            addressTextView.setText(selectedPoint.optString("address"));
            phoneTextView.setText(selectedPoint.optString("phone"));

            // optString gives the text "null" for a JSON null, so that text is treated like an
            // empty url. INVISIBLE hides the link but keeps its space in the panel.
            if (TextUtils.isEmpty(selectedPoint.optString("url")) || selectedPoint.optString("url").equals("null")) {
                urlTextView.setVisibility(View.INVISIBLE);

            } else {
                urlTextView.setVisibility(View.VISIBLE);
                urlTextView.setText(selectedPoint.optString("url"));

            }
        } else {
            // When no point matches, the panel is hidden rather than left showing a previous
            // point.
            infoBox.setVisibility(View.INVISIBLE);
        }

        // Returning false lets the map still run its default marker behaviour, centering the
        // camera and opening the marker's info window.
        return false;
    }

    private void loadData() {
        // A new helper is created per call. The list it returns replaces allPoints.
        DbHelper dbHelper = new DbHelper(this);
        this.allPoints = dbHelper.getCityMapPoints();
    }
}
