/*
 * Drives the dealer screens under Robolectric. positionNearMilan gives every location provider one
 * fix. dealers() walks from the menu through the location permission prompt. names() and choose()
 * read the result list and change its range or type through a popup. The tests check the
 * nearest-first order, the map markers and camera, the details screen's call, mail and route
 * intents, the empty list when location is refused or off, the old MapView's pin tap, and the
 * one-row result screens. Location and user state live in the application, so each test seeds them
 * before the first screen opens.
 */
package com.lorriza.apph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.lorriza.apph.entities.User;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.stream.Collectors;

/** The dealer locator and a dealer's details. */
public class DealersTest extends AppTest {

    /** The device is near Milan's centre. */
    static void positionNearMilan() {
        // The application's LocationManager is the one the activities fetch later, so the shadow
        // set up here is what they see.
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // All three providers get the same fix, so distances are measured from one point whichever
        // provider the screen reads.
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER}) {
            Location here = new Location(provider);
            here.setLatitude(45.4642);
            here.setLongitude(9.1900);
            here.setTime(System.currentTimeMillis());
            // Each provider is enabled as well as given a fix; the refused-permission test later
            // disables them all to get an empty list.
            shadowOf(lm).setProviderEnabled(provider, true);
            shadowOf(lm).setLastKnownLocation(provider, here);
        }
    }

    /** From the menu to the dealers, answering the location permission. */
    static App dealers(boolean grant) throws Exception {
        // The fix must exist before the menu opens the dealers, because the screen reads the
        // position as soon as the permission answer arrives.
        positionNearMilan();
        // Country 10 with a stored, selected car makes the app start at the menu, where btnDealers
        // is.
        App app = Fixtures.userWithCar(10, "Italy");
        app.click(R.id.btnDealers);
        Activity dealers = app.top();
        // The screen must ask for fine location first; the request code is read back below so the
        // answer reaches that same request.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(dealers).getLastRequestedPermission().requestedPermissions[0]);
        // Granting in the shadow application before the callback makes later permission checks
        // agree with the result passed in.
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        dealers.onRequestPermissionsResult(shadowOf(dealers).getLastRequestedPermission().requestCode,
                new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        // settle lets the screen load and filter the dealers before the caller reads the list.
        app.settle();
        return app;
    }

    /**
     * Waits up to 3000 ms for a row, then returns each row's title in list order; if nothing comes
     * the list is read anyway, which the empty-list test relies on.
     */
    static List<String> names(App app) {
        app.waitFor(() -> ((ListView) app.top().findViewById(R.id.ac_listview)).getCount() > 0, 3000);
        return App.rows((ListView) app.top().findViewById(R.id.ac_listview)).stream()
                .map(r -> ((TextView) r.findViewById(R.id.list_descri_tipsR)).getText().toString()).collect(Collectors.toList());
    }

    /**
     * Keeps the current adapter, taps the filter button, picks the popup row whose text equals
     * row, then waits for the list to change.
     */
    static void choose(App app, int button, String row) {
        Object before = ((ListView) app.top().findViewById(R.id.ac_listview)).getAdapter();
        app.click(button);
        ListView list = CarsTest.popup().getContentView().findViewById(R.id.lstView);
        // indexOf gives -1 for a label that isn't there, and get(-1) then throws, so a wrong label
        // fails here.
        int i = App.texts(list).indexOf(row);
        list.performItemClick(App.rows(list).get(i), i, i);
        // The adapters are compared by identity, so the wait ends only when the screen installs a
        // new adapter rather than refilling the old one.
        app.waitFor(() -> ((ListView) app.top().findViewById(R.id.ac_listview)).getAdapter() != before, 3000);
    }

    @Test
    public void theListShowsTheDealersInRangeNearestFirstAndItsFiltersAndMapFollow() throws Exception {
        App app = dealers(true);
        // With the default range, four dealers show, nearest first; Monza, the fourth, is the
        // farthest.
        assertEquals(List.of("Milano Centro Auto", "Officina Sud Milano", "Milano Nord Vendite", "Monza Auto"), names(app));
        String monza = ((TextView) App.rows((ListView) app.top().findViewById(R.id.ac_listview)).get(3)
                .findViewById(R.id.list_details)).getText().toString();
        // Either decimal mark and 13 or 14 whole km are accepted, so locale and rounding don't
        // break the check.
        assertTrue(monza, monza.matches("1[34][.,]\\d\\d Km - .*"));  // about 14 km north-east

        // The chosen range is stored in User.DealerRange as well as applied to the list.
        choose(app, R.id.btnRange, "1000 Km");
        assertEquals(7, names(app).size());
        assertEquals(1000, User.Instance(RuntimeEnvironment.getApplication()).DealerRange);
        // Index 4 is the fifth row: Rome sorts after the four dealers around Milan.
        assertEquals("Roma Vendite Ovest", names(app).get(4));         // Rome: about 477 km
        // Back to 50 Km so the type filters act on the nearby four: SERVICE drops Milano Nord
        // Vendite, and DEALERS drops Officina Sud Milano.
        choose(app, R.id.btnRange, "50 Km");
        choose(app, R.id.btnAll, CarsTest.text(R.string.SERVICE));
        assertEquals(List.of("Milano Centro Auto", "Officina Sud Milano", "Monza Auto"), names(app));
        choose(app, R.id.btnAll, CarsTest.text(R.string.DEALERS));
        assertEquals(List.of("Milano Centro Auto", "Milano Nord Vendite", "Monza Auto"), names(app));

        // The map's markers follow the current DEALERS filter, and its camera centres on the
        // device position.
        app.click(R.id.btnMap);
        GoogleMap map = ((SupportMapFragment) ((DealerMapsActivity) app.top()).getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        assertEquals(List.of("Milano Centro Auto", "Milano Nord Vendite", "Monza Auto"),
                map.getMarkers().stream().map(Marker::getTitle).collect(Collectors.toList()));
        assertEquals(45.4642, map.getCameraTarget().latitude, 1e-4);
        // Marker 2 is the third, Monza Auto; tapping its info window opens that dealer's details.
        map.clickInfoWindow(map.getMarkers().get(2));
        app.settle();
        assertTrue(app.at(DealerDetailsActivity.class));
        assertEquals("Monza Auto", ((TextView) app.top().findViewById(R.id.label_name)).getText().toString());

        app.back();                                                     // a new fix keeps the range's zoom
        // The map object fetched above is reused, so the zooms read below belong to the same map
        // after the range change.
        choose(app, R.id.btnRange, "1000 Km");
        assertEquals(6, map.getCameraZoom(), 0);
        LocationManager lm = (LocationManager) app.top().getSystemService(Context.LOCATION_SERVICE);
        // Replaying the stored GPS fix delivers it to the screen's listener as a fresh update.
        shadowOf(lm).simulateLocation(lm.getLastKnownLocation(LocationManager.GPS_PROVIDER));
        app.settle();
        assertEquals(6, map.getCameraZoom(), 0);
    }

    @Test
    public void withThePermissionRefusedOrEveryProviderOffTheListIsEmpty() throws Exception {
        // With the permission denied, the screen still lands on DealerMapsActivity but lists
        // nothing.
        App app = dealers(false);
        assertEquals(List.of(), names(app));
        assertTrue(app.at(DealerMapsActivity.class));

        app.back();
        LocationManager lm = (LocationManager) app.top().getSystemService(Context.LOCATION_SERVICE);
        // Every provider is off while the permission is granted: the second way to an empty list.
        for (String provider : lm.getAllProviders()) shadowOf(lm).setProviderEnabled(provider, false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        app.click(R.id.btnDealers);
        // app.screen() names the current screen in the failure message.
        assertTrue(app.screen(), app.at(DealerMapsActivity.class));
        assertEquals(List.of(), names(app));
    }

    @Test
    public void theDetailsCallMailAndRouteToTheDealerAndTheClosedScreenStopsFollowingThePosition() throws Exception {
        App app = dealers(true);
        Activity screen = app.top();
        assertEquals("Milano Centro Auto", names(app).get(0));
        ListView list = app.top().findViewById(R.id.ac_listview);
        // Row 0 is the nearest dealer, Milano Centro Auto.
        list.performItemClick(App.rows(list).get(0), 0, 0);
        app.settle();
        assertTrue(app.at(DealerDetailsActivity.class));
        assertEquals("+39 02 1111 0001", ((TextView) app.top().findViewById(R.id.label_phone)).getText().toString());
        assertEquals("centro@dealers.example", ((TextView) app.top().findViewById(R.id.label_email)).getText().toString());

        app.click(R.id.btnCall);
        // confirmCall answers the confirmation popup and the CALL_PHONE request, then returns the
        // last outgoing intent.
        assertEquals("tel:+39 02 1111 0001", MenuTest.confirmCall(app).getData().toString());
        app.click(R.id.btnMail);
        // The last external intent carries the mail intent in EXTRA_INTENT, as a chooser does.
        Intent mail = app.external.get(app.external.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("centro@dealers.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        app.click(R.id.btnRoute);
        String route = app.external.get(app.external.size() - 1).getData().toString();
        // saddr is the device fix and daddr the dealer's position; 9.1900 prints as 9.19 when
        // written as a double.
        assertTrue(route, route.contains("saddr=45.4642,9.19") && route.contains("daddr=45.47,9.19"));

        // Two backs return to the menu, past the details and the dealer list; the list screen is
        // then destroyed by hand.
        app.back();
        app.back();
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(screen);       // as the system ends it
        LocationManager lm = (LocationManager) app.top().getSystemService(Context.LOCATION_SERVICE);
        // After onDestroy, no location listener is left registered on the manager.
        assertEquals(List.of(), shadowOf(lm).getLocationUpdateListeners());
    }

    @Test
    public void theOldMapShowsAPinForEachDealerAndItsGoOpensTheDetails() throws Exception {
        positionNearMilan();
        Fixtures.userWithCar(10, "Italy");
        // Opens DealersActivity directly with MODE set to MAP, the layout with the old MapView.
        App app = App.open(DealersActivity.class, new Intent().putExtra("MODE", "MAP"));
        LocationManager lm = (LocationManager) app.top().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(lm.getLastKnownLocation(LocationManager.GPS_PROVIDER));
        // Waits until the screen has taken a position from the simulated fix.
        app.waitFor(() -> ((DealersActivity) app.top()).currentPosition() != null);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(app.top());   // both providers follow again
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(app.top());
        // After a pause and resume, the network provider has exactly one listener: resuming
        // registers again without doubling up.
        assertEquals(1, shadowOf(lm).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
        app.waitFor(() -> ((ListView) app.top().findViewById(R.id.ac_listview)).getCount() > 0);
        MapView map = app.top().findViewById(R.id.mapView);
        // The map is drawn once before the taps and again after the first one, so the pin and then
        // its bubble are drawn before being hit.
        Bitmap frame = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
        map.draw(new Canvas(frame));

        // GeoPoint takes microdegrees, so these are 45.584 and 9.274 degrees.
        Point pin = map.getProjection().toPixels(new GeoPoint(45584000, 9274000), null);   // Monza
        // The first tap lands 5 px above the pin's point and selects that pin.
        tap(map, pin.x, pin.y - 5);
        map.draw(new Canvas(frame));
        float dp = map.getResources().getDisplayMetrics().density;
        int goHeight = android.graphics.BitmapFactory.decodeResource(map.getResources(), R.drawable.go).getHeight();
        // The x and y add dp offsets scaled by density, the go image's height and 3 px, so the tap
        // hits the go button at any density.
        tap(map, pin.x - 100 * dp + 160 * dp + 3, pin.y - 50 * dp - goHeight + 10 * dp + 3);
        app.settle();
        assertTrue(app.screen(), app.at(DealerDetailsActivity.class));
        assertEquals("Monza Auto", ((TextView) app.top().findViewById(R.id.label_name)).getText().toString());
    }

    @Test
    public void theRangeAndSelectionScreensReturnTheirChoice() throws Exception {
        Fixtures.userWithCar(10, "Italy");
        // RangeActivity opened alone: tapping 200 Km returns it as the int extra RANGE.
        App app = App.open(RangeActivity.class, new Intent());
        ListView list = app.top().findViewById(R.id.ac_listview);
        int row = App.texts(list).indexOf("200 Km");
        Activity range = app.top();
        list.performItemClick(App.rows(list).get(row), row, row);
        // The result is read from the activity saved before the click, since the click may finish
        // it.
        assertEquals(200, shadowOf(range).getResultIntent().getIntExtra("RANGE", 0));

        app = App.open(DealerSelectionActivity.class, new Intent());
        list = app.top().findViewById(R.id.ac_listview);
        row = App.texts(list).indexOf(CarsTest.text(R.string.SERVICE));
        Activity selection = app.top();
        list.performItemClick(App.rows(list).get(row), row, row);
        // The selection screen returns the tapped label itself as the string extra SELECTION.
        assertEquals(CarsTest.text(R.string.SERVICE), shadowOf(selection).getResultIntent().getStringExtra("SELECTION"));
    }

    /**
     * A single ACTION_UP, with the same down time and event time, stands for the tap.
     */
    static void tap(MapView map, float x, float y) {
        long now = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }
}
