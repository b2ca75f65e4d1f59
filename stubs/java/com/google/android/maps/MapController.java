// Stand-in for Google Maps API v1 (com.google.android.maps): moves and zooms its MapView.
package com.google.android.maps;

public final class MapController {
    private final MapView mapView;

    MapController(MapView mapView) { this.mapView = mapView; }

    /**
     * Jumps at once; the library's animates smoothly.
     */
    public void animateTo(GeoPoint point) {
        mapView.center = point;
        mapView.invalidate();
    }

    public int setZoom(int zoomLevel) {
        mapView.zoom = Math.max(1, Math.min(21, zoomLevel));
        mapView.invalidate();
        return mapView.zoom;
    }
}
