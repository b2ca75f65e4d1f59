/*
 * Drives the app through its first start and through the personal-data form. App launches, clicks
 * and waits, and Servers decides which schemes the server accepts. A first start must copy four
 * databases, create the folders Code._APP_FOLDERIMAGES and Code._APP_FOLDERARDB, and set
 * Code._SRV_WEBPAGE to the scheme that answered. With no server at all, the URL loses its scheme
 * and host and the app closes with a toast. The form keeps Done grey and unclickable until both a
 * name and a country are set, and Done then saves the user and opens the menu.
 */
package com.lorriza.apph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.lorriza.apph.entities.Code;
import com.lorriza.apph.entities.User;
import com.lorriza.standin.Servers;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The start and personal data. */
public class StartTest extends AppTest {

    @Test
    public void firstStartCopiesTheDatabasesChoosesHttpsAndAsksForPersonalData() {
        App app = App.launch();

        assertTrue(app.screen(), app.at(PersonalDataActivity.class));
        // File.length() is 0 for a missing file as well as an empty one, so this one check catches
        // both a database that was not copied and one copied empty.
        for (String db : new String[] {"imas_user_data_db", "imas_global_db", "imas_data_tips_db", "imas_doc_db"})
            assertTrue(db, new File(Code._APP_FOLDERDB + db + ".sqlite").length() > 0);
        assertTrue(new File(Code._APP_FOLDERIMAGES).isDirectory());
        assertTrue(new File(Code._APP_FOLDERARDB).isDirectory());
        // No server flag is changed in this test, and the https form of the page is expected.
        assertEquals("https://docs.carmaker.example/_mobile.php", Code._SRV_WEBPAGE);
    }

    @Test
    public void withHttpsRefusedHttpIsChosen() throws Exception {
        // The second flag false refuses HTTPS, as the test name says, so the app must fall back to
        // the http form of the same page.
        Servers.start(true, false);
        App app = App.launch();

        assertTrue(app.screen(), app.at(PersonalDataActivity.class));
        assertEquals("http://docs.carmaker.example/_mobile.php", Code._SRV_WEBPAGE);
    }

    @Test
    public void withBothRefusedTheUrlIsClearedAndTheAppClosesWithTheError() throws Exception {
        Servers.stop();
        App app = App.start();

        // With both schemes refused, only the page name is left in the URL. The assertion needs
        // the change to happen within waitFor's wait.
        assertTrue(app.waitFor(() -> Code._SRV_WEBPAGE.equals("_mobile.php")));
        assertTrue(app.screen(), app.stack.isEmpty());
        // The first started activity supplies the string resource, because by now the stack is
        // empty.
        assertEquals(app.started.get(0).getString(R.string.MSG_REQUEST_ERROR), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void personalDataNeedsANameAndACountryThenSavesTheUserAndGoesOnToTheMenu() throws Exception {
        App app = App.launch();
        Button done = app.top().findViewById(R.id.btnDone);
        // Before a name and a country are given, Done must be both unclickable and grey.
        assertFalse(done.isClickable());
        assertEquals(app.top().getResources().getColor(R.color.grey), done.getCurrentTextColor());

        ((EditText) app.top().findViewById(R.id.txtName)).setText("Ada");
        app.click(R.id.btnCountry);
        assertTrue(app.at(SelectCountryActivity.class));
        ListView countries = app.top().findViewById(R.id.ac_listview);
        // The row is found by its text, so the test does not depend on where the United Kingdom
        // sits in the list. The same index serves as the row view, the position and the id.
        int uk = App.texts(countries).indexOf("United Kingdom");
        countries.performItemClick(App.rows(countries).get(uk), uk, uk);
        // Lets the country screen finish and hand its result back to the personal-data screen
        // before the checks below.
        app.settle();

        assertTrue(app.at(PersonalDataActivity.class));
        assertEquals("United Kingdom", ((Button) app.top().findViewById(R.id.btnCountry)).getText().toString());
        assertTrue(done.isClickable());
        assertEquals(app.top().getResources().getColor(R.color.black), done.getCurrentTextColor());
        // the United Kingdom defaults to miles; the user picks Km instead
        assertEquals(app.top().getResources().getColor(R.color.white), ((Button) app.top().findViewById(R.id.btnMi)).getCurrentTextColor());
        app.click(R.id.btnKm);

        app.click(R.id.btnDone);
        assertTrue(app.screen(), app.at(MenuActivity.class));

        // The user is read back after a restart, so these values must come from stored data and
        // not from memory. 155 is the id the app saves for the United Kingdom row picked above.
        App.restart();
        User user = User.Instance(app.top().getApplicationContext());
        assertEquals("Ada", user.Nome());
        assertEquals(155, user.CountryID());
        assertEquals("Km", user.DistanceUM());
    }

    @Test
    public void cancellingPersonalDataClosesTheApp() {
        App app = App.launch();
        app.click(R.id.btnCancel);
        // Cancel must leave no activity at all, not go back to another screen.
        assertTrue(app.stack.isEmpty());
    }
}
