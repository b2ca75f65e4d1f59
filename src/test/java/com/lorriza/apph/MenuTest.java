/*
 * Exercises the main menu and the screens it leads to. Each entry opens its activity, and the menu
 * returns when that activity finishes. Back closes the app, and an entry that needs a car falls
 * back to the car list. Customer care and the dealer details share confirmCall, which answers the
 * confirmation popup and the CALL_PHONE request and returns the last outgoing intent. network()
 * sets the country that TelephonyManager reports before the app starts.
 */
package com.lorriza.apph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The menu, customer care, contacts and history. */
public class MenuTest extends AppTest {

    @Test
    public void theMenuShowsTheCarAndEachEntryOpensItsScreen() throws Exception {
        App app = Fixtures.userWithCar(10, "Italy");
        assertTrue(app.screen(), app.at(MenuActivity.class));
        assertEquals("Sedan", ((TextView) app.top().findViewById(R.id.txtModel)).getText().toString());
        // A drawable on img_car shows that the car picture written by Fixtures was loaded.
        assertNotNull(((ImageView) app.top().findViewById(R.id.img_car)).getDrawable());

        // entries and screens are parallel arrays: entry i must open screen i.
        int[] entries = {R.id.btnCars, R.id.btnPersonalData, R.id.btnDealers, R.id.btnCustomerCare, R.id.btnContacts,
                R.id.btnPubs, R.id.btnMaintenance, R.id.btnHistory, R.id.btnAR};
        Class<?>[] screens = {CarsActivity.class, PersonalDataActivity.class, DealerMapsActivity.class,
                CustomerCareActivity.class, ContactsActivity.class, PubblicationsActivity.class,
                MaintenanceActivity.class, HistoryActivity.class, ARIntroActivity.class};
        // Waits until MenuActivity.arFolder is filled, since the AR entry is clicked along with
        // the others.
        app.waitFor(() -> MenuActivity.arFolder.length() > 0);
        for (int i = 0; i < entries.length; i++) {
            app.click(entries[i]);
            assertEquals(screens[i], app.top().getClass());
            // Finishing the opened screen brings back the same menu for the next entry.
            app.top().finish();
            app.settle();
            assertTrue(app.at(MenuActivity.class));
        }
        // A condition that is never true makes waitFor simply let 400 ms pass.
        app.waitFor(() -> false, 400);                          // each entry's tap colour is restored
        for (int entry : entries)
            assertEquals(app.top().getResources().getColor(R.color.text_dark), ((Button) app.top().findViewById(entry)).getCurrentTextColor());
    }

    @Test
    public void backOnTheMenuClosesTheApp() throws Exception {
        App app = Fixtures.userWithCar(10, "Italy");
        app.back();
        // An empty stack means no activity is left open.
        assertTrue(app.screen(), app.stack.isEmpty());
    }

    @Test
    public void anEntryThatNeedsACarOpensTheCarsWhenNoneIsSelected() throws Exception {
        // A fresh launch with nothing stored starts at the data screen; a name and the first
        // country are enough to reach the menu.
        App app = App.launch();
        ((TextView) app.top().findViewById(R.id.txtName)).setText("Ada");
        app.click(R.id.btnCountry);
        ListView countries = app.top().findViewById(R.id.ac_listview);
        countries.performItemClick(App.rows(countries).get(0), 0, 0);
        app.settle();
        app.click(R.id.btnDone);
        assertTrue(app.screen(), app.at(MenuActivity.class));

        app.click(R.id.btnPubs);
        // No car is selected, so the publications entry opens the car list instead.
        assertTrue(app.screen(), app.at(CarsActivity.class));
    }

    /**
     * Sets the network country ISO reported by the application's TelephonyManager.
     */
    private static void network(String iso) {
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setNetworkCountryIso(iso);
    }

    /** Confirms the popup that the screen shows, and grants CALL_PHONE when it is asked for. */
    static Intent confirmCall(App app) {
        // This takes the latest popup of the whole application, so it must be the confirmation the
        // screen just showed.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.btnYes).performClick();
        app.settle();
        Activity top = app.top();
        String[] asked = shadowOf(top).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.CALL_PHONE, asked[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // The callback is driven by hand with the request's own code, as the system would after
        // its dialog.
        top.onRequestPermissionsResult(shadowOf(top).getLastRequestedPermission().requestCode,
                asked, new int[] {android.content.pm.PackageManager.PERMISSION_GRANTED});
        app.settle();
        // The last intent in app.external is the call the screen sent once permission was granted.
        return app.external.get(app.external.size() - 1);
    }

    @Test
    public void customerCareMailsTheCarsCountryAndCallsAfterConfirmation() throws Exception {
        network("it");
        App app = Fixtures.userWithCar(10, "Italy");
        app.click(R.id.btnCustomerCare);

        app.click(R.id.btnMail);
        // Index 0 works because the mail is the first external intent in this test.
        Intent mail = app.external.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("care.it@customer-care.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        app.click(R.id.btnAssistance);
        assertEquals("tel:+39 02 0000 0002", confirmCall(app).getData().toString());

        ListView calls = app.top().findViewById(R.id.listCalls);
        // listCalls holds two more numbers; row 1 is the second of them.
        assertEquals(2, calls.getAdapter().getCount());
        calls.performItemClick(App.rows(calls).get(1), 1, 1);
        app.settle();
        assertEquals("tel:+39 06 0000 0003", confirmCall(app).getData().toString());
    }

    @Test
    public void inACardCountryTheTwoCardButtonsCallTheirNumbers() throws Exception {
        network("gb");
        App app = Fixtures.userWithCar(155, "United Kingdom");
        app.click(R.id.btnCustomerCare);
        // In a card country, the card layout shows and the assistance button is gone.
        assertEquals(View.VISIBLE, app.top().findViewById(R.id.layoutCard).getVisibility());
        assertEquals(View.GONE, app.top().findViewById(R.id.btnAssistance).getVisibility());

        app.click(R.id.btnGreenCall);
        assertEquals("tel:0800 000 0001", confirmCall(app).getData().toString());
        app.click(R.id.btnBlackCall);
        assertEquals("tel:+44 20 0000 0002", confirmCall(app).getData().toString());
    }

    @Test
    public void contactsOpensItsPageAndHistoryLoadsItsPage() throws Exception {
        App app = Fixtures.userWithCar(10, "Italy");
        app.click(R.id.btnContacts);
        assertTrue(app.at(ContactsActivity.class));
        app.click(R.id.btnBack);
        assertTrue(app.at(MenuActivity.class));

        app.click(R.id.btnHistory);
        WebView web = app.top().findViewById(R.id.webView);
        // Only the http prefix is checked, so the page address itself may vary.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http"));
    }
}
