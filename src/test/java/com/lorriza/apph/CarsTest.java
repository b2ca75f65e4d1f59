/*
 * Drives adding cars end to end. vin types a VIN into the popup and waits for the market screen, a
 * changed popup or a toast. toPlate goes on through the market list to the plate screen, and
 * plateAndDone fills in the plate and date and finishes. The tests check the stored car, its
 * pictures and the device id sent with the VIN, the path from My cars to the publications, each
 * error message on the way, and selecting, editing and deleting in My cars.
 */
package com.lorriza.apph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorriza.apph.entities.Car;
import com.lorriza.apph.entities.Cars;
import com.lorriza.apph.entities.Code;
import com.lorriza.standin.Protocol;
import com.lorriza.standin.Servers;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** Adding a car by VIN, and my cars. */
public class CarsTest extends AppTest {

    static PopupWindow popup() {
        // Whichever popup the app showed last, so popupText always reads the current dialog.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static String popupText(int id) {
        return ((TextView) popup().getContentView().findViewById(id)).getText().toString();
    }

    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Types the VIN in the popup and confirms it. */
    static void vin(App app, String vin) {
        ((EditText) popup().getContentView().findViewById(R.id.txtVin)).setText(vin);
        popup().getContentView().findViewById(R.id.btnYes).performClick();
        // The first wait ends on the market screen or once a request carrying in_vin has been
        // logged.
        app.waitFor(() -> app.at(MarketActivity.class) || Servers.log.stream().anyMatch(l -> l.contains("in_vin")) && app.stack.size() > 0);
        // The popup's title leaves MSG_VIN_INSERT when an error is shown in it, and a toast
        // signals a failed request, as in the offline case below.
        app.waitFor(() -> app.at(MarketActivity.class) || !popupText(R.id.txtTitle).equals(text(R.string.MSG_VIN_INSERT)) || ShadowToast.getLatestToast() != null);
    }

    /** From the VIN popup to the plate screen, through the market of the given country. */
    static void toPlate(App app, String vin, String market) {
        vin(app, vin);
        // The list and its adapter are set up separately, so the wait needs both.
        app.waitFor(() -> app.<android.app.Activity>top().findViewById(R.id.ac_listview) != null
                && ((ListView) app.top().findViewById(R.id.ac_listview)).getAdapter() != null);
        ListView markets = app.top().findViewById(R.id.ac_listview);
        for (View r : App.rows(markets)) assertNotNull(App.texts(r).toString(), r.getTag(R.id.KEY_TAG)); // a country each
        // A text's index is used as the row's index, which holds while each row shows one text,
        // its country name.
        int row = App.texts(markets).indexOf(market);
        markets.performItemClick(App.rows(markets).get(row), row, row);
        app.settle();
        // Done becomes clickable once the plate screen has loaded the car's data.
        app.waitFor(() -> app.top().findViewById(R.id.btnDone).isClickable());
    }

    static void plateAndDone(App app, String plate) {
        ((EditText) app.top().findViewById(R.id.txt_targa)).setText(plate);
        app.click(R.id.txt_data);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based, so 4 is the fifth month.
        picker.updateDate(2016, 4, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
        app.click(R.id.btnDone);
        // Leaving the plate screen is the sign that the car was saved.
        app.waitFor(() -> !app.at(PlateActivity.class));
    }

    @Test
    public void aKnownVinLeadsToMarketsPlateAndAStoredSelectedCar() throws Exception {
        App app = Fixtures.user(20, "Germany");
        assertTrue(app.screen(), app.at(CarsActivity.class));

        vin(app, "ZAMS1600000000001");
        assertTrue(app.screen(), app.at(MarketActivity.class));
        ListView markets = app.top().findViewById(R.id.ac_listview);
        app.waitFor(() -> markets.getAdapter() != null);
        List<View> rows = App.rows(markets);
        assertEquals("France", App.texts(markets).get(0));
        // France comes first, and row 1, Germany, carries the check because it is the user's
        // country.
        assertEquals(View.VISIBLE, rows.get(1).findViewById(R.id.list_check).getVisibility()); // Germany, the user's
        assertEquals(View.INVISIBLE, rows.get(0).findViewById(R.id.list_check).getVisibility());

        // Row 2 is Italy, stored below as country ID 10, the ID that the fixtures pair with Italy.
        markets.performItemClick(rows.get(2), 2, 2);                                      // Italy
        app.settle();
        assertTrue(app.at(PlateActivity.class));
        app.waitFor(() -> app.top().findViewById(R.id.btnDone).isClickable());
        assertEquals("Sedan", ((TextView) app.top().findViewById(R.id.label_model)).getText().toString());
        assertEquals("3.0 V6 275 HP", ((TextView) app.top().findViewById(R.id.label_engine)).getText().toString());
        assertEquals("ZAMS1600000000001", ((TextView) app.top().findViewById(R.id.label_vin)).getText().toString());
        assertNotNull(((ImageView) app.top().findViewById(R.id.img_car)).getDrawable());

        plateAndDone(app, "AB123CD");
        assertTrue(app.screen(), app.at(MenuActivity.class));
        Car car = Cars.GetSelectedCar(app.top());
        assertEquals("Sedan", car.getModel());
        assertEquals("AB123CD", car.getTarga());
        assertEquals(10, car.getCountryID());
        // The pictures are saved under the car's ID, where MenuActivity.LoadData reads them.
        assertTrue(new File(Code._APP_FOLDERIMAGES + car.getID() + ".png").length() > 0);
        assertTrue(new File(Code._APP_FOLDERIMAGES + "_logo_" + car.getID() + ".png").length() > 0);
        // The VIN request carried this device's uid in upper case; it rests on the ANDROID_ID that
        // App.reset sets.
        assertEquals(new com.lorriza.apph.tips.helper.DeviceInfo(app.top()).getDeviceUid().toUpperCase(),
                Protocol.vinUids.get("ZAMS1600000000001"));
    }

    @Test
    public void aCarAddedFromMyCarsGoesOnToThePublications() throws Exception {
        // Adding from My cars returns ACTION "PUBS", so MenuActivity.onActivityResult opens the
        // publications with the new car selected.
        App app = Fixtures.userWithCar(10, "Italy");
        app.click(R.id.btnCars);
        app.click(R.id.btnAdd);
        toPlate(app, "ZAMC1700000000001", "Switzerland");
        plateAndDone(app, "ZH 1234");
        assertTrue(app.screen(), app.at(PubblicationsActivity.class));
        assertEquals("Coupe", Cars.GetSelectedCar(app.top()).getModel());
        ListView pubs = app.top().findViewById(R.id.ac_listview);         // listed past a short record
        assertTrue(app.waitFor(() -> pubs.getAdapter() != null && App.texts(pubs).containsAll(List.of("Owner's manual", "Quick guide"))));
    }

    @Test
    public void theErrorsTheVinAndPlateScreensShow() throws Exception {
        App app = Fixtures.user(10, "Italy");
        // Each error keeps the popup open with a new title, so vin can be called again straight
        // away.
        vin(app, "ZAMZ0000000000000");
        assertEquals(text(R.string.MSG_INVALID_VIN_NUMBER), popupText(R.id.txtTitle));
        vin(app, "ZAMX1500000000001");
        assertEquals(text(R.string.MSG_NO_PUB_AVAILABLE), popupText(R.id.txtTitle));

        toPlate(app, "ZAMS1600000000001", "Italy");
        // Done with an empty plate shows the first plate error and stays on the plate screen.
        app.click(R.id.btnDone);
        assertEquals(text(R.string.MSG_NUMBERPLATE_ERR_1), popupText(R.id.txtMessage));
        plateAndDone(app, "AB123CD");

        // A VIN already stored is refused in the popup; only a settle follows, because the
        // duplicate error appears without waiting on the server.
        app.click(R.id.btnCars);
        app.click(R.id.btnAdd);
        ((EditText) popup().getContentView().findViewById(R.id.txtVin)).setText("ZAMS1600000000001");
        popup().getContentView().findViewById(R.id.btnYes).performClick();
        app.settle();
        assertEquals(text(R.string.MSG_VIN_DUPLICATE), popupText(R.id.txtMessage));

        // With the servers stopped, Execute throws and the app shows MSG_REQUEST_ERROR as a toast.
        Servers.stop();
        popup().getContentView().findViewById(R.id.btnClose).performClick();
        app.click(R.id.btnAdd);
        vin(app, "ZAMC1700000000001");
        assertEquals(text(R.string.MSG_REQUEST_ERROR), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myCarsSelectsEditsAndDeletesACar() throws Exception {
        // The first launch creates the install that the fixtures fill. The second launch shows the
        // menu with Coupe, the car added last, selected.
        App.launch();
        Fixtures.user(10, "Italy");
        Fixtures.car("Sedan", "ZAMS1600000000001", 10, "Italy");
        Fixtures.car("Coupe", "ZAMC1700000000001", 10, "Italy");
        App app = App.launch();
        assertTrue(app.screen(), app.at(MenuActivity.class));
        assertEquals("Coupe", ((TextView) app.top().findViewById(R.id.txtModel)).getText().toString());

        app.click(R.id.btnCars);
        ListView list = app.top().findViewById(R.id.ac_listview);
        // Tapping the row's item selects the car and returns to the menu; row 0 is Sedan.
        App.rows(list).get(0).findViewById(R.id.list_item).performClick();     // Sedan
        app.settle();
        assertEquals("Sedan", ((TextView) app.top().findViewById(R.id.txtModel)).getText().toString());

        app.click(R.id.btnCars);
        list = app.top().findViewById(R.id.ac_listview);
        // The row's button opens the plate screen to edit that car.
        App.rows(list).get(0).findViewById(R.id.list_button).performClick();
        app.settle();
        assertTrue(app.at(PlateActivity.class));
        ((EditText) app.top().findViewById(R.id.txt_targa)).setText("NEW 001");
        // After an edit, Done returns to My cars, not to the menu.
        app.click(R.id.btnDone);
        assertTrue(app.at(CarsActivity.class));
        assertEquals("NEW 001", Cars.GetSelectedCar(app.top()).getTarga());

        list = app.top().findViewById(R.id.ac_listview);
        App.rows(list).get(1).findViewById(R.id.list_button).performClick();   // Coupe
        app.settle();
        // On an existing car's plate screen this button asks before deleting it.
        app.click(R.id.btnAbortInsert);
        assertEquals(text(R.string.MSG_CAR_DELETE), popupText(R.id.txtTitle));
        popup().getContentView().findViewById(R.id.btnYes).performClick();
        app.settle();
        assertTrue(app.at(CarsActivity.class));
        // Both the stored cars and the list's adapter drop to one.
        assertEquals(1, Cars.GetCars(app.top()).size());
        assertEquals(1, ((ListView) app.top().findViewById(R.id.ac_listview)).getAdapter().getCount());
    }
}
