// Stand-in for Google's maps library (it draws nothing without Google Play services on a device):
// a marker that the stand-in map placed, known by the id that the map gave it.
package com.google.android.gms.maps.model;

public final class Marker {

    private final String id;
    private final LatLng position;

    public Marker(String id, LatLng position) {
        this.id = id;
        this.position = position;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }
}
