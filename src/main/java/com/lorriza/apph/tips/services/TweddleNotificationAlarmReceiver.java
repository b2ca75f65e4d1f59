/*
 * Schedules one-shot wake-up alarms that post a notification with a stored message, and records
 * them in shared preferences so they can be placed again later. Each alarm is stored as
 * "millis||message" in a single string set. setAlarm adds to that set and schedules, restoreAlarms
 * schedules future entries again and drops past ones, and onReceive posts the notification when an
 * alarm fires. Fired entries stay in the set until a later restoreAlarms finds them in the past.
 */
package com.lorriza.apph.tips.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import com.lorriza.apph.tips.notification.NotificationManager;

public class TweddleNotificationAlarmReceiver extends BroadcastReceiver {

    /**
     * Used both as the preferences file name and as the key of the string set inside it.
     */
    private static String ALARMS_PREFS_KEY = "tweddle_alarms";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager.sendNotification(context, intent.getStringExtra("message"));
    }


    private static void placeAlarm(Context context, long time, String message) {

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent i = new Intent(context, TweddleNotificationAlarmReceiver.class);
        i.putExtra("message", message);
        // The request code is the millisecond time cast to int, which keeps its low 32 bits; it
        // keeps alarms at different times as separate PendingIntents.
        alarmManager.set(AlarmManager.RTC_WAKEUP, time, PendingIntent.getBroadcast(context, (int) time, i, 0));

    }

    /**
     *
     * @param context
     * @param time When to trigger the alarm
     * @param message
     */
    public static void setAlarm(Context context, Calendar time, String message) {

        long epochTimeUntilAlarm = time.getTimeInMillis();

        String alarmKey = String.format("%d||%s", epochTimeUntilAlarm, message);

        SharedPreferences prefs = context.getSharedPreferences(ALARMS_PREFS_KEY, Context.MODE_PRIVATE);
        // Copied because the set returned by getStringSet must not be modified in place.
        Set<String> tweddleAlarms = new HashSet<String>(prefs.getStringSet(ALARMS_PREFS_KEY, new HashSet<String>()));

        if (tweddleAlarms.contains(alarmKey)) {
            //The alarm already exists. Don't do anything
            return;
        } else {
            tweddleAlarms.add(alarmKey);

            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putStringSet(ALARMS_PREFS_KEY, tweddleAlarms).apply();
        }

        placeAlarm(context, epochTimeUntilAlarm, message);
    }

    public static void restoreAlarms(Context context) {

        SharedPreferences prefs = context.getSharedPreferences(ALARMS_PREFS_KEY, Context.MODE_PRIVATE);
        Set<String> removingAlarmKeys = new HashSet<>();
        Set<String> tweddleAlarms = new HashSet<String>(prefs.getStringSet(ALARMS_PREFS_KEY, new HashSet<String>()));

        for (String key : tweddleAlarms) {
            // Quoting makes the pipes literal. For example, "5000||Hi" splits into 5000 and Hi,
            // and a message containing || keeps only the text before its own pipes.
            String[] alarmParts = key.split(Pattern.quote("||"));

            if (alarmParts.length >= 2) {
                // A first part that is not a number throws NumberFormatException out of this
                // method.
                Long epochTimeUntilAlarm = Long.valueOf(alarmParts[0]);

                Date now = new Date();

                if (epochTimeUntilAlarm < now.getTime()) {
                    //Mark for deletion
                    removingAlarmKeys.add(key);
                    continue;
                }

                String message = alarmParts[1];
                placeAlarm(context, epochTimeUntilAlarm, message);

            }
        }

        for (String removingKey : removingAlarmKeys) {
            tweddleAlarms.remove(removingKey);
        }
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putStringSet(ALARMS_PREFS_KEY, tweddleAlarms).apply();
    }
}
