// Stand-in for Google's maps library (it draws nothing without Google Play services on a device):
// a plain fragment whose view is the stand-in map, handed over later on the main thread once the
// view is attached, as the real fragment hands over its map.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

    private GoogleMap map;
    private OnMapReadyCallback pendingCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout mapView = new FrameLayout(inflater.getContext());
        map = new GoogleMap(mapView);
        return mapView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        handOver();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        pendingCallback = callback;
        handOver();
    }

    private void handOver() {
        final OnMapReadyCallback callback = pendingCallback;
        if (callback == null || getView() == null) {
            return;
        }
        pendingCallback = null;
        // A view's posts wait until it is attached to a window.
        getView().post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
