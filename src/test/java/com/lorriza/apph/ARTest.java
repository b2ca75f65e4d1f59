/*
 * Tests the AR flow through the App harness. withArContent gives a user with a car and a
 * downloaded Italian manual, goes back to the menu and waits until CheckARDBUpdates has set
 * arFolder. The tests then drive the intro page, ARContentActivity's answers to the ids that the
 * AR app sends back, and the check started by id 0. page returns the HTML a WebView was last given
 * through loadDataWithBaseURL.
 */
package com.lorriza.apph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.lorriza.apph.entities.Code;
import com.lorriza.standin.Servers;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Augmented reality. */
public class ARTest extends AppTest {

    /** A car whose owner's manual is downloaded in Italian; the menu has fetched the AR content. */
    static App withArContent() throws Exception {
        App app = Fixtures.userWithCar(10, "Italy");
        PubsTest.download(app, "Owner's manual", "Italiano");
        // Back from the publications returns to the menu; the wait lets the menu's background AR
        // task finish.
        app.back();
        assertTrue(app.waitFor(() -> "ARDB_20170115".equals(MenuActivity.arFolder)));
        return app;
    }

    static String page(App app) {
        WebView web = app.top().findViewById(R.id.webViewAr);
        // Null until a page has been loaded, so waits can poll it.
        return shadowOf(web).getLastLoadDataWithBaseURL() == null ? null : shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    /** The AR app's part: it comes back with a point of interest's id. */
    static App fromArApp(String poi) {
        return App.open(ARContentActivity.class, new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, poi));
    }

    @Test
    public void theMenuFetchesTheContentOnceAndTheTutorialStartsTheArApp() throws Exception {
        App app = withArContent();
        assertTrue(new File(Code._APP_FOLDERDB + "imas_ardb.sqlite").exists());
        // A second launch finds the folder already there, so the server log still shows only one
        // request whose path contains /ardb/.
        App.launch();
        assertEquals(1, Servers.log.stream().filter(l -> l.contains("/ardb/")).count());

        app.click(R.id.btnAR);
        assertTrue(app.at(ARIntroActivity.class));
        assertTrue(app.waitFor(() -> page(app).contains("Scopri la tua auto")));  // the manual's language
        // A U+FFFD character in the page would mean the text was decoded with the wrong charset.
        assertFalse(page(app).contains("\uFFFD"));
        WebView web = app.top().findViewById(R.id.webViewAr);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);      // no AR app yet
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "ardiscover://");
        app.settle();
        assertTrue(app.at(ARIntroActivity.class));
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);     // it is there
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "ardiscover://");
        app.settle();
        // The AR app is another package, so its intent ends up in app.external rather than on the
        // stack.
        Intent ar = app.external.get(app.external.size() - 1);
        assertEquals("com.lorriza.ardiscoverh", ar.getComponent().getPackageName());
        assertEquals("ARContentActivity", ar.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aPointOfInterestShowsItsTopicInThePublicationsLanguage() throws Exception {
        withArContent();
        App ar = fromArApp("10");
        ar.waitFor(() -> page(ar) != null);
        assertTrue(page(ar).contains("Pulsante di avviamento"));
        assertFalse(page(ar).contains("\uFFFD"));

        // Id -1 opens the intro tutorial instead of a topic.
        App tutorial = fromArApp("-1");
        assertTrue(tutorial.waitFor(() -> tutorial.at(ARIntroActivity.class)));

        // Id 30 has no topic for this car: no page loads within 1.5 seconds and the screen stays
        // open.
        App notForThisCar = fromArApp("30");
        notForThisCar.waitFor(() -> page(notForThisCar) != null, 1500);
        assertNull(page(notForThisCar));
        assertTrue(notForThisCar.at(ARContentActivity.class));

        // With the servers down, the language comes from the device, which here gives the English
        // text.
        Servers.stop();                                                 // no answer: the device's language
        App offline = fromArApp("10");
        assertTrue(offline.waitFor(() -> page(offline) != null));
        assertTrue(page(offline).contains("Start button"));
    }

    @Test
    public void pointZeroRunsTheUpdateCheck() throws Exception {
        withArContent();
        // Clearing arFolder shows that only the check started by id 0 can set it again.
        MenuActivity.arFolder = "";
        App ar = fromArApp("0");
        assertTrue(ar.waitFor(() -> "ARDB_20170115".equals(MenuActivity.arFolder)));
    }
}
