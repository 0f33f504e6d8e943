/*
 * Posts a reminder notification built from two string resources each time this receiver gets a
 * broadcast. onReceive wraps an intent for MainActivity in a PendingIntent through
 * TaskStackBuilder and posts it under id 111. On Android 8 and later the notification comes from
 * setNotificationCompatBuilder, which first makes sure the notification channel exists; below that
 * it comes from a builder with no channel.
 */
package com.jalnotia.learnenglish.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.jalnotia.learnenglish.MainActivity;
import com.jalnotia.learnenglish.R;

public class AlarmLearnDailyReceiver extends BroadcastReceiver {
    /**
     * Posting again with the same id replaces a reminder that is still shown instead of adding a
     * second one.
     */
    final int NOTIFY_ID = 111;
    /**
     * Filled lazily by setNotificationCompatBuilder and kept for later calls on this instance;
     * onReceive looks up its own manager instead.
     */
    private NotificationManager notifManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        String titleMessages = context.getString(R.string.alarm_daily_title);
        String message = context.getString(R.string.alarm_learn_daily);
        Intent restoreIntent = new Intent(context, MainActivity.class);
        // With CLEAR_TOP, if MainActivity is already in the task, the activities above it are
        // closed rather than a new copy being stacked.
        restoreIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(restoreIntent);

        PendingIntent contentIntent = null;
        // From Android 12 a PendingIntent has to state its mutability, so FLAG_IMMUTABLE is used
        // there; older releases get FLAG_UPDATE_CURRENT for request code 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            contentIntent = stackBuilder.getPendingIntent(
                    0,
                    PendingIntent.FLAG_IMMUTABLE);
        } else {
            contentIntent = stackBuilder.getPendingIntent(
                    0,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // setNotificationCompatBuilder returns null below Android 8, so it may only be used on
        // this branch; the else branch builds its notification without a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification notification = setNotificationCompatBuilder(context, titleMessages, message, contentIntent).build();
            notificationManager.notify(NOTIFY_ID, notification);

        } else {
            NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(titleMessages)
                    .setContentText(message);
            mNotifyBuilder.setContentIntent(contentIntent);
            Notification noti = mNotifyBuilder.build();
            // Assigning flags replaces whatever the builder set: AUTO_CANCEL clears the
            // notification on tap, and INSISTENT keeps repeating its sound until the user
            // responds.
            noti.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT;
            notificationManager.notify(NOTIFY_ID, noti);
        }
    }

    /**
     * Looks the channel up by id first, so it is created once and reused. Once the channel exists
     * on the device, later changes here to its importance or vibration pattern do not apply to it.
     * Returns null when the SDK is below 8.
     */
    private NotificationCompat.Builder setNotificationCompatBuilder(Context context, String titleMessages, String message, PendingIntent contentIntent) {
        NotificationCompat.Builder builder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notifManager == null) {
                notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            }
            NotificationChannel channel = notifManager.getNotificationChannel("my_package_channel_1");
            if (channel == null) {
                channel = new NotificationChannel("my_package_channel_1", "my_package_channel", NotificationManager.IMPORTANCE_HIGH);
                channel.setDescription("my_package_first_channel");
                // Configure the notification channel.
                channel.enableVibration(true);
                channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                notifManager.createNotificationChannel(channel);
            }
            builder = new NotificationCompat.Builder(context, "my_package_channel_1");
            builder.setContentTitle(titleMessages)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentText(message)
                    .setDefaults(Notification.DEFAULT_ALL) // must requires VIBRATE permission
                    .setAutoCancel(true)
                    .setContentIntent(contentIntent).setTicker(message);
        }
        return builder;
    }
}
