/*
 * Tests the publication flow against the servers in Servers and Protocol. Choosing a type and a
 * language downloads its archive into the app's folders, after which the type's row shows an arrow
 * and opens the reader. The helpers find rows by text, tap them the way each row is wired, and
 * read the HTML last loaded into a WebView. Servers.log, Servers.millisPerKilobyte and
 * Protocol.newVersions are shared static state that some tests read or set.
 */
package com.lorriza.apph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorriza.apph.entities.Cars;
import com.lorriza.apph.entities.Code;
import com.lorriza.standin.Protocol;
import com.lorriza.standin.Servers;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** Publications, reading and searching. */
public class PubsTest extends AppTest {

    /**
     * Every list screen here uses R.id.ac_listview, so this returns the list of whichever screen
     * is on top, or null if it has none.
     */
    static ListView list(App app) {
        return app.top().findViewById(R.id.ac_listview);
    }

    /** Waits for the list of the top screen, then taps the row that shows the text. */
    static View row(App app, String text) {
        // The condition re-reads the top screen each time, so it also waits out a screen that is
        // still opening or reloading.
        app.waitFor(() -> list(app) != null && list(app).getAdapter() != null && App.texts(list(app)).contains(text));
        ListView list = list(app);
        List<View> rows = App.rows(list);
        for (int i = 0; i < rows.size(); i++)
            if (App.texts(rows.get(i)).contains(text)) return rows.get(i);
        // The failure lists the texts that were present.
        throw new AssertionError(text + " not in " + App.texts(list));
    }

    static void tapRow(App app, String text) {
        View row = row(app, text);
        View item = row.findViewById(R.id.list_item);
        // Rows with their own list_item click listener are tapped there; the others go through the
        // list's item click.
        if (item != null && item.hasOnClickListeners()) item.performClick();
        else {
            // The position passed is the text's index among the list's texts, with 0 as the id.
            list(app).performItemClick(row, App.texts(list(app)).indexOf(text), 0);
        }
        app.settle();
    }

    /** From the menu: the publications, then the type and the language; waits for the download. */
    static void download(App app, String type, String lang) {
        app.click(R.id.btnPubs);
        tapRow(app, type);
        tapRow(app, lang);
        // The download is done when the publications list is back and the type's row shows its
        // arrow.
        app.waitFor(() -> app.at(PubblicationsActivity.class) && list(app).getAdapter() != null
                && row(app, type).findViewById(R.id.list_arrow).getVisibility() == View.VISIBLE);
    }

    static String page(App app) {
        WebView web = app.top().findViewById(R.id.webView);
        // Returns the data of the last loadDataWithBaseURL call, which is the HTML the page screen
        // rendered.
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void aPublicationIsListedDownloadedWithProgressAndOpened() throws Exception {
        App app = Fixtures.userWithCar(10, "Italy");
        app.click(R.id.btnPubs);
        assertTrue(app.at(PubblicationsActivity.class));
        tapRow(app, "Owner's manual");
        assertTrue(app.at(LanguageActivity.class));
        tapRow(app, "English");
        // app.started keeps every activity that was started, so DownloadActivity can be found even
        // after it closes.
        assertTrue(app.waitFor(() -> app.at(PubblicationsActivity.class) && app.started.stream().anyMatch(a -> a instanceof DownloadActivity)));
        Activity download = app.started.stream().filter(a -> a instanceof DownloadActivity).findFirst().get();
        // The progress text ends with a kilobyte unit.
        assertTrue(((TextView) download.findViewById(R.id.txtProgress)).getText().toString().endsWith(" KB"));

        // The archive unpacks into a folder named from the code and version date, next to a sqlite
        // database for the same code.
        assertTrue(new File(Code._APP_FOLDERPUBS + "PUB_LUM110EN_20160101/p11.html").exists());
        assertTrue(new File(Code._APP_FOLDERDB + "imas_LUM110EN.sqlite").exists());
        tapRow(app, "Owner's manual");
        assertTrue(app.at(ParagraphActivity.class));
        assertTrue(App.texts(list(app)).contains("Driving"));
    }

    @Test
    public void readingFollowsTheTreeTheLinksAndTheShortcuts() throws Exception {
        App app = Fixtures.userWithCar(10, "Italy");
        download(app, "Owner's manual", "English");
        tapRow(app, "Owner's manual");
        ParagraphActivity root = app.top();
        assertFalse(root.findViewById(R.id.btnIndex).isClickable());    // already at its index
        assertFalse(root.findViewById(R.id.btnMTC).isClickable());      // no quick guide downloaded

        tapRow(app, "Getting to know your car");
        assertTrue(App.texts(list(app)).containsAll(List.of("Dashboard", "Doors and keys")));
        tapRow(app, "Doors and keys");
        assertTrue(app.at(WebPageActivity.class));
        assertTrue(page(app).contains("opens with the key"));
        WebPageActivity doors = app.top();

        WebView web = doors.findViewById(R.id.webView);
        // A par_click link is handled by the screen itself (it returns true) and loads the
        // paragraph named after the question mark.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///x/par_click?GUID-LUM-31"));
        app.settle();
        assertTrue(page(app).contains("Oil: 7 litres"));
        app.click(R.id.btnBack);
        // Back returns to the same page activity, not a new one.
        assertTrue(app.top() == doors);

        app.click(R.id.btnDashboard);                                  // from the page below, not the closed one
        assertTrue(page(app).contains("The dashboard shows"));
        // The shortcut button of the page being shown is not clickable.
        assertFalse(app.top().findViewById(R.id.btnDashboard).isClickable());
        app.click(R.id.btnDrive);
        assertTrue(page(app).contains("start button"));
        assertEquals(View.VISIBLE, app.top().findViewById(R.id.btnNavi).getVisibility());
        app.click(R.id.btnTechspecs);
        assertTrue(app.at(ParagraphActivity.class));
        assertTrue(App.texts(list(app)).contains("Engine data"));

        app.click(R.id.btnIndex);                                      // 101 goes up to the index
        // root is the first ParagraphActivity, so the index returns to that same instance.
        assertTrue(app.top() == root);
        tapRow(app, "Driving");
        app.click(R.id.btnHome);                                       // home goes up to the menu
        assertTrue(app.screen(), app.at(MenuActivity.class));
    }

    @Test
    public void theQuickGuideOpensFromTheManualsShortcut() throws Exception {
        App app = Fixtures.userWithCar(10, "Italy");
        download(app, "Owner's manual", "English");
        tapRow(app, "Quick guide");
        // The quick guide is fetched in Italian, a different language from the manual.
        tapRow(app, "Italiano");
        app.waitFor(() -> row(app, "Quick guide").findViewById(R.id.list_arrow).getVisibility() == View.VISIBLE);
        tapRow(app, "Owner's manual");
        // Once a quick guide is stored, the manual's btnMTC becomes clickable.
        assertTrue(app.top().findViewById(R.id.btnMTC).isClickable());
        app.click(R.id.btnMTC);
        assertTrue(App.texts(list(app)).contains("Prima di partire"));
    }

    @Test
    public void searchingListsTermsTheirTopicsAndOpensAPage() throws Exception {
        App app = Fixtures.userWithCar(10, "Italy");
        download(app, "Owner's manual", "English");
        tapRow(app, "Owner's manual");
        app.click(R.id.btnSearch);
        assertTrue(app.at(SearchPageActivity.class));
        ((EditText) app.top().findViewById(R.id.txt_search)).setText("oil");
        // Typing alone filters the terms; no button is pressed.
        assertEquals(List.of("Engine oil"), App.texts(list(app)));
        tapRow(app, "Engine oil");
        assertTrue(app.at(TopicsActivity.class));
        tapRow(app, "Engine data");
        assertTrue(page(app).contains("Oil: 7 litres"));
    }

    @Test
    public void aSecondCarOfTheModelReadsTheDownloadedPublication() throws Exception {
        App app = Fixtures.userWithCar(10, "Italy");
        download(app, "Owner's manual", "English");
        // A second car of the same model is stored and selected, then the app starts again.
        Fixtures.car("Sedan", "ZAMS1600000000002", 10, "Italy");
        app = App.launch();
        // Counts the /pub/ requests so far; the second download must add none, because the stored
        // publication is reused.
        long before = Servers.log.stream().filter(l -> l.contains("/pub/")).count();
        download(app, "Owner's manual", "English");
        assertEquals(0, Servers.log.stream().filter(l -> l.contains("/pub/")).count() - before);
        tapRow(app, "Owner's manual");
        tapRow(app, "Driving");
        tapRow(app, "Starting the engine");
        assertTrue(page(app).contains("start button"));
    }

    @Test
    public void deletingAsksThenRemovesTheFilesAndTheRowOffersTheDownloadAgain() throws Exception {
        App app = Fixtures.userWithCar(10, "Italy");
        download(app, "Owner's manual", "English");
        app.click(R.id.btnDelete);
        // btnDelete puts each row into delete mode, so the row's list_delete can be tapped.
        row(app, "Owner's manual").findViewById(R.id.list_delete).performClick();
        app.settle();
        CarsTest.popup().getContentView().findViewById(R.id.btnYes).performClick();
        app.settle();
        // Waits for the list to reload after the files are removed.
        app.waitFor(() -> list(app).getAdapter() != null && App.texts(list(app)).contains("Owner's manual"));
        assertEquals(View.VISIBLE, row(app, "Owner's manual").findViewById(R.id.list_download).getVisibility());
        assertFalse(new File(Code._APP_FOLDERPUBS + "PUB_LUM110EN_20160101").exists());
    }

    @Test
    public void aNewerVersionOnTheServerMakesThePublicationObsoleteAndIsDownloaded() throws Exception {
        App app = Fixtures.userWithCar(10, "Italy");
        download(app, "Owner's manual", "English");
        // The server now reports a newer version of LUM110EN; relaunching lets the app compare it
        // with the stored one.
        Protocol.newVersions.put("LUM110EN", "20170101");
        app = App.launch();
        // menu holds the App for the lambdas, because app is reassigned and so can't be captured.
        App menu = app;
        app.click(R.id.btnPubs);
        menu.waitFor(() -> row(menu, "Owner's manual").findViewById(R.id.img_Update).getVisibility() == View.VISIBLE);
        row(app, "Owner's manual").findViewById(R.id.list_download).performClick();
        app.settle();
        menu.waitFor(() -> menu.at(PubblicationsActivity.class)
                && new File(Code._APP_FOLDERPUBS + "PUB_LUM110EN_20170101/p11.html").exists()
                && row(menu, "Owner's manual").findViewById(R.id.img_Update).getVisibility() != View.VISIBLE);
        // The update mark ends INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, row(app, "Owner's manual").findViewById(R.id.img_Update).getVisibility());
    }

    @Test
    public void cancellingADownloadAsksThenLeavesThePublicationNotDownloaded() throws Exception {
        App app = Fixtures.userWithCar(10, "Italy");
        // 200 ms per kilobyte slows the download enough for the cancel button to be reached while
        // it runs.
        Servers.millisPerKilobyte = 200;
        app.click(R.id.btnPubs);
        tapRow(app, "Owner's manual");
        tapRow(app, "English");
        assertTrue(app.waitFor(() -> app.at(DownloadActivity.class)));
        app.click(R.id.btnAbortInsert);
        assertEquals(CarsTest.text(R.string.MSG_DOWNLOAD_CANCEL), CarsTest.popupText(R.id.txtTitle));
        CarsTest.popup().getContentView().findViewById(R.id.btnYes).performClick();
        app.waitFor(() -> app.at(PubblicationsActivity.class) && list(app).getAdapter() != null);
        assertEquals(View.VISIBLE, row(app, "Owner's manual").findViewById(R.id.list_download).getVisibility());
        assertFalse(new File(Code._APP_FOLDERPUBS + "PUB_LUM110EN_20160101").exists());
    }

    @Test
    public void anArchiveThatCantBeFetchedAndTheServerDownShowTheirMessages() throws Exception {
        App app = Fixtures.userWithCar(10, "Italy");
        app.click(R.id.btnPubs);
        tapRow(app, "Owner's manual");
        // The French archive can't be fetched, which brings the can't-find-remote-file toast.
        tapRow(app, "Français");
        app.waitFor(() -> app.at(PubblicationsActivity.class));
        assertEquals(CarsTest.text(R.string.MSG_CANT_FIND_REMOTE_FILE), ShadowToast.getTextOfLatestToast());

        tapRow(app, "Owner's manual");
        // Stopping the servers before going back makes the next list request fail with the
        // request-error toast.
        Servers.stop();
        app.back();
        tapRow(app, "Owner's manual");
        app.waitFor(() -> ShadowToast.getTextOfLatestToast().equals(CarsTest.text(R.string.MSG_REQUEST_ERROR)));
        assertEquals(CarsTest.text(R.string.MSG_REQUEST_ERROR), ShadowToast.getTextOfLatestToast());
    }
}
