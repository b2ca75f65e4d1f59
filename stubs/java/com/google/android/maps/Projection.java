// Stand-in for Google Maps API v1 (com.google.android.maps): geographic points to screen pixels.
package com.google.android.maps;

import android.graphics.Point;

/**
 * Lacks the library's fromPixels and metersToEquatorPixels.
 */
public interface Projection {
    Point toPixels(GeoPoint in, Point out);
}
