// Stand-in for Google Maps API v1 (com.google.android.maps): the device's position on the map.
// It draws nothing; it only records whether it is enabled.
package com.google.android.maps;

import android.content.Context;

public class MyLocationOverlay extends Overlay {
    private boolean enabled;

    public MyLocationOverlay(Context context, MapView mapView) { }

    /**
     * Always true; the library's is false without providers.
     */
    public boolean enableMyLocation() {
        enabled = true;
        return true;
    }

    public void disableMyLocation() { enabled = false; }
}
