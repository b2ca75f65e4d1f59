/*
 * Checks the maintenance plan screens. plan() sets the distance unit on the stored user, visits
 * the publications once so the plan arrives, then opens maintenance. The tests mark and unmark
 * steps through the confirmation popup and switch the history filter. They also open a step's
 * operations and an operation's details, and check the mile conversion and the Italian titles
 * under a changed default locale.
 */
package com.lorriza.apph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorriza.apph.entities.User;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Locale;

/** The maintenance plan. */
public class MaintenanceTest extends AppTest {

    /** The plan comes with the publications' first visit; then the maintenance screen opens. */
    static App plan(String unit) throws Exception {
        App app = Fixtures.userWithCar(10, "Italy");
        User user = User.Instance(RuntimeEnvironment.getApplication());
        // Only the unit changes; every other user field is written back as it was read.
        user.Update(user.Nome(), user.Cognome(), user.Email(), user.Citta(), "en", "English", 10, "Italy", unit);
        app.click(R.id.btnPubs);
        // Waiting for the publications list's adapter makes sure the visit finished before going
        // back.
        app.waitFor(() -> PubsTest.list(app).getAdapter() != null);
        app.back();
        app.click(R.id.btnMaintenance);
        return app;
    }

    /**
     * Checks that the popup's title is the given message, then answers yes and settles.
     */
    static void confirm(App app, int message) {
        assertEquals(CarsTest.text(message), CarsTest.popupText(R.id.txtTitle));
        CarsTest.popup().getContentView().findViewById(R.id.btnYes).performClick();
        app.settle();
    }

    /**
     * A row's list_button is the step's check; whether it is enabled shows if the step can be
     * marked now.
     */
    static View check(App app, int row) {
        return App.rows(PubsTest.list(app)).get(row).findViewById(R.id.list_button);
    }

    @Test
    public void stepsAreMarkedInOrderUnmarkedAndTheHistoryIsShownOrHidden() throws Exception {
        App app = plan("Km");
        assertEquals(List.of("First service", "Second service", "Third service"), titles(app));
        assertEquals(List.of("15000 Km / every year", "30000 Km / every 2 years", "45000 Km / every 3 years"), details(app));
        // Only the first step is enabled, because steps are marked in order.
        assertTrue(check(app, 0).isEnabled());
        assertFalse(check(app, 1).isEnabled());

        check(app, 0).performClick();
        app.settle();
        confirm(app, R.string.MSG_MNT_DONE);
        assertTrue(check(app, 1).isEnabled());
        check(app, 1).performClick();
        app.settle();
        confirm(app, R.string.MSG_MNT_DONE);
        // the history shows the last step done, then those to do
        assertEquals(List.of("Second service", "Third service"), titles(app));
        // btnFilter switches between the history and the full plan; the second click returns to
        // the history.
        app.click(R.id.btnFilter);
        assertEquals(List.of("First service", "Second service", "Third service"), titles(app));
        app.click(R.id.btnFilter);

        check(app, 0).performClick();                                  // a done step can be unmarked
        app.settle();
        confirm(app, R.string.MSG_MNT_TODO);
        // Unmarking the first step brings the full plan back into the history.
        assertEquals(List.of("First service", "Second service", "Third service"), titles(app));
    }

    static List<String> details(App app) {
        return App.rows(PubsTest.list(app)).stream()
                .map(r -> ((TextView) r.findViewById(R.id.list_details)).getText().toString()).toList();
    }

    static List<String> titles(App app) {
        return App.rows(PubsTest.list(app)).stream()
                .map(r -> ((TextView) r.findViewById(R.id.list_descri_tipsR)).getText().toString()).toList();
    }

    @Test
    public void aStepOpensItsOperationsTheRecommendedOnesAndAnOperationsDetailsWhoseHomeGoesToTheMenu() throws Exception {
        App app = plan("Km");
        App.rows(PubsTest.list(app)).get(0).findViewById(R.id.list_item).performClick();
        app.settle();
        assertTrue(app.at(OperationsActivity.class));
        // The first step lists its required operations; btnRecommended switches to the recommended
        // ones.
        assertEquals(List.of("Engine oil and filter", "Brake fluid level"), titles(app));

        app.click(R.id.btnRecommended);
        assertEquals(List.of("Wiper blades"), titles(app));
        check(app, 0).performClick();
        app.settle();
        confirm(app, R.string.MSG_MNT_DONE);
        app.click(R.id.btnRequired);
        // Switching away and back rebuilds the list, so the disabled check shows the mark was
        // kept.
        app.click(R.id.btnRecommended);
        assertFalse(check(app, 0).isEnabled());                        // done, and shown so

        App.rows(PubsTest.list(app)).get(0).performClick();
        app.settle();
        assertTrue(app.at(OperationDetailsActivity.class));
        assertEquals("Wiper blades", ((TextView) app.top().findViewById(R.id.list_title_tips)).getText().toString());
        assertEquals(CarsTest.text(R.string.MNT_REPLACE), ((TextView) app.top().findViewById(R.id.list_groupLabel)).getText().toString());
        assertEquals("Replace if worn", ((TextView) app.top().findViewById(R.id.list_details)).getText().toString());

        app.click(R.id.btnHome);                                       // home goes up to the menu
        assertTrue(app.screen(), app.at(MenuActivity.class));
    }

    @Test
    public void milesAreConvertedAndTitlesFollowTheDeviceLanguage() throws Exception {
        Locale before = Locale.getDefault();
        // The default locale is changed before the plan loads and restored in finally, so other
        // tests keep theirs.
        Locale.setDefault(Locale.ITALIAN);
        try {
            App app = plan("Mi");
            assertEquals("Primo tagliando", titles(app).get(0));
            // 9375 Mi matches 15000 Km at 1.6 Km per mile.
            assertTrue(details(app).get(0), details(app).get(0).startsWith("9375 Mi"));
        } finally {
            Locale.setDefault(before);
        }
    }
}
