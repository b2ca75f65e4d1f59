// Stand-in for Google Play services maps, a renderer that can't be had: it draws nothing, and keeps
// what it is given (markers, camera, location source, info-window listener). What the map would
// show, and a tap on a marker's info window, are reached through the last four members.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<Marker>();
    private int nextMarkerId = 0;
    private LatLng cameraTarget = new LatLng(0, 0);
    private float cameraZoom = 2;
    private boolean myLocationEnabled;
    private LocationSource locationSource;
    private OnInfoWindowClickListener infoWindowClickListener;

    /**
     * The flag is only stored here, whereas the real map draws the location layer and needs a
     * location permission.
     */
    public void setMyLocationEnabled(boolean enabled) { myLocationEnabled = enabled; }

    public void setLocationSource(LocationSource source) { locationSource = source; }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) cameraTarget = update.target;
        if (!Float.isNaN(update.zoom)) cameraZoom = update.zoom;
    }

    /**
     * Jumps to the new camera at once, whereas the real map animates the move over time.
     */
    public void animateCamera(CameraUpdate update) { moveCamera(update); }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) { infoWindowClickListener = listener; }

    public void clear() { markers.clear(); }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + nextMarkerId++, options);
        markers.add(marker);
        return marker;
    }

    public List<Marker> getMarkers() { return markers; }

    public LatLng getCameraTarget() { return cameraTarget; }

    public float getCameraZoom() { return cameraZoom; }

    public void clickInfoWindow(Marker marker) { infoWindowClickListener.onInfoWindowClick(marker); }
}
