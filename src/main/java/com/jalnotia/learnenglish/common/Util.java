/*
 * Gathers static helpers shared across the app: finding drawables and the bundled database files
 * on storage, a character-shift string cipher, scheduling two repeating broadcasts through
 * AlarmManager, color and screen-width math, and opening translation screens or a sister app. The
 * methods keep no state, and each reads what it needs from the Context or Activity it is given.
 * The four database file names appear in both getDatabasePath and getDatabaseName and must match
 * what homeCopyDB writes, so a rename has to touch every place. Both translate overloads check
 * connectivity first and show a toast instead of opening a screen when offline.
 */
package com.jalnotia.learnenglish.common;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.jalnotia.learnenglish.R;
import com.jalnotia.learnenglish.entry.PhraseEntry;
import com.jalnotia.learnenglish.receiver.AlarmLearnDailyReceiver;
import com.jalnotia.learnenglish.receiver.AlarmReceiver;
import com.jalnotia.learnenglish.translate.DictionaryActivity;
import com.jalnotia.learnenglish.translate.PlusTranslateActivity;

import eaglecs.lib.common.UtilMyToast;
import eaglecs.lib.common.UtilStorage;
import eaglecs.lib.controler.ReferenceControl;

import java.io.File;

public class Util {

    /**
     * Looks the name up among this package's drawable resources; the platform returns 0 when no
     * drawable has that name, so callers must check for 0 before using the id.
     */
    public static int getImageId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /**
     * Blocks the calling thread. An interrupt ends the wait early and is only printed, so the
     * caller cannot tell that the sleep was cut short.
     */
    public static void sleep(int milis) {
        try {
            Thread.sleep(milis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks a storage folder with at least 5242880 bytes (5 MB) free, then maps the key to one of
     * four database files under its data subfolder. Returns null when no folder qualifies, when
     * the key is unknown, or when the file is not there yet, so callers must treat null as not
     * ready.
     */
    public static String getDatabasePath(Context context, int key) {
        File sdcard = UtilStorage.getStorageDirByMinFreeSpace(context, "jalnotia.learnenglish",
                5242880L, true);
        if (sdcard == null) {
            return null;
        }

        File file = null;
        switch (key) {
            case Def.TYPE_SDCARD_DB:
                file = new File(sdcard, "data" + File.separator + "learnenglishdaily_v6.db");
                break;
            case Def.TYPE_SDCARD_DB_1000PHRASE:
                file = new File(sdcard, "data" + File.separator + "database_1000phrase_v5.db");
                break;

            case Def.TYPE_SDCARD_DB_COMMON_VOCAB:
                file = new File(sdcard, "data" + File.separator + "englishwords_v5.db");
                break;

            case Def.TYPE_SDCARD_DB_BASIC_VOCAB:
                file = new File(sdcard, "data" + File.separator + "learn_play_english_v4.db");
                break;

            default:
                return null;
        }
        if (!file.exists()) {
            return null;
        }
        return file.getAbsolutePath();
    }

    /**
     * Turns each space into code 64, then shifts every character up by passCode % 10 + 49, so the
     * result holds no spaces. For passCode 7 the offset is 56, so 'a' (97) becomes 153. A negative
     * passCode gives a smaller offset, down to 40. pass must not be null.
     */
    public static String encryption_(String pass, int passCode) {
        passCode = passCode % 10 + 49;
        char cArray[] = pass.toCharArray();
        String ss = "";
        for (char ch : cArray) {
            if (ch == 32) {
                ch = 64;
            }
            ss += Character.toString((char) (ch + passCode));
        }
        return ss;
    }

    /**
     * Undoes encryption_ by subtracting the same offset and mapping 64 back to a space, so the
     * passCode must match the one used to encode. Null or empty input returns an empty string
     * instead of failing.
     */
    public static String decryption(String pass, int passCode) {
        passCode = passCode % 10 + 49;
        String ss = "";
        if (pass != null && !pass.equals("")) {
            char cArray[] = pass.toCharArray();
            for (char ch : cArray) {
                int n = ch - passCode;
                if (n == 64) {
                    n = 32;
                }
                ss += Character.toString((char) n);
            }
        }
        return ss;
    }

    /**
     * Schedules AlarmLearnDailyReceiver to fire every period days, the first time one full period
     * from now. Each call builds an equal PendingIntent from the same intent and request code 0,
     * so cancel drops any earlier schedule first and repeated calls never stack.
     */
    public static void setAlarmLearndaily(Context context, int period) {
        Intent alarmIntent = new Intent(context, AlarmLearnDailyReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent,
                PendingIntent.FLAG_IMMUTABLE);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        manager.cancel(pendingIntent);
        long firstTime = System.currentTimeMillis();
        // 24L forces long arithmetic: period 1 gives 86,400,000 ms, and a large period would
        // overflow an int here.
        long time = period * 24L * 60 * 60 * 1000;
        firstTime += time;
        manager.setRepeating(AlarmManager.RTC_WAKEUP, firstTime, time, pendingIntent);
    }

    /**
     * Follows the same cancel-then-repeat pattern as setAlarmLearndaily, but for AlarmReceiver,
     * with the interval taken from the saved reminder setting counted in half-hours.
     */
    public static void setAlarmLearnWordFav(Context context) {
        Intent alarmIntent = new Intent(context, AlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent,
                PendingIntent.FLAG_IMMUTABLE);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        manager.cancel(pendingIntent);
        int hour = ReferenceControl.getIntervalHaftHourReminder(context);
        long firstTime = System.currentTimeMillis();
        // A setting of 2 gives 2 × 30 × 60 × 1000 = 3,600,000 ms, one hour between reminders.
        long time = hour * 30L * 60 * 1000;
        firstTime += time;
        manager.setRepeating(AlarmManager.RTC_WAKEUP, firstTime, time, pendingIntent);
    }

    /**
     * alpha is a percentage from 0 to 100, scaled to the 0 to 255 alpha byte; 50 gives 127 after
     * integer division. The RGB bits of color are kept and any alpha it had is replaced. Values
     * outside 0 to 100 do not fit the byte.
     */
    public static int getAlphaColor(int color, int alpha) {
        int a = alpha * 255 / 100;
        int r = color & 0x00FFFFFF;
        return r | a << 24;
    }

    /**
     * Joins the two texts with a pipe; for example "hello" and "chao" give "hello|chao".
     */
    public static String getPrimaryKey(String eng, String vi) {
        return eng + "|" + vi;
    }

    /**
     * percent is a fraction of the display width, not a whole percent: 0.9 on a 1080-pixel-wide
     * screen gives 972, and the cast truncates any remainder.
     */
    public static int getSreenWidth(Context context, double percent) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return (int) (dm.widthPixels * percent);
    }

    /**
     * Opens DictionaryActivity for free text, passing module as the source language code and the
     * device language as the target.
     */
    public static void translate(Activity activity, String source, String module) {
        if (!eaglecs.lib.common.UtilFunction.isOnline(activity)) {
            UtilMyToast.showMyMessage(activity, activity.getString(R.string.no_internet_connect_translate));
            return;
        }
        Intent intent = new Intent(activity, DictionaryActivity.class);
        intent.putExtra("EXTRA_WORD_TRANSLATE", source);
        intent.putExtra("EXTRA_FROM_TRANSLATE", module);
        intent.putExtra("EXTRA_TO_TRANSLATE", eaglecs.lib.common.UtilLanguage.getLanguageCode(activity));
        activity.startActivity(intent);
        activity.overridePendingTransition(R.animator.zoom_enter, R.animator.zoom_exit);
    }

    /**
     * Works like the free-text version but for a stored phrase: it also passes the entry itself,
     * uses its title as the text, and fixes the source language to English.
     */
    public static void translate(Activity activity, PhraseEntry phraseEntry) {
        if (!eaglecs.lib.common.UtilFunction.isOnline(activity)) {
            UtilMyToast.showMyMessage(activity, activity.getString(R.string.no_internet_connect_translate));
            return;
        }
        Intent intent = new Intent(activity, DictionaryActivity.class);
        intent.putExtra("EXTRA_PHRASE_ENTRY", phraseEntry);
        intent.putExtra("EXTRA_WORD_TRANSLATE", phraseEntry.getTitle());
        intent.putExtra("EXTRA_FROM_TRANSLATE", "en");
        intent.putExtra("EXTRA_TO_TRANSLATE", eaglecs.lib.common.UtilLanguage.getLanguageCode(activity));
        activity.startActivity(intent);
        activity.overridePendingTransition(R.animator.zoom_enter, R.animator.zoom_exit);
    }

    /**
     * Strips ? . , ! and parentheses, trimming after each step so inner spaces stay: "Hello,
     * world!" becomes "Hello world". Unlike translate, it opens PlusTranslateActivity without a
     * connectivity check. source must not be null.
     */
    public static void startPlusTranslate(Activity activity, String source) {
        String phrase = source.trim();
        phrase = phrase.replace("?", "").trim();
        phrase = phrase.replace(".", "").trim();
        phrase = phrase.replace(",", "").trim();
        phrase = phrase.replace("!", "").trim();
        phrase = phrase.replace("(", "").replace(")", "").trim();

        Intent intent = new Intent(activity, PlusTranslateActivity.class);
        intent.putExtra("EXTRA_PHRASE", phrase);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.animator.zoom_enter, R.animator.zoom_exit);
    }

    /**
     * Maps index 4, 5, 10 or 12 to a sister app's package name, and any other index keeps the
     * initial default. If that app is not installed, a dialog offers its market page; otherwise
     * the app is opened directly.
     */
    public static void openClassEnglishApp(Activity activity, int index) {
        String bundle = "com.jalnotia.learnandplayenglish";
        switch (index) {
            case 4:
                bundle = "com.jalnotia.learnandplayenglish";
                break;

            case 5:
                bundle = "com.jalnotia.speakamericanenglish";
                break;

            case 10:
                bundle = "com.jalnotia.englishspeaking";
                break;

            case 12:
                bundle = "com.jalnotia.englishspeakingbasic";
                break;

            default:
                break;
        }

        if (!eaglecs.lib.common.UtilFunction.isAppInstall(activity, bundle)) {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_install_app);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(eaglecs.lib.common.UtilFunction.getScreenWidth(activity, 0.9),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.setCanceledOnTouchOutside(true);
            TextView tvMessage = dialog.findViewById(R.id.tv_message);
            TextView tvCancel = dialog.findViewById(R.id.tv_cancel);
            TextView tvOk = dialog.findViewById(R.id.tv_ok);

            // The index is formatted into the message shown to the user.
            tvMessage.setText(String.format(activity.getString(R.string.install_class_english_app), index));

            // Any exception from showing the dialog is ignored, and the button listeners are still
            // attached afterwards.
            try {
                dialog.show();
            } catch (Exception e) {
            }

            // Copied to a final local so the anonymous listener can capture it, since bundle is
            // reassigned above.
            final String packageName = bundle;
            tvOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Connectivity is checked only after the user accepts, so an offline user sees
                    // a toast instead of the market page.
                    if (!eaglecs.lib.common.UtilFunction.isOnline(activity)) {
                        UtilMyToast.showMyMessage(activity,
                                activity.getString(R.string.no_internet_connect_download_app));
                        return;
                    }
                    eaglecs.lib.common.UtilFunction.gotoAppMarket(activity, packageName);
                }
            });

            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            return;
        }
        // bundle holds no format specifier, so String.format returns the package name unchanged.
        eaglecs.lib.common.UtilFunction.openApp(activity, String.format(bundle, index));
    }

    /**
     * Returns only the file name for a database type, matching the names used by getDatabasePath.
     * An unknown category falls back to the main daily database name instead of returning null.
     */
    public static String getDatabaseName(int category) {
        String databaseName = "learnenglishdaily_v6.db";
        switch (category) {
            case Def.TYPE_SDCARD_DB:
                databaseName = "learnenglishdaily_v6.db";
                break;
            case Def.TYPE_SDCARD_DB_1000PHRASE:
                databaseName = "database_1000phrase_v5.db";
                break;

            case Def.TYPE_SDCARD_DB_COMMON_VOCAB:
                databaseName = "englishwords_v5.db";
                break;
            case Def.TYPE_SDCARD_DB_BASIC_VOCAB:
                databaseName = "learn_play_english_v4.db";
                break;
        }
        return databaseName;
    }
}
