/*
 * Turns a random entry from BookMarkDB's remind list into a notification each time this receiver
 * gets a broadcast. The entry's title is the notification title; its text is the title again when
 * UtilLanguage reports English, and the translation otherwise. Tapping opens MainActivity with the
 * chosen list index in EXTRA_PHRASE_ENTRY_POS. Channel setup matches the daily reminder receiver
 * and uses the same channel id, so on Android 8 and later both share one channel's settings.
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
import com.jalnotia.learnenglish.database.BookMarkDB;
import com.jalnotia.learnenglish.entry.PhraseEntry;

import eaglecs.lib.common.UtilLanguage;
import eaglecs.lib.common.UtilRandom;

import java.util.ArrayList;

public class AlarmReceiver extends BroadcastReceiver {
    /**
     * Reloaded from the database on every broadcast, so the picked index refers to this list as it
     * was at that moment.
     */
    ArrayList<PhraseEntry> entries;
    final int NOTIFY_ID = 111;
    /**
     * Index of the previous pick on this instance, starting at -1, and passed back to
     * UtilRandom.getRandomIndex as its first argument.
     */
    int pos = -1;
    private NotificationManager notifManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        BookMarkDB bookMarkDB = new BookMarkDB(context);
        entries = bookMarkDB.getAllRemindEntry();
        // With no remind entries, nothing is posted.
        if (entries == null || entries.size() == 0)
            return;

        // The bounds are inclusive indices into entries; with 5 entries the range is 0 to 4.
        pos = UtilRandom.getRandomIndex(pos, 0, entries.size() - 1);
        //local push
        String titleMessages = entries.get(pos).getTitle();
        String message;
        if (UtilLanguage.isEnglish(context)) {
            message = entries.get(pos).getTitle();
        } else {
            message = entries.get(pos).getTranslate();
        }
        Intent restoreIntent = new Intent(context, MainActivity.class);
        restoreIntent.putExtra("EXTRA_PHRASE_ENTRY_POS", pos);
        restoreIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(restoreIntent);

        PendingIntent contentIntent = null;
        // The PendingIntent for request code 0 is matched without looking at extras, so
        // FLAG_UPDATE_CURRENT is what replaces the previous EXTRA_PHRASE_ENTRY_POS with this pick.
        // Android 12 and later also need an explicit mutability flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            contentIntent = stackBuilder.getPendingIntent(
                    0,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
            );
        } else {
            contentIntent = stackBuilder.getPendingIntent(
                    0,
                    PendingIntent.FLAG_UPDATE_CURRENT
            );
        }

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification notification = setNotificationCompatBuilder(context,
                    titleMessages, message, contentIntent).build();
            notificationManager.notify(NOTIFY_ID, notification);

        } else {
            NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(
                    context).setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(titleMessages).setContentText(message);
            mNotifyBuilder.setContentIntent(contentIntent);
            Notification noti = mNotifyBuilder.build();
            noti.flags = Notification.FLAG_AUTO_CANCEL
                    | Notification.FLAG_INSISTENT;
            // Below Android 8 this posts under 602 rather than NOTIFY_ID, so it does not replace a
            // notification posted with 111.
            notificationManager.notify(602, noti);
        }


    }

    /**
     * Same lookup-or-create of the channel as in the daily receiver; returns null below Android 8,
     * which is why onReceive only calls it on the newer branch.
     */
    private NotificationCompat.Builder setNotificationCompatBuilder(
            Context context, String titleMessages, String message,
            PendingIntent contentIntent) {
        NotificationCompat.Builder builder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notifManager == null) {
                notifManager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
            }
            NotificationChannel channel = notifManager
                    .getNotificationChannel("my_package_channel_1");
            if (channel == null) {
                channel = new NotificationChannel("my_package_channel_1",
                        "my_package_channel", NotificationManager.IMPORTANCE_HIGH);
                channel.setDescription("my_package_first_channel");
                // Configure the notification channel.
                channel.enableVibration(true);
                channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500,
                        400, 300, 200, 400});
                notifManager.createNotificationChannel(channel);
            }
            builder = new NotificationCompat.Builder(context,
                    "my_package_channel_1");
            builder.setContentTitle(titleMessages)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentText(message)
                    .setDefaults(
                            Notification.DEFAULT_ALL) // must requires VIBRATE
                    // permission
                    .setAutoCancel(true).setContentIntent(contentIntent)
                    .setTicker(message);
        }
        return builder;
    }
}
