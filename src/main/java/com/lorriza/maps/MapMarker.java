/*
 * Places one Google Maps marker per dealer and opens a dealer detail screen when a marker's info
 * window is tapped. The caller passes dealers to setDealers before calling draw. draw wraps each
 * dealer in a MapLocation_new, clears the map, adds the markers and records each marker id against
 * its dealer code in markerDealers. onInfoWindowClick looks a tapped marker up in that map and
 * casts the constructor's context to DealerMapsActivity and Activity, so that context must be a
 * DealerMapsActivity. Though it extends Activity, it is built with a plain constructor and works
 * through the supplied context.
 */
package com.lorriza.maps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Handler;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.maps.GeoPoint;
import com.lorriza.apph.DealerDetailsActivity;
import com.lorriza.apph.DealerMapsActivity;
import com.lorriza.apph.R;
import com.lorriza.apph.entities.Code;
import com.lorriza.apph.entities.Dealer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MapMarker extends Activity implements GoogleMap.OnInfoWindowClickListener {

    // marker id -> dealer code
    Map<String, String> markerDealers;
    private GoogleMap map;
    /**
     * Allocated by draw with one slot per location.
     */
    private int[] start;
    private int[] end;

    private Handler mHandler = new Handler();
    private boolean flag = false;

    private Bitmap serviceIcondetails;
    private Bitmap dealerIcondetails;
    private Bitmap allIcondetails;

    private Bitmap serviceIcon;
    private Bitmap dealerIcon;
    private Bitmap allIcon;

    private Context appContext;

    private Point arrowPointCoordinates = new Point();

    private boolean checkAnimationEnded;

    private Bitmap goIcon;

    private Paint borderPaint;
    private Paint innerPaint;
    private Paint detailsPaint;

    // text paint
    private Paint textPaint;

    // map location markers themselves
    private List<MapLocation_new> mLocations;

    private List<Dealer> dealers;

    private MapLocation_new selectedMapLocation;

    public MapMarker(Context c, GoogleMap map) {
        super();

        appContext = c;

        // inSampleSize 2 decodes each side at half size, so a bitmap that would decode 300 pixels
        // wide comes out 150 wide.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 2;

        serviceIcondetails = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.d_key_big, options);

        dealerIcondetails = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.d_dealer_big, options);
        allIcondetails = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.d_all_big, options);
        options = new BitmapFactory.Options();
        // A fresh Options object with inSampleSize 3 gives a third of each side, so the same
        // 300-pixel case yields 100 for the smaller map icons.
        options.inSampleSize = 3;
        serviceIcon = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.d_key_big, options);
        dealerIcon = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.d_dealer_big, options);
        allIcon = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.d_all_big, options);

        goIcon = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.go);

        this.map = map;
        // Registers this object as the map's info window listener, so taps reach
        // onInfoWindowClick.
        this.map.setOnInfoWindowClickListener(this);

        markerDealers = new HashMap<String, String>();

    }

    /**
     * Rebuilds mLocations from the current dealer list, so setDealers must have been called first,
     * or the loop throws on a null list. A dealer with a null Latitude or Longitude also throws at
     * doubleValue.
     */
    public void draw() {

        MapLocation_new mapLocation;
        mLocations = new ArrayList<MapLocation_new>();
        for (Dealer dealer : dealers) {
            mapLocation = new MapLocation_new(dealer.Name, dealer.Latitude
                    .doubleValue(), dealer.Longitude.doubleValue(), dealer);
            this.mLocations.add(mapLocation);
        }
        int count = this.mLocations.size();
        start = new int[count];
        end = new int[count];

        drawMapLocations();

    }

    private void drawMapLocations() {
        // Remove all marker
        map.clear();

        MapLocation_new location;
        LatLng point;
        String address;

        for (Iterator<MapLocation_new> it = this.mLocations.iterator(); it.hasNext(); ) {
            location = it.next();

            point = location.getPoint();

            Bitmap markerRender = location.getDealer().getBitmap(Dealer.BitmapTarget.Map, appContext);

            address = location.getDealer().GetAddress();
            // An address of 45 characters becomes its first 30 plus "..", 32 in all. One of
            // exactly 30 also gets ".." appended because the test is >=.
            if (address.length() >= 30) address = address.substring(0, 30) + "..";

            Marker marker = map.addMarker(new MarkerOptions()
                    .position(point)
                    .title(location.getName())
                    .snippet(address)
                    .icon(BitmapDescriptorFactory.fromBitmap(markerRender)));

            // The id assigned by the map is the key onInfoWindowClick uses to find the dealer
            // code.
            markerDealers.put(marker.getId(), location.getDealer().Code);
        }
    }

    /**
     * Replaces the lookup with an empty map, dropping every recorded marker id.
     */
    public void initMarkerDealersList() {
        markerDealers = new HashMap<String, String>();
    }

    public void setDealers(List<Dealer> dealers) {
        this.dealers = dealers;
    }

    /**
     * Starts DealerDetailsActivity for the tapped marker's dealer and passes the current position
     * in degrees.
     */
    @Override
    public void onInfoWindowClick(Marker mk) {
        String idMarker = mk.getId();

        // Yields null for a marker id that was never recorded, and that null is put in the intent
        // as is.
        String dealerCode = markerDealers.get(idMarker);

        Intent details = new Intent();
        details.setClass(appContext, DealerDetailsActivity.class);
        details.putExtra("CODE", dealerCode);

        GeoPoint thisPoint = ((DealerMapsActivity) appContext).currentPosition();
        if (thisPoint != null) {
            // E6 values are microdegrees, so 45123456 divided by 1e6 gives 45.123456.
            details.putExtra("LATITUDE", thisPoint.getLatitudeE6() / 1e6);
            details.putExtra("LONGITUDE", thisPoint.getLongitudeE6() / 1e6);
        } else {
            // This branch stores the int 0 under the same keys, not the double 0.0.
            details.putExtra("LATITUDE", 0);
            details.putExtra("LONGITUDE", 0);
        }
        // request code for the dealer details screen
        ((Activity) appContext).startActivityForResult(details, Code.DETAILS);
    }

}
