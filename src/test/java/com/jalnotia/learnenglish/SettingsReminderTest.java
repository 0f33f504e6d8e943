/*
 * Drives the app under Robolectric through its settings tab, its reminder alarms and their
 * notifications, checking what each choice stores and what each alarm posts. Tests start the app
 * with openApp, reach a tab with tab, and answer list dialogs with pick. pickLanguage wraps pick
 * because choosing a language makes the app exit the process, which is trapped by a temporary
 * security manager. alarm finds a scheduled alarm in the shadow AlarmManager by the receiver class
 * its PendingIntent targets. fire sends that PendingIntent and collects whatever the
 * NotificationManager then holds. Reminder favourites are written straight to BookMarkDB, so the
 * receiver reads the rows it would read in normal use.
 */
package com.jalnotia.learnenglish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.TextView;

import com.jalnotia.learnenglish.database.BookMarkDB;
import com.jalnotia.learnenglish.database.LearnEnglishDB;
import com.jalnotia.learnenglish.entry.PhraseEntry;
import com.jalnotia.learnenglish.fragment.TabFavoriteFragment;
import com.jalnotia.learnenglish.receiver.AlarmLearnDailyReceiver;
import com.jalnotia.learnenglish.receiver.AlarmReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import eaglecs.lib.awabeapp.JalnotiaAppActivity;
@RunWith(RobolectricTestRunner.class)
public class SettingsReminderTest {
    /**
     * Interval unit in milliseconds; stored interval choices are multiples of it, so the default 1
     * hour is 2 * HALF_HOUR = 3,600,000 ms.
     */
    private static final long HALF_HOUR = 30 * 60 * 1000L;
    /**
     * Alarms, notifications and boot broadcasts all go through this application context, so the
     * tests see the same system services as the activities they start.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** Settings are stored, shown and kept; a new language restarts the app in it. */
    @Test
    public void settingsAreKeptAndANewLanguageRestartsTheApp() {
        MainActivity main = openApp();
        View tab = tab(main, R.id.ic_tab_setting);
        // texts joins the visible strings with newlines, so contains also checks their order:
        // language, then sound, then interval.
        assertTrue(AppDriver.texts(tab).contains("English\nReminder sound\nDefault sound\nReminder interval\n1 hour\n"));
        // Sound item 1 is the vibrate choice, as the next check shows; interval item 2 is 1.5
        // hours, that is (2 + 1) half-hours.
        pick(tab, R.id.ln_sound_remind, 1);
        pick(tab, R.id.ln_interval_remind, 2);
        assertTrue(AppDriver.texts(tab).contains("Vibrate\nReminder interval\n1.5 hours\n"));

        // A fresh SettingActivity reads the stored values, so seeing the same labels here proves
        // they were saved and were not only held by the tab's views.
        SettingActivity again = AppDriver.start(SettingActivity.class, new Intent());
        assertTrue(AppDriver.texts(again.getWindow().getDecorView()).contains("Vibrate\nReminder interval\n1.5 hours\n"));
        // Item 1 of the language list is Vietnamese, as the restarted screen shows.
        pickLanguage(again, 1);
        assertTrue(again.isFinishing());
        // Before exiting, the activity finishes itself and starts SplashActivity, so the next
        // launch runs start-up in the new language.
        assertEquals(SplashActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

        // A new launch reads everything from storage; the Vietnamese labels show that the
        // language, vibrate and 1.5-hour choices all survived.
        MainActivity restarted = AppDriver.launchApp();
        assertTrue(AppDriver.texts(restarted.findViewById(R.id.main_fragment)).contains("Chào hỏi"));
        assertTrue(AppDriver.texts(tab(restarted, R.id.ic_tab_setting)).contains("Tiếng Việt\nÂm thanh nhắc nhở\nRung\nKhoảng thời gian nhắc\n1,5 giờ\n"));
    }

    /** Alarms set at start and at boot; both reminders post; the favourite's tap plays it. */
    @Test
    public void remindersPostAndTheFavouriteTapOpensItsPhrase() throws Exception {
        MainActivity main = openApp();
        // The favourite reminder alarm is set at start with the default interval of 1 hour.
        assertEquals(2 * HALF_HOUR, alarm(AlarmReceiver.class).interval);
        // Every alarm is cancelled, so any alarm found after the boot broadcast can only have been
        // set by the boot handling.
        for (ScheduledAlarm a : shadowOf(alarms()).getScheduledAlarms()) {
            alarms().cancel(a.operation);
        }
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        // The daily lesson alarm repeats every 48 half-hours, which is 24 hours.
        assertEquals(48 * HALF_HOUR, alarm(AlarmLearnDailyReceiver.class).interval);
        List<PhraseEntry> favs = addFavourites(main);

        // The reminder picks a random favourite, so the position is read back from its tap intent
        // rather than assumed.
        Notification n = fire(AlarmReceiver.class).get(0);
        int pos = position(n);
        assertEquals(favs.get(pos).getTitle(), n.extras.getString(Notification.EXTRA_TITLE));
        // The activity is built from the exact intent saved in the notification's PendingIntent,
        // so the tap path itself is tested.
        ActivityController<MainActivity> tapped = Robolectric.buildActivity(MainActivity.class,
                shadowOf(n.contentIntent).getSavedIntents()[0]).create();
        // The text-to-speech engine reports ready, as it does on a device.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // The remaining lifecycle steps run after the engine reports ready; the tap must switch to
        // the favourites fragment.
        MainActivity opened = tapped.start().postCreate(null).resume().visible().get();
        assertTrue(opened.getSupportFragmentManager().findFragmentByTag("fragment") instanceof TabFavoriteFragment);
        // The spoken text must equal the reminded favourite's title, which ties the notification's
        // position extra to the phrase played.
        assertTrue(AppDriver.waitFor(() -> favs.get(pos).getTitle().equals(
                shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText())));
        // One second of clock time lets a delayed dialog appear; its OK button must open the app's
        // notification settings.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, open(opened, ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok)).getAction());

        n = fire(AlarmLearnDailyReceiver.class).get(0);
        assertEquals(app.getString(R.string.alarm_daily_title), n.extras.getString(Notification.EXTRA_TITLE));
    }

    /** Each settings link, and each notification banner, opens what it names. */
    @Test
    public void settingLinksAndBannersOpenWhatTheyName() {
        MainActivity main = openApp();
        View tab = tab(main, R.id.ic_tab_setting);
        // Each open clicks a row and returns the intent the activity then started; this row opens
        // the library's JalnotiaAppActivity.
        assertEquals(JalnotiaAppActivity.class.getName(), open(main, tab, R.id.menu_other_app).getComponent().getClassName());
        assertEquals("market://details?id=com.jalnotia.englishpronunciation", open(main, tab, R.id.menu_pronun).getDataString());
        assertEquals("http://www.youtube.com/channel/EXAMPLE_CHANNEL_ID", open(main, tab, R.id.menu_channel).getDataString());
        // The rating link is built from this app's own package name.
        assertEquals("market://details?id=" + main.getPackageName(), open(main, tab, R.id.menu_rating).getDataString());
        assertEquals("mailto:" + main.getString(R.string.email_deverloper), open(main, tab, R.id.menu_mail).getDataString());
        // Share is wrapped in a chooser, so the send intent is read from EXTRA_INTENT; its text
        // begins with the app description.
        Intent share = open(main, tab, R.id.menu_share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(main.getString(R.string.app_des)));

        // The class 10 and class 12 rows start no activity themselves: they show an install
        // dialog, and that dialog's OK link goes to the store.
        assertNull(open(main, tab, R.id.menu_english10));
        Dialog install = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) install.findViewById(R.id.tv_message)).getText().toString().contains("class 10"));
        assertEquals("market://details?id=com.jalnotia.englishspeaking", open(main, install.findViewById(R.id.tv_ok)).getDataString());
        assertNull(open(main, tab, R.id.menu_english12));
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString().contains("class 12"));

        // The same notification row opens different screens from the two tabs: app details from
        // settings, notification settings from favourites.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, open(main, tab, R.id.ln_enable_notify).getAction());
        View favourites = tab(main, R.id.ic_tab_favorite);
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, open(main, favourites, R.id.ln_enable_notify).getAction());
        // Once the notification permission is granted, the redrawn settings tab hides the row.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertEquals(View.GONE, tab(main, R.id.ic_tab_setting).findViewById(R.id.ln_enable_notify).getVisibility());
    }

    /** A picked interval row is stored as row + 1 half-hours: checked on reopening, used at boot. */
    @Test
    public void intervalIsStoredAsRowPlusOneHalfHours() {
        View tab = tab(openApp(), R.id.ic_tab_setting);
        // Rows 0 to 5 cover 0.5 to 3 hours; each pass stores one row and checks both places that
        // read it back.
        for (int row = 0; row < 6; row++) {
            pick(tab, R.id.ln_interval_remind, row);
            tab.findViewById(R.id.ln_interval_remind).performClick();
            idle();
            // The reopened dialog checks the stored row, so the saved value maps back to the same
            // index.
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(row, dialog.getListView().getCheckedItemPosition());
            dialog.dismiss();
            // The boot broadcast reschedules from the stored value; for example, row 3 must give 4
            // * HALF_HOUR, which is 2 hours.
            app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
            idle();
            assertEquals((row + 1) * HALF_HOUR, alarm(AlarmReceiver.class).interval);
        }
    }

    /** No favourite, no reminder; else a random one at its position, its body the translation,
     *  or the phrase on an English UI. */
    @Test
    public void favouriteReminderRules() throws Exception {
        MainActivity main = openApp();
        // With no favourites the alarm still exists and fires but posts nothing, so fire returns
        // an empty list.
        assertTrue(fire(AlarmReceiver.class).isEmpty());
        tab(main, R.id.ic_tab_setting);
        // Vietnamese is chosen before adding favourites, because the body shows the translation
        // only on a non-English UI.
        pickLanguage(main, 1);
        List<PhraseEntry> favs = addFavourites(main);
        Set<Integer> seen = new HashSet<>();
        // Forty random picks among three favourites miss one of them with chance about 3 *
        // (2/3)^40, under one in a million, so all three positions are expected.
        for (int i = 0; i < 40; i++) {
            Notification n = fire(AlarmReceiver.class).get(0);
            int pos = position(n);
            assertEquals(favs.get(pos).getTitle(), n.extras.getString(Notification.EXTRA_TITLE));
            assertEquals(favs.get(pos).getTranslate(), n.extras.getString(Notification.EXTRA_TEXT));
            seen.add(pos);
        }
        assertEquals(3, seen.size());

        // Back on English, and with only favs[2] still marked for reminding, the one remaining
        // favourite sits at position 0 and its body repeats the English phrase.
        pickLanguage(main, 0);
        new BookMarkDB(main).removeRemindEntry(favs.get(0));
        new BookMarkDB(main).removeRemindEntry(favs.get(1));
        Notification n = fire(AlarmReceiver.class).get(0);
        assertEquals(0, position(n));
        assertEquals(favs.get(2).getTitle(), n.extras.getString(Notification.EXTRA_TEXT));
    }

    /** Launches the app and lets its delayed start-up prompts pass. */
    private static MainActivity openApp() {
        MainActivity main = AppDriver.launchApp();
        // Two seconds of main-looper time run the start-up's delayed tasks, so their prompts are
        // out before a test clicks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Drains every activity start queued so far, so a later getNextStartedActivity sees only
        // what the test's own click started.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        return main;
    }

    /**
     * Clicks a bottom tab icon and runs the queued fragment swap; the shared container returned
     * then holds the new tab's views.
     */
    private static View tab(MainActivity main, int icon) {
        main.findViewById(icon).performClick();
        idle();
        return main.findViewById(R.id.main_fragment);
    }

    /**
     * Opens the row's list dialog and clicks an item by index; the idle after each step lets the
     * dialog show and the choice be handled before returning.
     */
    private static void pick(View screen, int row, int item) {
        screen.findViewById(row).performClick();
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        idle();
    }

    /** Picks a language; the app then ends its process, which is stopped here. */
    private static void pickLanguage(Activity screen, int item) {
        // The earlier manager is kept so that finally restores it, even when the assertion below
        // fails.
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Allows every other permission check, so the test keeps running while this manager is
            // installed.
            @Override public void checkPermission(java.security.Permission perm) {
            }

            // Turns the app's System.exit into an exception that unwinds back to this method,
            // keeping the test JVM alive.
            @Override public void checkExit(int status) {
                throw new SecurityException();
            }
        });
        try {
            pick(screen.findViewById(R.id.main_fragment), R.id.ln_choose_language, item);
            // Reached only if picking the language returned without an exit attempt.
            throw new AssertionError("the app did not exit");
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(old);
        }
    }

    /** Three favourites, stored as the heart in a phrase list does, in the reminder's order. */
    private static List<PhraseEntry> addFavourites(Activity screen) {
        BookMarkDB bookMarks = new BookMarkDB(screen);
        // Takes the first three phrases of database key 2 and marks each for reminding before
        // bookmarking it.
        for (PhraseEntry phrase : new LearnEnglishDB(screen, 2).getAll1000Phrase().subList(0, 3)) {
            phrase.setRemind(true);
            bookMarks.addBookmarkEntry(phrase);
        }
        // The list comes back in the reminder database's order, so a notification's position extra
        // indexes straight into it.
        return bookMarks.getAllRemindEntry();
    }

    /** Fires the receiver's alarm and returns the notifications then shown. */
    private List<Notification> fire(Class<?> receiver) throws Exception {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clearing old notifications first means the list returned holds only what this alarm
        // posted.
        manager.cancelAll();
        // Sends the alarm's PendingIntent as AlarmManager would; the idle then runs the receiver
        // on the main looper.
        alarm(receiver).operation.send();
        idle();
        return shadowOf(manager).getAllNotifications();
    }

    /**
     * Position extra of the notification's tap intent, or -1 when the extra is absent.
     */
    private static int position(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntents()[0].getIntExtra("EXTRA_PHRASE_ENTRY_POS", -1);
    }

    private static Intent open(Activity screen, View parent, int id) {
        return open(screen, parent.findViewById(id));
    }

    /** Clicks the view; returns the activity the screen then starts, if any. */
    private static Intent open(Activity screen, View view) {
        view.performClick();
        // 300 ms of looper time covers click handlers that post with a short delay; null is
        // returned when nothing was started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return shadowOf(screen).getNextStartedActivity();
    }

    /**
     * Returns the first scheduled alarm whose PendingIntent targets the receiver class, and throws
     * when none does.
     */
    private ScheduledAlarm alarm(Class<?> receiver) {
        for (ScheduledAlarm a : shadowOf(alarms()).getScheduledAlarms()) {
            if (receiver.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) {
                return a;
            }
        }
        throw new AssertionError("no alarm for " + receiver);
    }

    private AlarmManager alarms() {
        return (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
