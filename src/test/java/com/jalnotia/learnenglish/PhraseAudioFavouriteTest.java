/*
 * Robolectric tests that drive the app from its main screen through a topic's phrase list, the
 * audio download screen, the favourites tab and the bookmark database, checking what each screen
 * shows, stores, speaks or plays. The helpers keep the launched MainActivity and the
 * PhraseActivity controller in fields, so a later step can click the main screen's tabs or pause
 * and resume the phrase list. Every click idles the main looper so that posted UI work runs before
 * the assertions. The player slot is filled by a create listener that playable() installs, so a
 * test must call it before any screen builds its MediaPlayer.
 */
package com.jalnotia.learnenglish;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.State.STARTED;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import com.jalnotia.learnenglish.common.Def;
import com.jalnotia.learnenglish.database.BookMarkDB;
import com.jalnotia.learnenglish.entry.CategoryEntry;
import com.jalnotia.learnenglish.entry.PhraseEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;

import eaglecs.lib.common.UtilStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PhraseAudioFavouriteTest {
    /**
     * Replaced on every tapTopic call; the favourites test reuses it after the phrase list is
     * finished.
     */
    private MainActivity main;
    /**
     * Set by open(); the bookmark test pauses and resumes it to make the phrase list store its
     * topic star.
     */
    private ActivityController<PhraseActivity> phrases;
    /**
     * A one-element array so the create-listener lambda, which may only capture effectively final
     * variables, can still record the newest player.
     */
    private final MediaPlayer[] player = new MediaPlayer[1];

    @Test
    public void topicListsItsPhrasesAndAddsAllToFavourites() {
        // With Spanish chosen, each phrase row lists its English text followed by a Spanish
        // translation.
        language("es");
        PhraseActivity p = open(tapTopic(R.id.ic_tab_home, 0));
        // All texts under the window, each followed by a newline: the topic title, then English
        // and translation pairs.
        String shown = AppDriver.texts(p.getWindow().getDecorView());
        assertTrue(shown, shown.startsWith("Greetings\nHello\nHola\nGood morning\nBuenos días\n"));
        assertTrue(shown, shown.endsWith("See you later\nHasta luego\n"));
        // No audio has been downloaded yet, so opening the topic also starts the download screen
        // with the topic in its extras.
        Intent download = AppDriver.nextStarted(p, DownloadAudioActivity.class);
        CategoryEntry topic = (CategoryEntry) download.getSerializableExtra("EXTRA_CATEFORY_ENTRY");
        assertEquals("https://downloads.example/s/communicate.zip?dl=1", topic.getUrlAudio());

        // The topic's heart opens a confirm dialog; its OK button bookmarks every phrase of the
        // topic.
        click(p.findViewById(R.id.img_favorite));
        click(ShadowAlertDialog.getLatestDialog().findViewById(R.id.tv_ok));
        // Polled rather than checked once, and 4 is the number of reminder entries expected for
        // this topic.
        assertTrue(AppDriver.waitFor(() -> new BookMarkDB(p).getAllRemindEntry().size() == 4));
        // The fourth row's heart must now be built from the "on" drawable resource.
        assertEquals(R.drawable.ic_favorate_on, drawableOf(row(p.listView, 3, R.id.img_fav)));
    }

    @Test
    public void downloadScreenFetchesAndExtractsTheTopicAudio() {
        PhraseActivity p = open(tapTopic(R.id.ic_tab_vocab, 0));
        // download() returns only after the screen is finishing, so a full progress bar means the
        // fetch and extraction completed.
        DownloadAudioActivity d = download(p);
        assertEquals(100, ((ProgressBar) d.findViewById(R.id.progressBar)).getProgress());
        // The phrase's mp3 name is only the failure message; the assertion is on the cache file
        // that audioOf() resolves.
        for (PhraseEntry e : p.data) {
            assertNotNull(e.getMp3(), audioOf(p, e));
        }

        // Downloaded audio is found when the topic opens again: no download screen.
        PhraseActivity again = AppDriver.start(PhraseActivity.class, p.getIntent());
        AppDriver.waitFor(() -> again.adapter != null);
        // Drains every activity the second screen started, so no download screen can hide behind
        // another intent.
        for (Intent i; (i = shadowOf(again).getNextStartedActivity()) != null; ) {
            assertFalse(i.toString(), i.getComponent().getClassName().contains("DownloadAudio"));
        }
    }

    @Test
    public void speakerPlaysTheDownloadedFile() {
        // Installed before the screen opens so that the player it creates for the speaker tap is
        // captured.
        playable();
        PhraseActivity p = open(tapTopic(R.id.ic_tab_phrase, 1));
        download(p);
        // The third row's speaker: a player in the STARTED state with text-to-speech still silent
        // shows that the file was played.
        click(row(p.listView, 2, R.id.ic_speak));
        assertNotNull(audioOf(p, p.data.get(2)));
        assertEquals(STARTED, shadowOf(player[0]).getState());
        assertNull(lastSpoken());
    }

    @Test
    @Config(qualifiers = "h1000dp") // room for three favourites
    public void heartShowsThePhraseInTheFavouritesTab() {
        playable();
        // A word kept from the dictionary, stored the way DictionaryActivity stores it.
        PhraseEntry word = entry(-1, Def.TYPE_DIC, 0, true, "café");
        word.setTitle("coffee");
        new BookMarkDB(RuntimeEnvironment.getApplication()).addBookmarkEntry(word);
        PhraseActivity p = open(tapTopic(R.id.ic_tab_basic, 0));
        // Hearts on the second and third rows add two more favourites, giving three in total.
        click(row(p.listView, 1, R.id.img_fav));
        click(row(p.listView, 2, R.id.img_fav));
        // Finishing the phrase list leaves the main screen, kept in main, for the rest of the
        // test.
        p.finish();

        click(main.findViewById(R.id.ic_tab_favorite));
        ListView favourites = main.findViewById(R.id.list_fav);
        // The favourites list is filled asynchronously, and the qualifier above leaves enough
        // height for all three rows.
        AppDriver.waitFor(() -> favourites.getChildCount() == 3);
        // English then translation for each favourite; the dictionary word, bookmarked first,
        // comes last.
        assertEquals("book\nbook\nwater\nwater\ncoffee\ncafé\n", AppDriver.texts(favourites));
        click(row(favourites, 1, R.id.ic_speak)); // no audio downloaded: text-to-speech
        assertEquals("water", lastSpoken());
        // The last spoken text is still "water" after this tap, so the word's audio is played by
        // the player rather than spoken.
        click(row(favourites, 2, R.id.ic_speak)); // the word's audio is fetched, then played
        assertTrue(AppDriver.waitFor(() -> player[0] != null && shadowOf(player[0]).getState() == STARTED));
        assertEquals("water", lastSpoken());

        // A reminder notification opens the tab at its phrase and plays it.
        AppDriver.start(MainActivity.class,
                new Intent(main, MainActivity.class).putExtra("EXTRA_PHRASE_ENTRY_POS", 0));
        assertTrue(AppDriver.waitFor(() -> "book".equals(lastSpoken())));

        // Tapping the first row's heart removes that favourite, leaving two of the three.
        click(row(favourites, 0, R.id.img_fav));
        assertEquals(2, new BookMarkDB(main).getAllRemindEntry().size());
    }

    @Test
    public void failedDownloadShowsTheErrorDialogAndNotNowCancels() throws InterruptedException {
        // A topic archive the server lacks.
        DownloadAudioActivity d = AppDriver.start(DownloadAudioActivity.class, downloadOf("missing.zip"));
        assertTrue(AppDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(d.getString(R.string.error_downloading), shadowOf(error).getMessage().toString());
        // The dialog's positive button closes the download screen.
        click(error.getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(d.isFinishing());

        // "Not now" before the download ends: the screen closes and shows no progress or extraction.
        DownloadAudioActivity cancelled =
                Robolectric.buildActivity(DownloadAudioActivity.class, downloadOf("food.zip")).create().get();
        click(cancelled.findViewById(R.id.tv_not_now));
        assertTrue(cancelled.isFinishing());
        // Real time for background work to finish, then idling runs anything it posted; an empty
        // status shows nothing reached the screen.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", ((TextView) cancelled.findViewById(R.id.txtDownloadStatus)).getText().toString());

        // A topic without an audio archive: the screen closes at once.
        Intent noAudio = downloadOf("");
        ((CategoryEntry) noAudio.getSerializableExtra("EXTRA_CATEFORY_ENTRY")).setUrlAudio("");
        assertTrue(AppDriver.start(DownloadAudioActivity.class, noAudio).isFinishing());
    }

    @Test
    public void bookmarksMergeOrderAndAverageIntoTheTopicStar() {
        BookMarkDB db = new BookMarkDB(RuntimeEnvironment.getApplication());
        // Stored star 3 with a translation and a pronunciation, which setBookMark must later copy
        // to a matching phrase.
        PhraseEntry first = entry(1, 1, 3, true, "stored");
        first.setPronounce("/p/");
        db.addBookmarkEntry(first);
        db.addBookmarkEntry(entry(2, 1, 1, true, ""));
        db.addBookmarkEntry(entry(3, 1, 3, true, ""));
        // Same id as the first entry but type 2 and not reminding, so it stays out of the
        // favourites.
        db.addBookmarkEntry(entry(1, 2, 5, false, ""));
        // Favourites: lowest star first, then the latest write.
        ArrayList<PhraseEntry> fav = db.getAllRemindEntry();
        // Stars 1, 3 and 3 give id 2 first; ids 1 and 3 tie on star 3, and id 3, written later,
        // comes before id 1.
        assertEquals("2 3 1", fav.get(0).getId() + " " + fav.get(1).getId() + " " + fav.get(2).getId());

        // Matched by id and type; an own translation stays; unmatched phrases lose the heart.
        PhraseEntry kept = entry(1, 1, 0, false, "own");
        PhraseEntry filled = entry(1, 1, 0, false, "");
        PhraseEntry reset = entry(4, 1, 0, true, "");
        PhraseEntry otherType = entry(1, 2, 0, true, "");
        // Each phrase is looked up by id and type; kept's own translation stays, while filled
        // takes the stored translation, pronunciation, star 3 and heart.
        db.setBookMark(new ArrayList<>(Arrays.asList(kept, filled, reset, otherType)));
        // reset (id 4) has no stored entry, so it loses the heart; otherType matches the type-2
        // entry, taking star 5 and no heart.
        assertEquals("own stored /p/ 3 true false false 5", kept.getTranslate() + " " + filled.getTranslate()
                + " " + filled.getPronounce() + " " + filled.getStar() + " " + filled.isRemind() + " "
                + reset.isRemind() + " " + otherType.isRemind() + " " + otherType.getStar());

        // On resume the topic takes the integer average of its phrase stars (3, 4, 4 -> 3); a
        // topic without translation (here in Spanish) gets one from the translation service.
        language("es");
        Intent tapped = tapTopic(R.id.ic_tab_home, 1);
        CategoryEntry topic = (CategoryEntry) tapped.getSerializableExtra("EXTRA_CATEFORY_ENTRY");
        // An empty translation makes the phrase list ask the translation service for one.
        topic.setTranslate("");
        PhraseActivity p = open(tapped.putExtra("EXTRA_CATEFORY_ENTRY", topic));
        // The first phrase gets star 3 and every later one star 4, so three phrases average (3 + 4
        // + 4) / 3 = 3 in integer division.
        int star = 3;
        for (PhraseEntry e : p.data) {
            db.addBookmarkEntry(entry(e.getId(), e.getType(), star, false, ""));
            star = 4;
        }
        // The service's translation must arrive before the pause, so that the stored topic
        // bookmark carries it.
        assertTrue(AppDriver.waitFor(() -> !p.categoryEntry.getTranslate().isEmpty()));
        // Pausing and resuming makes the phrase list recompute the topic star and save the topic
        // to the bookmarks.
        phrases.pause().resume();
        CategoryEntry stored = db.getAllCategoryBookMark().get(0);
        assertEquals(topic.getId() + " 3", stored.getId() + " " + stored.getStar());
        // The stored translation must be neither empty nor a copy of the English title.
        assertFalse(stored.getTranslate().isEmpty() || stored.getTranslate().equals(topic.getTitle()));
    }

    private static PhraseEntry entry(int id, int type, int star, boolean remind, String trans) {
        PhraseEntry e = new PhraseEntry();
        e.setId(id);
        e.setType(type);
        e.setStar(star);
        e.setRemind(remind);
        e.setTranslate(trans);
        return e;
    }

    /** The shadowed MediaPlayer plays any source; player[0] is the last one made. */
    private void playable() {
        // Gives every data source a 400 ms duration and no preparation delay, so the shadow player
        // can be prepared and started.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = mp);
    }

    private static void language(String code) {
        // commit() writes synchronously, so the choice is stored before the app launched next
        // reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("eaglecs_language", 0).edit()
                .putString("language_code", code).commit();
    }

    /** From the app's start, taps the tab and then its topic at the position; the intent it sends. */
    private Intent tapTopic(int tab, int position) {
        // Starts a fresh app each time and keeps it in main for the tab clicks that follow.
        main = AppDriver.launchApp();
        click(main.findViewById(tab));
        click(row(main.findViewById(R.id.lv_category), position, R.id.item_general));
        // The intent the main screen sent to open the phrase list, which the caller can edit
        // before open() uses it.
        return AppDriver.nextStarted(main, PhraseActivity.class);
    }

    private PhraseActivity open(Intent intent) {
        // setup() creates, starts and resumes the screen; the controller is kept so a test can
        // pause and resume it later.
        phrases = Robolectric.buildActivity(PhraseActivity.class, intent).setup();
        PhraseActivity p = phrases.get();
        // The adapter is set only after the phrases load, so callers can read p.data and the list
        // rows after this.
        assertTrue(AppDriver.waitFor(() -> p.adapter != null));
        return p;
    }

    /** Runs the download screen that the phrase list opened until it closes. */
    private DownloadAudioActivity download(PhraseActivity p) {
        // Starts the download screen with the intent the phrase list sent, then waits until it
        // finishes.
        DownloadAudioActivity d = AppDriver.start(DownloadAudioActivity.class, AppDriver.nextStarted(p, DownloadAudioActivity.class));
        assertTrue(AppDriver.waitFor(d::isFinishing));
        return d;
    }

    /** The download screen's intent for a vocabulary topic with that archive. */
    private static Intent downloadOf(String zip) {
        CategoryEntry topic = new CategoryEntry();
        topic.setType(3);
        // The archive name is appended to the common vocabulary audio base.
        topic.setUrlAudio(Def.URL_AUDIO_COMMON_VOCAB + zip);
        return new Intent(RuntimeEnvironment.getApplication(), DownloadAudioActivity.class)
                .putExtra("EXTRA_CATEFORY_ENTRY", topic);
    }

    private static File audioOf(PhraseActivity p, PhraseEntry e) {
        // The cached file sits in the app's folder under the phrase's own audio folder, named by
        // its mp3 name.
        return UtilStorage.getCacheFile(p, "jalnotia.learnenglish/" + e.getSdcardAudioFolder(), e.getMp3());
    }

    private static String lastSpoken() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
    }

    private static <T extends View> T row(ListView list, int i, int id) {
        // Waits until row i exists, since rows appear only after the adapter is filled and laid
        // out.
        assertTrue(AppDriver.waitFor(() -> list.getChildCount() > i));
        return list.getChildAt(i).findViewById(id);
    }

    private static int drawableOf(View image) {
        // The resource the image's drawable was inflated from, which lets a test tell the on and
        // off icons apart.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    private static void click(View view) {
        view.performClick();
        // Runs the handlers the click posted, so results are visible at once.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
