// Stand-in for Google Play services maps (com.google.android.gms.maps.model): a marker on a GoogleMap.
package com.google.android.gms.maps.model;

public final class Marker {
    private final String id;
    private final MarkerOptions options;

    public Marker(String id, MarkerOptions options) {
        this.id = id;
        this.options = options;
    }

    public String getId() { return id; }

    public String getTitle() { return options.title; }

    public LatLng getPosition() { return options.position; }
}
