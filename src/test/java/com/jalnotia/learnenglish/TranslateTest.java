/*
 * Exercises translation: the search box, the word-by-word screen, speech input, topic translation
 * and TranslatePresenter itself. Before each test the stored UI language is set to Vietnamese, so
 * every lookup targets vi, and AppDriver.waitFor is called once before any request. Most tests
 * open DictionaryActivity from the intent another screen starts, then poll until its result views
 * fill, since answers come back asynchronously. favourites reads the type 5 BookMarkDB entries
 * that a lookup stores, and Recorder turns presenter callbacks into strings that can be compared
 * as sets.
 */
package com.jalnotia.learnenglish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnotia.learnenglish.common.Util;
import com.jalnotia.learnenglish.database.BookMarkDB;
import com.jalnotia.learnenglish.entry.CategoryEntry;
import com.jalnotia.learnenglish.entry.PhraseEntry;
import com.jalnotia.learnenglish.translate.DictionaryActivity;
import com.jalnotia.learnenglish.translate.PlusTranslateActivity;
import com.jalnotia.learnenglish.translate.TranslateView;
import com.jalnotia.learnenglish.translate.presenter.TranslatePresenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class TranslateTest {

    @Before
    public void vietnameseUi() {
        // commit writes the value before the app reads it at launch.
        RuntimeEnvironment.getApplication().getSharedPreferences("eaglecs_language", 0).edit()
                .putString("language_code", "vi").commit();
        AppDriver.waitFor(() -> true); // starts the stand-in server before any request
    }

    /**
     * Starts the DictionaryActivity the given screen just asked for, using that screen's intent so
     * its extras are kept.
     */
    private static DictionaryActivity dictionary(Activity from) {
        return AppDriver.start(DictionaryActivity.class, AppDriver.nextStarted(from, DictionaryActivity.class));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Only type 5 entries are kept, the kind a dictionary lookup writes, as the first test shows.
     */
    private static List<PhraseEntry> favourites() {
        return new BookMarkDB(RuntimeEnvironment.getApplication()).getAllBookMarkEntry().stream()
                .filter(e -> e.getType() == 5).collect(Collectors.toList());
    }

    @Test
    public void searchBoxOpensDictionaryWithBothTranslationsPhoneticAndFavourite() {
        MainActivity main = AppDriver.launchApp();
        EditText box = main.findViewById(R.id.edtsearch);
        box.setText("hello");
        // The IME search action starts the dictionary for the typed word.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        DictionaryActivity dict = dictionary(main);
        // Waits for the lookup to store its entry; the stored row is then checked for translation,
        // phonetic and reminder flag.
        assertTrue(AppDriver.waitFor(() -> !favourites().isEmpty()));
        assertEquals("xin chào", text(dict, R.id.tv_result_google));
        assertEquals("xin chào", text(dict, R.id.tv_result_yandex));
        assertEquals(View.VISIBLE, dict.findViewById(R.id.tv_pronounce).getVisibility());
        assertEquals("/həˈləʊ/", text(dict, R.id.tv_pronounce));
        PhraseEntry stored = favourites().get(0);
        assertEquals("xin chào", stored.getTranslate());
        assertEquals("/həˈləʊ/", stored.getPronounce());
        assertTrue(stored.isRemind());
    }

    @Test
    public void plusTranslateOpensDictionaryForTappedWord() {
        MainActivity main = AppDriver.launchApp();
        Util.startPlusTranslate(main, "Nice to meet you!");
        PlusTranslateActivity plus = AppDriver.start(PlusTranslateActivity.class, AppDriver.nextStarted(main, PlusTranslateActivity.class));
        ListView words = plus.findViewById(R.id.lv_plus_translate);
        // Four rows for the four words of the sentence, with punctuation dropped; row 2 is "meet".
        assertEquals(4, words.getAdapter().getCount());
        // performItemClick needs a row view, which getView builds without layout.
        words.performItemClick(words.getAdapter().getView(2, null, words), 2, 2);
        DictionaryActivity dict = dictionary(plus);
        assertTrue(AppDriver.waitFor(() -> text(dict, R.id.tv_result_google).length() > 0));
        assertEquals("meet", text(dict, R.id.txt_example_title));
        assertEquals("gặp", text(dict, R.id.tv_result_google));
    }

    @Test
    public void microphoneResultOpensDictionary() {
        MainActivity main = AppDriver.launchApp();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        main.findViewById(R.id.img_micro).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With RECORD_AUDIO granted, the microphone asks for a speech-recognition result.
        Intent speech = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("good morning", "good mourning")));
        // Of the two alternatives returned, only the first is looked up.
        shadowOf(main).receiveResult(speech, Activity.RESULT_OK, result);
        DictionaryActivity dict = dictionary(main);
        assertEquals("good morning", text(dict, R.id.txt_example_title));
        assertTrue(AppDriver.waitFor(() -> text(dict, R.id.tv_result_google).length() > 0));
        assertEquals("tốt buổi sáng", text(dict, R.id.tv_result_google));
    }

    @Test
    public void topicWithoutTranslationGetsOne() {
        MainActivity main = AppDriver.launchApp();
        ListView topics = main.findViewById(R.id.lv_category);
        assertTrue(AppDriver.waitFor(() -> topics.getAdapter() != null && topics.getAdapter().getCount() > 0));
        topics.getAdapter().getView(1, null, topics).findViewById(R.id.item_general).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = AppDriver.nextStarted(main, PhraseActivity.class);
        CategoryEntry topic = (CategoryEntry) intent.getSerializableExtra("EXTRA_CATEFORY_ENTRY");
        assertEquals("Getting to know people", topic.getTitle());
        // With its translation blanked, PhraseActivity translates the topic title and stores the
        // topic among the category bookmarks.
        topic.setTranslate("");
        intent.putExtra("EXTRA_CATEFORY_ENTRY", topic);
        AppDriver.start(PhraseActivity.class, intent);
        BookMarkDB db = new BookMarkDB(main);
        assertTrue(AppDriver.waitFor(() -> !db.getAllCategoryBookMark().isEmpty()));
        assertEquals("Getting được know people", db.getAllCategoryBookMark().get(0).getTranslate());
    }

    @Test
    public void markersRoundTripAndPhrasesOrApostrophesAreTranslatedButNotStored() {
        Activity host = Robolectric.setupActivity(Activity.class);
        // Three sentences: the marks between them come back in place in the translated text.
        Util.translate(host, "Good morning. Hello! How are you?", "en");
        DictionaryActivity phrase = dictionary(host);
        assertTrue(AppDriver.waitFor(() -> text(phrase, R.id.tv_result_google).length() > 0
                && text(phrase, R.id.tv_result_yandex).length() > 0));
        assertEquals("tốt buổi sáng. xin chào! thế nào là bạn?", text(phrase, R.id.tv_result_google));
        // A word with an apostrophe comes back unchanged from both services, and neither lookup
        // adds a favourite.
        Util.translate(host, "don't", "en");
        DictionaryActivity apostrophe = dictionary(host);
        assertTrue(AppDriver.waitFor(() -> text(apostrophe, R.id.tv_result_yandex).length() > 0));
        assertEquals("don't", text(apostrophe, R.id.tv_result_google));
        assertEquals("don't", text(apostrophe, R.id.tv_result_yandex));
        assertTrue(favourites().isEmpty());
    }

    @Test
    public void presenterReportsEmptyTextAndFailedServicesAndIsQuietOnceDetached() {
        Context ctx = RuntimeEnvironment.getApplication();
        Recorder detached = new Recorder();
        TranslatePresenter closed = new TranslatePresenter(ctx, detached);
        // This presenter is detached right after its request, so none of its callbacks may reach
        // detached.
        closed.searchByApi(ctx, "hello", "en", "vi");
        closed.onDetach();
        Recorder empty = new Recorder();
        // Empty text is rejected at once with code 2223, before any request is made.
        new TranslatePresenter(ctx, empty).searchByApi(ctx, "", "en", "vi");
        assertEquals(List.of("error 2223"), empty.calls);
        Recorder failed = new Recorder();
        // An unknown target language makes both services fail, with one report each, 2228 and
        // 2224.
        new TranslatePresenter(ctx, failed).searchByApi(ctx, "hello", "en", "xx");
        Recorder ok = new Recorder();
        new TranslatePresenter(ctx, ok).searchByApi(ctx, "hello", "en", "vi");
        // Each presenter reports once per service, so two calls each means both services answered.
        assertTrue(AppDriver.waitFor(() -> failed.calls.size() == 2 && ok.calls.size() == 2));
        assertEquals(Set.of("error 2228", "error 2224"), new HashSet<>(failed.calls));
        // One service reports plain text, the other a JSON array string.
        assertEquals(Set.of("google xin chào", "yandex [\"xin chào\"]"), new HashSet<>(ok.calls));
        assertEquals(List.of(), detached.calls);
    }

    /**
     * Prefixes each callback's argument with the kind of call, so tests compare plain strings.
     */
    private static class Recorder implements TranslateView {
        final List<String> calls = new ArrayList<>();

        public void showMeanWordByGoogleFinish(String mean) {
            calls.add("google " + mean);
        }

        public void showMeanWordByYandexFinish(String mean) {
            calls.add("yandex " + mean);
        }

        public void showError(String errorCode) {
            calls.add("error " + errorCode);
        }
    }
}
