// Stand-in for Google Maps API v1 (com.google.android.maps), which can't be had: no tiles, only a
// plain background with its overlays drawn on it (shadow first), in a flat projection around the
// centre; a tap goes to the overlays from the top down until one takes it.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
    GeoPoint center = new GeoPoint(0, 0);
    int zoom = 1;
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final MapController controller = new MapController(this);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapController getController() { return controller; }

    /**
     * Does nothing here; the library's MapView shows zoom buttons when this is true.
     */
    public void setBuiltInZoomControls(boolean on) { }

    public List<Overlay> getOverlays() { return overlays; }

    /** Microdegrees per pixel halve at each zoom level, as on the tiled map. */
    private double microdegreesPerPixel() {
        return 360e6 / (256.0 * Math.pow(2, zoom));
    }

    public Projection getProjection() {
        return new Projection() {
            @Override
            public Point toPixels(GeoPoint in, Point out) {
                if (out == null) out = new Point();
                double scale = microdegreesPerPixel();
                out.x = (int) Math.round(getWidth() / 2.0 + (in.getLongitudeE6() - center.getLongitudeE6()) / scale);
                out.y = (int) Math.round(getHeight() / 2.0 - (in.getLatitudeE6() - center.getLatitudeE6()) / scale);
                return out;
            }
        };
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(225, 235, 215));
        long when = System.currentTimeMillis();
        for (Overlay overlay : new ArrayList<Overlay>(overlays)) overlay.draw(canvas, this, true, when);
        for (Overlay overlay : new ArrayList<Overlay>(overlays)) overlay.draw(canvas, this, false, when);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a lifted finger counts, as a tap; the library's MapView also pans on drags.
        if (event.getAction() != MotionEvent.ACTION_UP) return true;
        double scale = microdegreesPerPixel();
        GeoPoint p = new GeoPoint(
                (int) Math.round(center.getLatitudeE6() - (event.getY() - getHeight() / 2.0) * scale),
                (int) Math.round(center.getLongitudeE6() + (event.getX() - getWidth() / 2.0) * scale));
        for (int i = overlays.size() - 1; i >= 0; i--) {
            if (overlays.get(i).onTap(p, this)) break;
        }
        invalidate();
        return true;
    }
}
