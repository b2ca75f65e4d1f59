/*
 * Posts a notification showing the given message. Tapping it opens the splash activity with a
 * "tips" extra set to Y, and the notification then dismisses itself.
 */
package com.lorriza.apph.tips.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.lorriza.apph.R;
import com.lorriza.apph.SplashActivity;

public class NotificationManager {

    public static void sendNotification(Context context, String message) {

        Intent notificationIntent = new Intent(context, SplashActivity.class);
        // CLEAR_TOP closes activities above an existing splash instance in the task instead of
        // stacking a new one.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.putExtra("tips", "Y");

        // Request code and flags are both zero, so the same PendingIntent is reused for every
        // message.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.app_icon)
                        .setContentTitle("Maserati Service")
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(contentIntent);

        android.app.NotificationManager notificationManager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 0 means each new notification replaces the one still shown.
        notificationManager.notify(0, notificationBuilder.build());

    }
}
