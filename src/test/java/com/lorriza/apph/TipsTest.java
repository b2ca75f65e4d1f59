/*
 * Checks three paths into the tips. A launch carrying the tips extra should show the newest unread
 * tip once, and nothing when the notify host is down. An alarm set through
 * TweddleNotificationAlarmReceiver must survive restoreAlarms and post a notification that leads
 * back to SplashActivity with that extra. A token refresh must register the device with the
 * server, or, when offline, register once a connectivity broadcast says the network is back. The
 * static helpers wait on the screen stack, on Servers.log or on Protocol.devices, because the
 * app's requests finish asynchronously.
 */
package com.lorriza.apph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;

import com.lorriza.apph.tips.gcm.TweddleInstanceIDListenerService;
import com.lorriza.apph.tips.services.TweddleNotificationAlarmReceiver;
import com.lorriza.standin.Protocol;
import com.lorriza.standin.Servers;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;
import java.util.Map;

/** Tips, tip reminders and push registration. */
public class TipsTest extends AppTest {

    static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    static App fromNotification() {
        // The extra tips=Y is the same one the alarm's notification puts on its intent, so this
        // launch stands for a tap on that notification.
        return App.launch(new Intent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("tips", "Y"));
    }

    /** The tip the app shows, if any; then the app is closed from its menu. */
    static String tipAndClose(App app) {
        String tip = tipShown(app);
        assertTrue(app.at(MenuActivity.class));
        // Backing out of the menu closes the app, so the next launch in a test starts afresh.
        app.back();
        return tip;
    }

    static String tipShown(App app) {
        // This wait ends when the tip screen is reached or when Servers.log shows a tips request.
        // The second wait then gives the screen up to 1500 ms more to appear after that request.
        // If it still has not appeared, the method returns null.
        app.waitFor(() -> app.at(TipsDetailsActivity.class) || Servers.log.stream().anyMatch(l -> l.contains("command=tips")));
        app.waitFor(() -> app.at(TipsDetailsActivity.class), 1500);
        if (!app.at(TipsDetailsActivity.class)) return null;
        WebView web = app.top().findViewById(R.id.web_descri_tipsR);
        // This is the HTML the WebView last loaded with a base URL, read through its Robolectric
        // shadow.
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        app.back();
        return html;
    }

    @Test
    public void theMenuFromANotificationShowsTheNewestUnreadTipOnce() throws Exception {
        Fixtures.userWithCar(10, "Italy");
        assertTrue(tipAndClose(fromNotification()).contains("Long trips"));
        assertEquals(null, tipAndClose(App.launch()));              // not from a notification: no tip
        // The tip shown first is not shown again, so each later launch from a notification brings
        // up the next newest one.
        assertTrue(tipAndClose(fromNotification()).contains("Winter"));
        assertTrue(tipAndClose(fromNotification()).contains("Tyre pressure"));
        assertEquals(null, tipAndClose(fromNotification()));        // none unread
    }

    @Test
    public void withTheNotificationServerDownTheMenuJustOpens() throws Exception {
        Fixtures.userWithCar(10, "Italy");
        // Requests to this host fail, so the launch must fall through to the menu with no tip.
        Servers.downHosts.add("notify.carmaker.example");
        App app = fromNotification();
        assertEquals(null, tipShown(app));
        assertTrue(app.at(MenuActivity.class));
    }

    @Test
    public void anAlarmIsScheduledKeptAcrossRestoreAndPostsANotificationThatOpensTheTips() throws Exception {
        Calendar soon = Calendar.getInstance();
        soon.add(Calendar.HOUR, 2);
        Calendar past = Calendar.getInstance();
        past.add(Calendar.HOUR, -2);
        // One alarm lies two hours ahead and one two hours back. Only the future one is expected
        // to be kept, as the set of size 1 below shows.
        TweddleNotificationAlarmReceiver.setAlarm(ctx(), soon, "Your service is due");
        TweddleNotificationAlarmReceiver.setAlarm(ctx(), past, "Old news");

        AlarmManager alarms = (AlarmManager) ctx().getSystemService(Context.ALARM_SERVICE);
        // The alarm is picked by its trigger time, and get() throws if no alarm was scheduled at
        // that time.
        ScheduledAlarm alarm = shadowOf(alarms).getScheduledAlarms().stream()
                .filter(a -> a.getTriggerAtMs() == soon.getTimeInMillis()).findFirst().get();

        // restoreAlarms schedules again from the stored "tweddle_alarms" set, and the future alarm
        // must still be there afterwards.
        TweddleNotificationAlarmReceiver.restoreAlarms(ctx());
        assertTrue(shadowOf(alarms).getScheduledAlarms().stream().anyMatch(a -> a.getTriggerAtMs() == soon.getTimeInMillis()));
        assertEquals(1, ctx().getSharedPreferences("tweddle_alarms", 0).getStringSet("tweddle_alarms", null).size());

        // Sending the alarm's PendingIntent fires the receiver. Idling the main looper lets it run
        // and post the notification before it is read.
        alarm.operation.send();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) ctx().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Your service is due", shadowOf(posted).getContentText().toString());
        Intent opens = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("Y", opens.getStringExtra("tips"));
    }

    static void refreshToken() {
        // The intent carries the InstanceID action, which is what makes the service treat the
        // start as a token refresh.
        Robolectric.buildService(TweddleInstanceIDListenerService.class, new Intent("com.google.android.gms.iid.InstanceID"))
                .create().startCommand(0, 1);
    }

    static boolean registered(App app) {
        // A registration counts as seen as soon as Protocol.devices holds an entry.
        return app.waitFor(() -> !Protocol.devices.isEmpty());
    }

    @Test
    public void aTokenRefreshRegistersTheDeviceAndWhenOfflineOnceTheConnectionIsBack() throws Exception {
        App app = App.launch();
        refreshToken();
        assertTrue(registered(app));
        Map<String, String> device = Protocol.devices.get(0);
        // The token, the uid and the lang are checked as the server received them in the
        // registration request.
        assertTrue(device.get("token").length() > 10);
        assertEquals("3F2A9C0D5E7B1A46", device.get("uid").toUpperCase());
        assertEquals("en-US", device.get("lang"));

        Protocol.devices.clear();
        App.reset();
        ConnectivityManager cm = (ConnectivityManager) ctx().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, the refresh must not register within the 1500 ms wait below.
        shadowOf(cm).setActiveNetworkInfo(null);
        refreshToken();
        app.waitFor(() -> !Protocol.devices.isEmpty(), 1500);
        assertTrue(Protocol.devices.isEmpty());
        shadowOf(cm).setActiveNetworkInfo(network);
        // The old network is restored and the connectivity broadcast reports it as connected,
        // which should make the app send the registration it held back.
        ctx().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
        assertTrue(registered(app));
    }
}
