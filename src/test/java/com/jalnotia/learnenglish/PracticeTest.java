/*
 * Robolectric tests of pronunciation practice: paging through a topic's phrases, turning
 * recognized speech into 0 to 5 stars, saving stars as bookmarks, playing recorded accents, and
 * switching to the system recognizer when no sound arrives. Speech is simulated through the shadow
 * SpeechRecognizer: speak() starts listening, reports a sound level and the heard texts, then
 * counts the lit star images in the current fragment. Intents passed between screens go through a
 * Parcel first, so each receiving screen gets copies of the extras, as on a device. The topic
 * field keeps the phrase list controller so a test can pause and resume it after practising.
 */
package com.jalnotia.learnenglish;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnotia.learnenglish.adapter.PhraseAdapter;
import com.jalnotia.learnenglish.database.BookMarkDB;
import com.jalnotia.learnenglish.entry.PhraseEntry;
import com.jalnotia.learnenglish.voice.BaseVoiceRecognizer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import eaglecs.lib.controler.ReferenceControl;

@RunWith(RobolectricTestRunner.class)
public class PracticeTest {
    /**
     * Set by practise(); pausing and resuming it reloads the stars stored during practice.
     */
    private ActivityController<PhraseActivity> topic;

    @Before
    public void grantMicrophone() {
        // Each test starts with audio recording already allowed, so tapping the speaker can begin
        // listening.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @Test
    public void topicPractiseMovesThroughPhrasesAndStarsShowOnTheList() {
        // The second row opens practice at "Good morning", so a left arrow to the previous phrase
        // is shown.
        PracticePhraseActivity practice = practise(1);
        assertEquals("Good morning", title(practice));
        assertEquals(View.VISIBLE, practice.findViewById(R.id.img_hand_left).getVisibility());
        click(practice.findViewById(R.id.img_hand_left));
        assertEquals("Hello", title(practice));
        click(practice.findViewById(R.id.img_hand_right));
        assertEquals("Good morning", title(practice));
        // The exact phrase scores all five stars.
        assertEquals(5, speak(practice, "good morning"));
        click(practice.findViewById(R.id.img_hand_right));
        assertEquals("How are you?", title(practice));
        // "who are they" against "How are you?" scores only two stars.
        assertEquals(2, speak(practice, "who are they"));
        practice.finish();
        // Pausing and resuming the phrase list reloads the stars that practice saved.
        topic.pause().resume();
        ListView list = topic.get().findViewById(R.id.listphrase);
        layout(list);
        // Rows 1 and 2 are "Good morning" and "How are you?", showing the stars just earned.
        assertEquals(5, stars(list.getChildAt(1)));
        assertEquals(2, stars(list.getChildAt(2)));
    }

    @Test
    public void searchSuggestionOpensPractiseOfThatPhrase() {
        MainActivity main = AppDriver.launchApp();
        AppDriver.waitFor(() -> main.adapter != null);
        ArrayList<PhraseEntry> all = main.adapter.getData();
        TextView box = main.findViewById(R.id.edtsearch);
        // Tapping the search box opens the suggestion panel.
        click(box);
        assertEquals(View.VISIBLE, main.findViewById(R.id.fr_suggest).getVisibility());
        box.setText("station");
        // Waits until typing replaces the adapter's list with a different list object, which holds
        // the search results.
        AppDriver.waitFor(() -> main.adapter.getData() != all);
        ListView list = main.findViewById(R.id.listphrase);
        layout(list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The detail screen gets a parcelled copy, so the picked entry is compared by id and type,
        // not by identity.
        Intent open = parcelled(AppDriver.nextStarted(main, SearchDetailActivity.class));
        PhraseEntry picked = (PhraseEntry) open.getSerializableExtra("EXTRA_PHRASE_ENTRY");
        SearchDetailActivity detail = AppDriver.start(SearchDetailActivity.class, open);
        assertEquals("Where is the station?", title(detail));
        // A single searched phrase has no next phrase, so the right arrow is hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.img_hand_right).getVisibility());
        assertEquals(5, speak(detail, "where is the station"));
        // The five-star score is saved in the bookmarks under the picked phrase's id and type.
        assertTrue(new BookMarkDB(detail).getAllBookMarkEntry().stream().anyMatch(e ->
                e.getId() == picked.getId() && e.getType() == picked.getType() && e.getStar() == 5));
    }

    @Test
    public void ukAndUsPlayTheDownloadedRecording() throws Exception {
        ArrayList<ShadowMediaPlayer> players = new ArrayList<>();
        // 800 ms of media for any source, and every new player's shadow is collected in order.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(800, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        PracticePhraseActivity practice = practise(0);
        View fragment = practice.curentFragment.getView();
        TextView pronounce = fragment.findViewById(R.id.tv_pronounce);
        // The pronunciation is filled in asynchronously; the recordings are fetched along with it.
        assertTrue(AppDriver.waitFor(() -> pronounce.getText().toString().equals("/həˈləʊ/")));
        File root = new File(practice.getExternalFilesDir(null), ".awabedictionary/en");
        byte[] ukServed = served("uk"), usServed = served("us");
        File uk = new File(root, "uk/hello.mp3"), us = new File(root, "us/hello.mp3");
        // Both recordings are complete once their sizes match the stub server's files.
        assertTrue(AppDriver.waitFor(() -> uk.length() == ukServed.length && us.length() == usServed.length));
        // Cleared so that index 0 is the player made by the UK tap.
        players.clear();
        click(fragment.findViewById(R.id.iv_sound_uk));
        ShadowMediaPlayer player = players.get(0);
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        Object ukSource = player.getDataSource();
        // A recording not yet on the device is downloaded by the tap, then played.
        assertTrue(us.delete());
        click(fragment.findViewById(R.id.iv_sound_us));
        // The same player must restart with a different source, so the US tap reuses the UK tap's
        // player.
        assertTrue(AppDriver.waitFor(() -> player.getState() == ShadowMediaPlayer.State.STARTED
                && !ukSource.equals(player.getDataSource())));
        assertArrayEquals(usServed, Files.readAllBytes(us.toPath()));
        // No text-to-speech fallback ran for either accent.
        assertNull(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
    }

    @Test
    public void similarityAndStarThresholds() {
        // Case, punctuation and extra spaces are ignored, so these count as identical.
        assertEquals(1, BaseVoiceRecognizer.similarity("Don't worry!", "DONT  worry"), 0);
        // One differing letter out of five gives 0.8.
        assertEquals(0.8, BaseVoiceRecognizer.similarity("hello", "hallo"), 1e-9);
        assertEquals(0, BaseVoiceRecognizer.similarity("abc", "xyz"), 0);
        SearchDetailActivity hello = detail("Hello");
        // Strict thresholds: 0.8 gives 3 stars, 0.6 gives 2 and 0.4 gives 1.
        assertEquals(3, speak(hello, "hallo"));
        // Two letters differ in "hallu" and three in "jallu", giving 0.6 and 0.4.
        assertEquals(2, speak(hello, "hallu"));
        assertEquals(1, speak(hello, "jallu"));
        // The best of the heard texts counts.
        assertEquals(5, speak(hello, "jallu", "Hello!"));
        // One letter short of "good morning" earns 4 stars, not 5.
        assertEquals(4, speak(detail("Good morning"), "good mornin"));
        // Sound arrived, so the 5 s check keeps the in-app recognizer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertFalse(ReferenceControl.isSpeakerError(hello));
    }

    @Test
    public void startSpeakingSkipsAdRowsInTheIndex() {
        // A bare host activity lets the adapter be tested without a phrase screen.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<PhraseEntry> rows = new ArrayList<>();
        // Type 6 marks the ad row at index 1 among three phrase rows.
        for (int type : new int[]{1, 6, 1, 1}) {
            PhraseEntry entry = new PhraseEntry();
            entry.setId(rows.size() + 1);
            entry.setType(type);
            rows.add(entry);
        }
        PhraseAdapter adapter = new PhraseAdapter(host, rows);
        // A tap on the last row, adapter position 3.
        click(adapter.getView(3, null, null).findViewById(R.id.ln_item_phrase));
        Intent intent = shadowOf(host).getNextStartedActivity();
        ArrayList<?> list = (ArrayList<?>) intent.getSerializableExtra("EXTRA_PHRASE_LIST_DATA");
        // The ad row is left out, so the last row's position drops from 3 to 2 in the three-phrase
        // list.
        assertEquals(3, list.size());
        assertEquals(2, intent.getIntExtra("EXTRA_POSITION_PHRASE_ENTRY", -1));
        assertEquals(rows.get(3), list.get(2));
    }

    @Test
    public void errorsRetryThenNoSoundFallsBackToTheSystemRecognizer() {
        SearchDetailActivity hello = detail("Hello");
        startListening(hello);
        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        // Four errors each start a new listen; the fifth ends the session.
        for (int i = 0; i < 5; i++) {
            assertTrue(hello.speaker.isVoicing());
            Intent listen = recognizer.getLastRecognizerIntent();
            recognizer.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(i < 4, listen != recognizer.getLastRecognizerIntent());
        }
        assertFalse(hello.speaker.isVoicing());
        assertEquals("No match. TRY AGAIN", ShadowToast.getTextOfLatestToast());
        // No sound level came in 5 s: later taps use the system recognizer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(ReferenceControl.isSpeakerError(hello));
        click(hello.findViewById(R.id.fr_speaker));
        // Now the tap asks the system recognizer through startActivityForResult instead of
        // listening in the app.
        Intent asked = shadowOf(hello).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
        Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("yellow", "hello")));
        // Of "yellow" and "hello" the best match counts, and "hello" gives five stars.
        shadowOf(hello).receiveResult(asked, Activity.RESULT_OK, heard);
        assertEquals(5, stars(hello.curentFragment.getView()));
    }

    private static byte[] served(String accent) throws Exception {
        // The stub server's copy of the recording for that accent, used to check downloaded sizes
        // and bytes.
        return Files.readAllBytes(new File("stubs/server/files/203.0.113.10/data/app/dictionary/en/" + accent + "/hello.mp3").toPath());
    }

    /** From the app's start: the first topic, then a tap on the phrase row. */
    private PracticePhraseActivity practise(int row) {
        MainActivity main = AppDriver.launchApp();
        ListView topics = main.findViewById(R.id.lv_category);
        AppDriver.waitFor(() -> topics.getAdapter() != null);
        layout(topics);
        click(topics.getChildAt(0).findViewById(R.id.item_general));
        // The phrase list is built from a parcelled copy of the topic intent and kept in topic for
        // later pause and resume.
        topic = Robolectric.buildActivity(PhraseActivity.class, parcelled(AppDriver.nextStarted(main, PhraseActivity.class))).setup();
        PhraseActivity phrases = topic.get();
        AppDriver.waitFor(() -> phrases.adapter != null);
        ListView list = phrases.findViewById(R.id.listphrase);
        // Laid out by hand, otherwise the list has no child rows to click.
        layout(list);
        click(list.getChildAt(row).findViewById(R.id.ln_item_phrase));
        return AppDriver.start(PracticePhraseActivity.class, parcelled(AppDriver.nextStarted(phrases, PracticePhraseActivity.class)));
    }

    /** The intent as a device delivers it: a copy, not the sender's objects. */
    private static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        // After writing, the parcel must be rewound to its start, or the read would begin at the
        // end of the data.
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return Intent.CREATOR.createFromParcel(parcel);
    }

    private static SearchDetailActivity detail(String title) {
        // An entry with only a title is enough for the detail screen to show and score.
        PhraseEntry entry = new PhraseEntry();
        entry.setTitle(title);
        return AppDriver.start(SearchDetailActivity.class, new Intent().putExtra("EXTRA_PHRASE_ENTRY", entry));
    }

    private static void startListening(SearchDetailActivity screen) {
        click(screen.findViewById(R.id.fr_speaker));
        // Listening starts asynchronously after the tap.
        assertTrue(AppDriver.waitFor(() -> screen.speaker.isVoicing()));
    }

    /** Speaks through the recognizer and returns the stars the screen shows. */
    private static int speak(SearchDetailActivity screen, String... heard) {
        startListening(screen);
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        // A sound level of 6 reports that sound came in, which keeps the in-app recognizer after
        // the 5 s check.
        shadowOf(recognizer).triggerOnRmsChanged(6f);
        Bundle results = new Bundle();
        // Several heard texts go into one result bundle, and the screen scores the best of them.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(heard)));
        shadowOf(recognizer).triggerOnResults(results);
        shadowOf(Looper.getMainLooper()).idle();
        // The stars are read from the fragment currently shown.
        return stars(screen.curentFragment.getView());
    }

    private static String title(SearchDetailActivity screen) {
        return ((TextView) screen.curentFragment.getView().findViewById(R.id.tvenglish)).getText().toString();
    }

    private static int stars(View view) {
        int on = 0;
        // Counts the five star images whose drawable was made from the "on" resource, giving a
        // score from 0 to 5.
        for (int id : new int[]{R.id.img_star1, R.id.img_star2, R.id.img_star3, R.id.img_star4, R.id.img_star5}) {
            ImageView star = view.findViewById(id);
            if (shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.ic_star_on)
                on++;
        }
        return on;
    }

    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void layout(ListView list) {
        // Measuring and laying out at 1000 by 3000 pixels creates the row views, so getChildAt
        // finds them.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
    }
}
