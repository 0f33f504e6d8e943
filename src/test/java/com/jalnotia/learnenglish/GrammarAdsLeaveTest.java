package com.jalnotia.learnenglish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnotia.learnenglish.entry.CategoryEntry;
import com.jalnotia.learnenglish.translate.DictionaryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import eaglecs.lib.awabeapp.AdmodJalnotiaAppActivity;
import eaglecs.lib.awabeapp.AppEntry;
import eaglecs.lib.awabeapp.DefJalnotiaApp;
import eaglecs.lib.awabeapp.JalnotiaAppActivity;
import eaglecs.lib.awabeapp.RatingJalnotiaAppActivity;
import eaglecs.lib.common.UtilRandom;
import eaglecs.lib.controler.ReferenceControl;

/** Grammar lessons, remove ads, leaving a screen (house ad / rating), other apps. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GrammarAdsLeaveTest.FixedDraw.class)
public class GrammarAdsLeaveTest {
    private static final String FIRST_APP = "com.jalnotia.englishspeaking";

    /** Fixes the app's random draws, which decide whether an ad step runs. */
    @Implements(UtilRandom.class)
    public static class FixedDraw {
        static int draw;

        @Implementation
        protected static int random(int min, int max) {
            return draw;
        }
    }

    @Before
    public void setUp() {
        FixedDraw.draw = 5; // no remove-ads prompt at start
        DefJalnotiaApp.appList = null;
    }

    @Test
    @Config(qualifiers = "vi")
    public void vietnameseUserOpensAndReadsGrammarLesson() throws Exception {
        MainActivity main = AppDriver.launchApp();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ic_header_grammar).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ic_translate).getVisibility());
        BasicGrammarActivity grammar = follow(main, R.id.ic_header_grammar, BasicGrammarActivity.class);
        ListView list = grammar.findViewById(R.id.list_view_general);
        assertTrue(AppDriver.waitFor(() -> list.getChildCount() > 0));
        View row = list.getChildAt(0);
        assertEquals("Thì hiện tại đơn", ((TextView) row.findViewById(R.id.title)).getText().toString());
        GrammarContentActivity lesson = follow(grammar, row, R.id.item_grammar, GrammarContentActivity.class);
        WebView web = lesson.findViewById(R.id.webview_grammar_detail);
        assertEquals("file:///android_asset/grammar/present_simple.html", shadowOf(web).getLastLoadedUrl());
        try (InputStream in = lesson.getAssets().open("grammar/present_simple.html")) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html.contains("Thì hiện tại đơn (Present simple)"));
        }
        assertEquals("https://translate.google.com/", click(lesson, R.id.img_dictionary).getDataString());

        // A recreated view of the same fragment lists each lesson once.
        int lessons = grammar.getResources().getStringArray(R.array.grammar_data).length;
        android.app.Fragment fragment = grammar.getFragmentManager().findFragmentByTag("fragment");
        grammar.getFragmentManager().beginTransaction().detach(fragment).commitNow();
        grammar.getFragmentManager().beginTransaction().attach(fragment).commitNow();
        ListView again = grammar.findViewById(R.id.list_view_general);
        assertTrue(AppDriver.waitFor(() -> again.getAdapter() != null));
        assertEquals(lessons, again.getAdapter().getCount());
    }

    @Test
    public void removeAdsScreenAnswersUnpaid() {
        MainActivity main = AppDriver.launchApp();
        RemoveAdsActivity removeAds = follow(main, R.id.img_proactive, RemoveAdsActivity.class);
        TextView price = removeAds.findViewById(R.id.tv_price);
        assertEquals(removeAds.getString(R.string.price), price.getText().toString());
        removeAds.findViewById(R.id.btn_purchase).performClick();
        AppDriver.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Unable to retrieve product details", ShadowToast.getTextOfLatestToast());
        assertFalse(ReferenceControl.isProActive(removeAds));
        assertFalse(removeAds.isFinishing());
    }

    @Test
    public void leavingMainOnlineShowsHouseAdOfDownloadedApp() {
        MainActivity main = AppDriver.launchApp();
        assertTrue(AppDriver.waitFor(() -> DefJalnotiaApp.appList != null));
        assertEquals(3, DefJalnotiaApp.appList.size());
        drain(main);
        main.finish(); // Robolectric's Back skips the activity's own finish()
        Intent ad = started(main);
        assertEquals(AdmodJalnotiaAppActivity.class.getName(), ad.getComponent().getClassName());
        AdmodJalnotiaAppActivity adScreen = AppDriver.start(AdmodJalnotiaAppActivity.class, ad);
        assertTrue(AppDriver.texts(adScreen.getWindow().getDecorView()).contains("English Speaking Practice"));
        Intent store = clickText(adScreen, "Install");
        assertEquals("market://details?id=" + FIRST_APP, store.getDataString());
    }

    @Test
    public void houseAdAndRatingRules() {
        MainActivity main = AppDriver.launchApp();
        assertTrue(AppDriver.waitFor(() -> DefJalnotiaApp.appList != null));
        FixedDraw.draw = 0;
        // Pro users see neither screen.
        ReferenceControl.setProActive(main, true);
        assertNull(leaveLesson());
        ReferenceControl.setProActive(main, false);
        // An installed app is skipped; an app shown once is not shown again.
        installPackage(FIRST_APP);
        Intent ad = leaveLesson();
        assertEquals("com.jalnotia.speakamericanenglish", ((AppEntry) ad.getSerializableExtra("EXTRA_APP_ENTRY")).getStrpackage());
        AppDriver.start(AdmodJalnotiaAppActivity.class, ad);
        ad = leaveLesson();
        assertEquals("com.jalnotia.learnandplayenglish", ((AppEntry) ad.getSerializableExtra("EXTRA_APP_ENTRY")).getStrpackage());
        AppDriver.start(AdmodJalnotiaAppActivity.class, ad);
        // None left: the rating screen, until the user has rated.
        Intent rating = leaveLesson();
        assertEquals(RatingJalnotiaAppActivity.class.getName(), rating.getComponent().getClassName());
        Activity ratingScreen = AppDriver.start(RatingJalnotiaAppActivity.class, rating);
        assertEquals("market://details?id=" + main.getPackageName(), clickText(ratingScreen, "Rate").getDataString());
        assertNull(leaveLesson());
        // Offline the main screen closes plainly.
        ReferenceControl.setRatedApp(main, false);
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        drain(main);
        main.finish();
        assertNull(started(main));
        assertTrue(main.isFinishing());
    }

    @Test
    public void otherAppsTranslateAndPronunciationOpenTheirTargets() {
        MainActivity main = AppDriver.launchApp();
        assertTrue(AppDriver.waitFor(() -> DefJalnotiaApp.appList != null));
        assertEquals("https://translate.google.com/", click(main, R.id.ic_translate).getDataString());
        main.findViewById(R.id.ic_tab_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.jalnotia.englishpronunciation", click(main, R.id.menu_pronun).getDataString());
        JalnotiaAppActivity others = follow(main, R.id.menu_other_app, JalnotiaAppActivity.class);
        ListView apps = (ListView) ((ViewGroup) others.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(3, apps.getAdapter().getCount());
        apps.performItemClick(null, 1, 1);
        assertEquals("market://details?id=com.jalnotia.speakamericanenglish", started(others).getDataString());
        // The dictionary's search icon.
        EditText search = main.findViewById(R.id.edtsearch);
        search.setText("hello");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent dict = started(main);
        assertEquals(DictionaryActivity.class.getName(), dict.getComponent().getClassName());
        DictionaryActivity dictionary = AppDriver.start(DictionaryActivity.class, dict);
        assertEquals("https://translate.google.com/", click(dictionary, R.id.img_dictionary_search).getDataString());
    }

    private Intent leaveLesson() {
        CategoryEntry entry = new CategoryEntry();
        entry.setTitle("Present simple");
        entry.setUrl("grammar/present_simple.html");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GrammarContentActivity.class)
                .putExtra("EXTRA_GRAMMAR_CATEGORY", entry).putExtra("EXTRA_GRAMMAR_TITLE", entry.getTitle());
        GrammarContentActivity lesson = AppDriver.start(GrammarContentActivity.class, intent);
        Intent next = click(lesson, R.id.img_back);
        assertTrue(lesson.isFinishing());
        return next;
    }

    private static void installPackage(String name) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static Intent clickText(Activity activity, String text) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        views.removeIf(v -> !text.contentEquals(((TextView) v).getText()));
        drain(activity);
        views.get(0).performClick();
        return started(activity);
    }

    private static Intent click(Activity activity, int id) {
        drain(activity);
        activity.findViewById(id).performClick();
        return started(activity);
    }

    private static <T extends Activity> T follow(Activity from, int id, Class<T> cls) {
        return follow(from, from.getWindow().getDecorView(), id, cls);
    }

    private static <T extends Activity> T follow(Activity from, View root, int id, Class<T> cls) {
        drain(from);
        root.findViewById(id).performClick();
        Intent next = AppDriver.nextStarted(from);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return AppDriver.start(cls, next);
    }

    /** The activity the given one (or the application) started just now, or null. */
    private static Intent started(Activity from) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(from).getNextStartedActivity();
        return next != null ? next : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void drain(Activity from) {
        shadowOf(Looper.getMainLooper()).idle();
        while (started(from) != null) {
            // drop earlier starts
        }
    }
}
