// Stand-in for Google's maps library (it draws nothing without Google Play services on a device):
// shows each marker as a small image view, placed by its position inside the camera's bounds,
// and reports a tap on it to the marker click listener.
package com.google.android.gms.maps;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final ViewGroup mapView;
    private final List<Marker> markers = new ArrayList<>();
    private final List<View> markerViews = new ArrayList<>();
    private OnMarkerClickListener markerClickListener;
    private CameraUpdate camera;

    GoogleMap(ViewGroup mapView) {
        this.mapView = mapView;
        mapView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                placeMarkers();
            }
        });
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker("m" + markers.size(), options.getPosition());
        ImageView view = new ImageView(mapView.getContext());
        view.setImageResource(options.getIcon().getResourceId());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (markerClickListener != null) {
                    markerClickListener.onMarkerClick(marker);
                }
            }
        });
        mapView.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        markers.add(marker);
        markerViews.add(view);
        placeMarkers();
        return marker;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
        placeMarkers();
    }

    /**
     * Spreads the markers over the view as their positions lie inside the camera's bounds, north
     * up; without a camera they stay in the top left corner.
     */
    private void placeMarkers() {
        if (camera == null) {
            return;
        }
        LatLng sw = camera.bounds.southwest;
        LatLng ne = camera.bounds.northeast;
        for (int i = 0; i < markers.size(); i++) {
            LatLng position = markers.get(i).getPosition();
            View view = markerViews.get(i);
            float width = mapView.getWidth() - 2 * camera.padding - view.getWidth();
            float height = mapView.getHeight() - 2 * camera.padding - view.getHeight();
            view.setX(camera.padding + width * fraction(position.longitude, sw.longitude, ne.longitude));
            view.setY(camera.padding + height * (1 - fraction(position.latitude, sw.latitude, ne.latitude)));
        }
    }

    private static float fraction(double value, double min, double max) {
        return max > min ? (float) ((value - min) / (max - min)) : 0.5f;
    }
}
