/*
 * Checks start-up and the four lesson tabs under Robolectric: the database copy, the pro flag,
 * topic lists per locale and the intent a topic tap sends. openTab clicks a tab, idles the looper
 * and polls until the tagged fragment shows a list of at least three rows; checkTab builds on it
 * and assertRow reads a visible row's title and translation. copy runs the ServerDataController
 * task that SplashActivity uses and returns its error code, which tells a finished copy from a
 * failed one. The Util text coder is checked both by round trips and against titles stored in the
 * databases.
 */
package com.jalnotia.learnenglish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalnotia.learnenglish.common.Util;
import com.jalnotia.learnenglish.control.ServerDataController;
import com.jalnotia.learnenglish.database.LearnEnglishDB;
import com.jalnotia.learnenglish.entry.CategoryEntry;
import com.jalnotia.learnenglish.entry.PhraseEntry;
import com.jalnotia.learnenglish.fragment.TabBasicFragment;
import com.jalnotia.learnenglish.fragment.TabCommonFragment;
import com.jalnotia.learnenglish.fragment.TabHomeFragment;
import com.jalnotia.learnenglish.fragment.TabVocabFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import eaglecs.lib.common.WebserviceMess;
import eaglecs.lib.controler.ReferenceControl;

/** Start-up and the four lesson tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartAndTabsTest {
    /**
     * Unpacked database file names in key order: key k maps to DATABASES.get(k - 1).
     */
    private static final List<String> DATABASES = Arrays.asList("learnenglishdaily_v6.db",
            "database_1000phrase_v5.db", "englishwords_v5.db", "learn_play_english_v4.db");
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void startCopiesTheDatabasesAndOpensMainActivity() {
        MainActivity main = AppDriver.launchApp();
        assertFalse(ReferenceControl.isProActive(app));
        // The four databases are unpacked, and data.zip is gone from the data folder.
        File dir = new File(Util.getDatabasePath(app, 1)).getParentFile();
        // Exactly these four names and nothing else, so no archive or older version remains.
        assertEquals(new HashSet<>(DATABASES), new HashSet<>(Arrays.asList(dir.list())));
        assertTrue(AppDriver.texts(main.findViewById(R.id.main_fragment)).contains("Greetings"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.img_proactive).getVisibility());
        // A new MainActivity shuts the earlier speech engine down before making its own.
        TextToSpeech first = MainActivity.tts;
        // A second MainActivity replaces the static engine, and the first engine must then be shut
        // down.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(shadowOf(first).isShutdown());
    }

    @Test
    public void homeTabListsTopicsAndOpensOne() {
        // Type 1 belongs to the home tab; checkTab also expects the second topic's id to be 2.
        checkTab(R.id.ic_tab_home, TabHomeFragment.class, 1,
                "Greetings", "Greetings", "Getting to know people", "Getting to know people");
    }

    @Test
    @Config(qualifiers = "es")
    public void phraseTabListsTopicsAndOpensOne() {
        // Each lesson tab runs under another device locale: the translation column follows the
        // locale while the title stays English.
        checkTab(R.id.ic_tab_phrase, TabCommonFragment.class, 2,
                "Everyday phrases", "Frases cotidianas", "Questions", "Preguntas");
    }

    @Test
    @Config(qualifiers = "fr")
    public void vocabularyTabListsTopicsAndOpensOne() {
        checkTab(R.id.ic_tab_vocab, TabVocabFragment.class, 3,
                "Food and drink", "Nourriture et boissons", "Home and family", "Maison et famille");
    }

    @Test
    @Config(qualifiers = "hi")
    public void basicTabListsTopicsAndOpensOne() {
        checkTab(R.id.ic_tab_basic, TabBasicFragment.class, 4, "Things", "चीज़ें", "Animals", "जानवर");
    }

    /** Vietnamese device: the app stores "vi" at start; a database without that column shows the title. */
    @Test
    @Config(qualifiers = "vi")
    public void vietnameseUiShowsVietnameseAndFallsBackToTitleWithoutTheColumn() {
        MainActivity main = AppDriver.launchApp();
        ListView home = openTab(main, R.id.ic_tab_home, TabHomeFragment.class);
        assertRow(home, 0, "Greetings", "Chào hỏi");
        assertRow(home, 2, "Travel and shopping", "Du lịch và mua sắm");

        // With the vi column of database 2 renamed, the phrase tab shows the title in both places
        // and the entry's translation is empty.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(Util.getDatabasePath(app, 2), null, 0)) {
            db.execSQL("ALTER TABLE category RENAME COLUMN vi TO old_vi");
        }
        ListView phrase = openTab(main, R.id.ic_tab_phrase, TabCommonFragment.class);
        assertRow(phrase, 0, "Everyday phrases", "Everyday phrases");
        assertEquals("", ((CategoryEntry) phrase.getAdapter().getItem(0)).getTranslate());
    }

    /** An earlier grant that billing no longer holds is cleared; the pro branch still reaches MainActivity. */
    @Test
    public void stalePurchaseIsClearedAtStart() {
        // A granted flag is stored before launch; start-up clears it, the proactive icon shows and
        // the other-app icon is hidden.
        ReferenceControl.setProActive(app, true);
        MainActivity main = AppDriver.launchApp();
        assertFalse(ReferenceControl.isProActive(app));
        assertEquals(View.VISIBLE, main.findViewById(R.id.img_proactive).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.img_other_app).getVisibility());
    }

    @Test
    public void copyRunsOnlyWhenADatabaseIsMissingAndPathsCoverKeysOneToFour() throws Exception {
        // Before any copy no path is known, so getDatabasePath returns null.
        assertNull("not copied yet", Util.getDatabasePath(app, 1));
        File data = new File(app.getExternalFilesDir(null), "jalnotia.learnenglish/data");
        data.mkdirs();
        // A file under an older version name is expected to be deleted by the copy.
        File old = new File(data, "learnenglishdaily_v5.db");
        Files.write(old.toPath(), new byte[]{1});
        copy();
        assertFalse("old version removed", old.exists());
        // Keys 1 to 4 map onto DATABASES in order, and keys 0, 5 and -1 give null.
        for (int key = 1; key <= 4; key++) {
            assertEquals(new File(data, DATABASES.get(key - 1)).getAbsolutePath(), Util.getDatabasePath(app, key));
        }
        for (int key : new int[]{0, 5, -1}) {
            assertNull("key " + key, Util.getDatabasePath(app, key));
        }

        // Changed content survives a second copy while all four files are present, so existing
        // files are left alone.
        File first = new File(data, DATABASES.get(0));
        Files.write(first.toPath(), "kept".getBytes());
        copy();
        assertEquals("kept", new String(Files.readAllBytes(first.toPath())));

        // With one file removed the copy runs again and reports 200, and the vocabulary database
        // then reads three categories.
        assertTrue(new File(data, DATABASES.get(2)).delete());
        assertEquals(200, copy());
        assertEquals(3, new LearnEnglishDB(app, 3).getListCategoryCommonVocab().size());
        assertFalse(new File(data, "data.zip").exists());

        // A data folder that can't be written to: the archive is never copied, which is reported.
        assertTrue(deleteAll(data) && data.createNewFile());
        // 300 is the code reported when the data folder is a plain file.
        assertEquals(300, copy());
    }

    /**
     * Deletes only the entries directly inside dir, then dir itself; the result is true only once
     * dir is gone.
     */
    private static boolean deleteAll(File dir) {
        for (File f : dir.listFiles()) {
            f.delete();
        }
        return dir.delete();
    }

    @Test
    public void encryptionRoundTripsSpacesAndMatchesTheDatabases() {
        // The codes include a negative one; each must give text without spaces that decodes back
        // to the input.
        for (int code : new int[]{1, 7, 23, 40, -3}) {
            String text = "Thank you very much";
            String coded = Util.encryption_(text, code);
            assertFalse(coded.contains(" "));
            assertEquals(text, Util.decryption(coded, code));
        }
        // Both null and empty input decode to an empty string.
        assertEquals("", Util.decryption(null, 3));
        assertEquals("", Util.decryption("", 3));
        // The stored phrases decode with their own ids.
        copy();
        List<String> titles = new ArrayList<>();
        for (PhraseEntry phrase : new LearnEnglishDB(app, 1).getListPhraseCommunicate(1)) {
            titles.add(phrase.getTitle());
        }
        // The exact titles and their order show that each stored row is decoded on reading.
        assertEquals(Arrays.asList("Hello", "Good morning", "How are you?", "See you later"), titles);
    }

    /** Launches the app, opens the tab, checks the first two rows and their images, taps the second. */
    private void checkTab(int tab, Class<? extends Fragment> fragment, int type, String title0,
                          String translate0, String title1, String translate1) {
        MainActivity main = AppDriver.launchApp();
        ListView list = openTab(main, tab, fragment);
        // Each tab's list holds three topics in the test data.
        assertEquals(3, list.getAdapter().getCount());
        assertRow(list, 0, title0, translate0);
        assertRow(list, 1, title1, translate1);
        // Images load after the rows appear, so each is polled; r is copied because the lambda
        // needs an effectively final value.
        for (int row = 0; row < 2; row++) {
            int r = row;
            assertTrue("topic image " + row, AppDriver.waitFor(() ->
                    ((ImageView) list.getChildAt(r).findViewById(R.id.img_category)).getDrawable() != null));
        }

        // Tapping the second row must start PhraseActivity carrying that topic's title, id 2 and
        // the tab's type.
        list.getChildAt(1).findViewById(R.id.item_general).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = AppDriver.nextStarted(main, PhraseActivity.class);
        assertNotNull("PhraseActivity started", intent);
        // resolveActivity confirms the intent matches an activity declared in the manifest.
        assertNotNull("registered", app.getPackageManager().resolveActivity(intent, 0));
        CategoryEntry entry = (CategoryEntry) intent.getSerializableExtra("EXTRA_CATEFORY_ENTRY");
        assertEquals(title1, entry.getTitle());
        assertEquals(2, entry.getId());
        assertEquals(type, entry.getType());
    }

    private static ListView openTab(MainActivity main, int tab, Class<? extends Fragment> fragment) {
        main.findViewById(tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A one-element array lets the lambda hand the found list back out.
        ListView[] list = new ListView[1];
        assertTrue("tab lists its topics", AppDriver.waitFor(() -> {
            Fragment shown = main.getSupportFragmentManager().findFragmentByTag("fragment");
            // The swap and the view inflation can lag the click, so this waits for a fragment of
            // the expected class that already has a view.
            if (!fragment.isInstance(shown) || shown.getView() == null) {
                return false;
            }
            list[0] = shown.getView().findViewById(R.id.lv_category);
            // Three children means the rows are laid out, so getChildAt works in the callers.
            return list[0].getAdapter() != null && list[0].getChildCount() >= 3;
        }));
        return list[0];
    }

    private static void assertRow(ListView list, int row, String title, String translate) {
        View item = list.getChildAt(row);
        assertEquals(title, ((TextView) item.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(translate, ((TextView) item.findViewById(R.id.tv_translate)).getText().toString());
    }

    /** Runs the start-up copy (ServerDataController message 0) as SplashActivity does; its code. */
    private int copy() {
        // Message 0 stores its WebserviceMess and counts as handled; any other message resets done
        // to null and returns false.
        WebserviceMess[] done = new WebserviceMess[1];
        new ServerDataController(app, new Handler(Looper.getMainLooper(),
                msg -> (done[0] = msg.what == 0 ? (WebserviceMess) msg.obj : null) != null), 0)
                .executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
        assertTrue("copy reported back", AppDriver.waitFor(() -> done[0] != null));
        // 200 after a finished copy and 300 when the data folder can't be written, as the tests
        // above expect.
        return done[0].getErrorCode();
    }
}
