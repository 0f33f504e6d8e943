/*
 * Hosts the app's home screen: a six-tab bar that swaps fragments into one container, a search box
 * whose suggestion list follows the on-screen keyboard, voice input, and a shared text-to-speech
 * engine. onCreate wires the views, starts an async fetch of the phrases that feed the search
 * adapter, and picks a startup prompt: remove-ads, notification permission, or neither. Typed or
 * spoken queries go to Util.translate, and picking a suggestion opens SearchDetailActivity. On
 * each start an app-list database is downloaded and read into DefJalnotiaApp.appList. On finish,
 * non-pro online users may see an ad or rating screen.
 */
package com.jalnotia.learnenglish;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.jalnotia.learnenglish.adapter.SearchAdapter;
import com.jalnotia.learnenglish.common.Def;
import com.jalnotia.learnenglish.common.DefMessage;
import com.jalnotia.learnenglish.common.Util;
import com.jalnotia.learnenglish.control.ServerDataController;
import com.jalnotia.learnenglish.database.BookMarkDB;
import com.jalnotia.learnenglish.fragment.TabBasicFragment;
import com.jalnotia.learnenglish.fragment.TabCommonFragment;
import com.jalnotia.learnenglish.fragment.TabFavoriteFragment;
import com.jalnotia.learnenglish.fragment.TabHomeFragment;
import com.jalnotia.learnenglish.fragment.TabSettingFragment;
import com.jalnotia.learnenglish.fragment.TabVocabFragment;
import com.jalnotia.learnenglish.object.OnKeyboardVisibilityListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import eaglecs.lib.awabeapp.AdmodJalnotiaAppActivity;
import eaglecs.lib.awabeapp.AppEntry;
import eaglecs.lib.awabeapp.DefJalnotiaApp;
import eaglecs.lib.awabeapp.JalnotiaAppActivity;
import eaglecs.lib.awabeapp.RatingJalnotiaAppActivity;
import eaglecs.lib.base.BaseActionBarActivity;
import eaglecs.lib.common.UtilFunction;
import eaglecs.lib.common.UtilLanguage;
import eaglecs.lib.common.UtilRandom;
import eaglecs.lib.common.UtilStorage;
import eaglecs.lib.common.UtilToast;
import eaglecs.lib.common.WebserviceMess;
import eaglecs.lib.controler.ReferenceControl;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Registers itself as the click handler for the tab and header icons and as the receiver of
 * keyboard show/hide events from setKeyboardVisibilityListener.
 */
public class MainActivity extends BaseActionBarActivity implements View.OnClickListener, OnKeyboardVisibilityListener {
    /**
     * These are static, so there is one engine shared by every MainActivity instance. Each
     * onCreate shuts it down and replaces it, and speakUSLocale can be called from anywhere
     * without an instance.
     */
    static TextToSpeech tts;
    static boolean isTTSInitialized = false;

    /**
     * Stays null until getDataSuggest's callback delivers the phrase list, so any text typed
     * before then only toggles the icons and filters nothing.
     */
    SearchAdapter adapter;
    EditText edtsearch;
    ImageView imgDelete, imgMicro;
    /**
     * Container of the suggestion list; keyboard visibility, Back, onResume and a finished search
     * each show or hide it.
     */
    FrameLayout frSuggest;

    /**
     * Request code that onActivityResult matches to recognise results from the speech recogniser
     * started in startSpeakerGoogle.
     */
    private final int SPEECH_RECOGNITION_CODE = 1111;

    /**
     * Static so any screen can speak a phrase without holding this activity. Calls made before
     * onInit has reported success, or after shutdownTTS, do nothing.
     */
    public static void speakUSLocale(String message) {
        if (isTTSInitialized && tts != null) {
            try {
                // isLanguageAvailable returns a non-negative code when US English is usable and a
                // negative one when data is missing or unsupported; in that case the engine keeps
                // its current language.
                if (tts.isLanguageAvailable(Locale.US) >= 0) {
                    tts.setLanguage(Locale.US);
                }
                tts.setSpeechRate(0.6f);
                // QUEUE_FLUSH drops any phrase still being spoken, so rapid taps always play the
                // latest text rather than queueing.
                tts.speak(message, TextToSpeech.QUEUE_FLUSH, null);
            } catch (Exception e) {
                Log.e("TTS", "speakUSLocale: " + e);
            }
        }
    }

    /**
     * Exceptions from shutdown are swallowed so finish and initializeTTS can always continue;
     * nulling tts makes speakUSLocale skip until a new engine is built.
     */
    public static void shutdownTTS() {
        if (tts != null){
            try{
                tts.shutdown();
            }catch (Exception e){}
            tts=null;
        }
    }

    /**
     * Favorite-entry position from the launching intent, or -1 when the activity was opened
     * normally; filled by initFragment.
     */
    int posReminder = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UtilLanguage.updateLanguage(this);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.activity_main);
        // Starts the background phrase fetch before the views are looked up; its callback runs
        // later on the main thread, by which time onCreate has assigned edtsearch.
        getDataSuggest();
        findViewById(R.id.ic_tab_home).setOnClickListener(this);
        findViewById(R.id.ic_tab_phrase).setOnClickListener(this);
        findViewById(R.id.ic_tab_vocab).setOnClickListener(this);
        findViewById(R.id.ic_tab_basic).setOnClickListener(this);
        findViewById(R.id.ic_tab_favorite).setOnClickListener(this);
        findViewById(R.id.ic_tab_setting).setOnClickListener(this);
        edtsearch = findViewById(R.id.edtsearch);
        imgDelete = findViewById(R.id.img_delete);
        imgMicro = findViewById(R.id.img_micro);
        frSuggest = findViewById(R.id.fr_suggest);
        findViewById(R.id.img_proactive).setOnClickListener(this);
        findViewById(R.id.ic_header_grammar).setOnClickListener(this);

        setUpHeader();

        // initFragment must run before the startup-prompt branch below, because that branch reads
        // posReminder, which initFragment sets.
        initFragment();

        // Pro users get the other-apps icon in place of the remove-ads icon, and are asked only
        // about notifications.
        if (ReferenceControl.isProActive(MainActivity.this)) {
            findViewById(R.id.img_proactive).setVisibility(GONE);
            findViewById(R.id.img_other_app).setVisibility(VISIBLE);
            findViewById(R.id.img_other_app).setOnClickListener(this);
            // POST_NOTIFICATIONS is a runtime permission only from Android 13, so older versions
            // skip the prompt; the 1000 ms delay lets the first layout finish before the dialog
            // appears.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                    new Handler().postDelayed(() -> showAskNotify(), 1000);
                }
            }

        } else {
            findViewById(R.id.img_other_app).setVisibility(GONE);
            findViewById(R.id.img_proactive).setVisibility(VISIBLE);
            findViewById(R.id.img_proactive).setOnClickListener(this);
            // Non-pro users who did not arrive through a favorite entry are sent to the remove-ads
            // screen when this random draw is below 2; otherwise they get the notification prompt
            // if it still applies.
            int ran = UtilRandom.random(0, 9);
            if (ran < 2 && posReminder == -1) {
                new Handler().postDelayed(this::startRemoveAdsActivity, 1000);
            }else {
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                        new Handler().postDelayed(() -> showAskNotify(), 1000);
                    }
                }
            }
        }
        // Replaces any engine left by an earlier instance, since tts is static.
        initializeTTS(this);
        initImageLoader(this);
        imgMicro.setOnClickListener(view -> startSpeakerGoogle());

        imgDelete.setOnClickListener(view -> edtsearch.setText(""));

        edtsearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters the suggestions on every keystroke; clearing the box (delete icon or a
                // finished search) filters with an empty string.
                if (adapter != null) {

                    adapter.getFilter().filter(s.toString());
                }
                // Exactly one of the delete and microphone icons is visible: delete while the box
                // has text, microphone while it is empty.
                if (!edtsearch.getText().toString().isEmpty()) {
                    imgDelete.setVisibility(View.VISIBLE);
                    imgMicro.setVisibility(GONE);
                } else {
                    imgDelete.setVisibility(GONE);
                    imgMicro.setVisibility(VISIBLE);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Tapping or focusing the box shows suggestions even when the keyboard listener reports no
        // change, for example when the keyboard is already open.
        edtsearch.setOnClickListener(view -> frSuggest.setVisibility(VISIBLE));
        edtsearch.setOnFocusChangeListener((view, b) -> {
            if (b) {
                frSuggest.setVisibility(VISIBLE);
            }
        });

        // Passes this activity so onVisibilityChanged shows suggestions when the keyboard opens
        // and hides them when it closes.
        setKeyboardVisibilityListener(this);
        // Handles both the search and done keys, since the IME action depends on the keyboard and
        // layout.
        edtsearch.setOnEditorActionListener((view, actionId, keyEvent) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || actionId == EditorInfo.IME_ACTION_DONE) {
                String query = view.getText().toString();
                // An empty query returns false, so the key falls through to the default IME
                // behaviour instead of translating nothing.
                if (!query.isEmpty()) {
                    Util.translate(this, view.getText().toString(), "en");
                    UtilFunction.closeKeyboard(getApplicationContext(), edtsearch);
                    frSuggest.setVisibility(GONE);
                    // Clearing the text fires onTextChanged again, which resets the adapter filter
                    // and brings back the microphone icon.
                    edtsearch.setText("");
                    return true;
                } else return false;
            }
            return false;
        });

    }

    private void startRemoveAdsActivity() {
        startActivity(new Intent(this, RemoveAdsActivity.class));
    }

    /**
     * A launch carrying EXTRA_PHRASE_ENTRY_POS, for example -1 versus 5, opens the Home tab or
     * TabFavoriteFragment for entry 5 and tints Favorite as selected.
     */
    private void initFragment() {
        posReminder = getIntent().getIntExtra("EXTRA_PHRASE_ENTRY_POS", -1);
        if (posReminder == -1) {
            changeFragment(new TabHomeFragment());
        } else {
            changeFragment(TabFavoriteFragment.newInstance(posReminder));
            ((ImageView) findViewById(R.id.ic_tab_home)).setColorFilter(getResources().getColor(R.color.tint_color_off));
            ((ImageView) findViewById(R.id.ic_tab_favorite)).setColorFilter(getResources().getColor(R.color.tint_color_on));
        }
    }

    /**
     * Exactly one header icon is visible: the grammar icon for Vietnamese and the translate icon
     * for any other language. The translate click listener is set either way.
     */
    private void setUpHeader() {
        findViewById(R.id.ic_translate).setOnClickListener(v -> UtilFunction.startComboTranslate(this));
        if (!UtilLanguage.isVietnamese(this)) {
            findViewById(R.id.ic_header_grammar).setVisibility(GONE);
            findViewById(R.id.ic_translate).setVisibility(VISIBLE);
        } else {
            findViewById(R.id.ic_header_grammar).setVisibility(View.VISIBLE);
            findViewById(R.id.ic_translate).setVisibility(GONE);
        }
    }

    /**
     * The transaction is not added to the back stack, so Back never returns to an earlier tab; it
     * reaches onBackPressed instead.
     */
    private void changeFragment(Fragment fragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.main_fragment, fragment, "fragment")
                .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commit();
    }

    /**
     * Each tab case tints its own icon with tint_color_on and the other five with tint_color_off,
     * then replaces the container with a new fragment instance, so a tab's earlier state is not
     * kept.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_proactive:
                startActivity(new Intent(this, RemoveAdsActivity.class));
                break;
            case R.id.img_other_app:
                startActivity(new Intent(this, JalnotiaAppActivity.class));
                break;
            case R.id.ic_tab_home:
                ((ImageView) findViewById(R.id.ic_tab_home)).setColorFilter(getResources().getColor(R.color.tint_color_on));
                ((ImageView) findViewById(R.id.ic_tab_phrase)).setColorFilter(getResources().getColor(R.color.tint_color_off));
                ((ImageView) findViewById(R.id.ic_tab_vocab)).setColorFilter(getResources().getColor(R.color.tint_color_off));
                ((ImageView) findViewById(R.id.ic_tab_basic)).setColorFilter(getResources().getColor(R.color.tint_color_off));
                ((ImageView) findViewById(R.id.ic_tab_favorite)).setColorFilter(getResources().getColor(R.color.tint_color_off));
                ((ImageView) findViewById(R.id.ic_tab_setting)).setColorFilter(getResources().getColor(R.color.tint_color_off));
                changeFragment(new TabHomeFragment());
                break;
            case R.id.ic_tab_phrase:
                ((ImageView) findViewById(R.id.ic_tab_home)).setColorFilter(getResources().getColor(R.color.tint_color_off));
                ((ImageView) findViewById(R.id.ic_tab_phrase)).setColorFilter(getResources().getColor(R.color.tint_color_on));
                ((ImageView) findViewById(R.id.ic_tab_vocab)).setColorFilter(getResources().getColor(R.color.tint_color_off));
                ((ImageView) findViewById(R.id.ic_tab_basic)).setColorFilter(getResources().getColor(R.color.tint_color_off));
                ((ImageView) findViewById(R.id.ic_tab_favorite)).setColorFilter(getResources().getColor(R.color.tint_color_off));
                ((ImageView) findViewById(R.id.ic_tab_setting)).setColorFilter(getResources().getColor(R.color.tint_color_off));
                changeFragment(new TabCommonFragment());
                break;
            case R.id.ic_tab_vocab:
                ((ImageView) findViewById(R.id.ic_tab_home)).setColorFilter(getResources().getColor(R.color.tint_color_off));
                ((ImageView) findViewById(R.id.ic_tab_phrase)).setColorFilter(getResources().getColor(R.color.tint_color_off));
                ((ImageView) findViewById(R.id.ic_tab_vocab)).setColorFilter(getResources().getColor(R.color.tint_color_on));
                ((ImageView) findViewById(R.id.ic_tab_basic)).setColorFilter(getResources().getColor(R.color.tint_color_off));
                ((ImageView) findViewById(R.id.ic_tab_favorite)).setColorFilter(getResources().getColor(R.color.tint_color_off));
                ((ImageView) findViewById(R.id.ic_tab_setting)).setColorFilter(getResources().getColor(R.color.tint_color_off));
                changeFragment(new TabVocabFragment());
                break;
            case R.id.ic_header_grammar:
                startActivity(new Intent(MainActivity.this, BasicGrammarActivity.class));
                break;
            case R.id.ic_tab_basic:
                ((ImageView) findViewById(R.id.ic_tab_home)).setColorFilter(getResources().getColor(R.color.tint_color_off));
                ((ImageView) findViewById(R.id.ic_tab_phrase)).setColorFilter(getResources().getColor(R.color.tint_color_off));
                ((ImageView) findViewById(R.id.ic_tab_vocab)).setColorFilter(getResources().getColor(R.color.tint_color_off));
                ((ImageView) findViewById(R.id.ic_tab_basic)).setColorFilter(getResources().getColor(R.color.tint_color_on));
                ((ImageView) findViewById(R.id.ic_tab_favorite)).setColorFilter(getResources().getColor(R.color.tint_color_off));
                ((ImageView) findViewById(R.id.ic_tab_setting)).setColorFilter(getResources().getColor(R.color.tint_color_off));
                changeFragment(new TabBasicFragment());
                break;
            case R.id.ic_tab_favorite:
                ((ImageView) findViewById(R.id.ic_tab_home)).setColorFilter(getResources().getColor(R.color.tint_color_off));
                ((ImageView) findViewById(R.id.ic_tab_phrase)).setColorFilter(getResources().getColor(R.color.tint_color_off));
                ((ImageView) findViewById(R.id.ic_tab_vocab)).setColorFilter(getResources().getColor(R.color.tint_color_off));
                ((ImageView) findViewById(R.id.ic_tab_basic)).setColorFilter(getResources().getColor(R.color.tint_color_off));
                ((ImageView) findViewById(R.id.ic_tab_favorite)).setColorFilter(getResources().getColor(R.color.tint_color_on));
                ((ImageView) findViewById(R.id.ic_tab_setting)).setColorFilter(getResources().getColor(R.color.tint_color_off));
                changeFragment(new TabFavoriteFragment());
                break;
            case R.id.ic_tab_setting:
                ((ImageView) findViewById(R.id.ic_tab_home)).setColorFilter(getResources().getColor(R.color.tint_color_off));
                ((ImageView) findViewById(R.id.ic_tab_phrase)).setColorFilter(getResources().getColor(R.color.tint_color_off));
                ((ImageView) findViewById(R.id.ic_tab_vocab)).setColorFilter(getResources().getColor(R.color.tint_color_off));
                ((ImageView) findViewById(R.id.ic_tab_basic)).setColorFilter(getResources().getColor(R.color.tint_color_off));
                ((ImageView) findViewById(R.id.ic_tab_favorite)).setColorFilter(getResources().getColor(R.color.tint_color_off));
                ((ImageView) findViewById(R.id.ic_tab_setting)).setColorFilter(getResources().getColor(R.color.tint_color_on));
                changeFragment(new TabSettingFragment());
                break;
        }
    }

    /**
     * The first Back press only closes an open suggestion list; a second one leaves the activity.
     */
    @Override
    public void onBackPressed() {
        if (frSuggest.getVisibility() == VISIBLE) {
            frSuggest.setVisibility(GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * onInit arrives asynchronously, so a call to speakUSLocale made right after this returns is
     * silently skipped. An earlier engine is shut down first; if the constructor throws, tts stays
     * null.
     */
    public void initializeTTS(Context context) {
        shutdownTTS();
        try {
            tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (status == TextToSpeech.SUCCESS) {
                        isTTSInitialized = true;
                        Log.d("TTS","isTTSInitialized = true;");
                    } else {
                        isTTSInitialized = false;
                        Log.d("TTS","isTTSInitialized = false;");
                    }
                }
            });
        } catch (Exception e) {
            Log.e("TTS", "initializeTTS : " + e.toString());
        }
    }

    /**
     * Shuts down the shared engine before leaving. Offline users, and online pro users, just
     * finish. An online non-pro user sees the ad-app screen when getAppEntryAdmod returns an
     * entry; otherwise they see the rating screen if the app is not yet rated.
     */
    @Override
    public void finish() {
        shutdownTTS();
        if (!UtilFunction.isOnline(this)) {
            super.finish();
        } else {
            if (!ReferenceControl.isProActive(this)) {
                AppEntry appEntry = getAppEntryAdmod();
                if (appEntry != null && !ReferenceControl.isProActive(this)) {
                    Intent showAdsAppActivity = new Intent(this, AdmodJalnotiaAppActivity.class);
                    showAdsAppActivity.putExtra("EXTRA_APP_ENTRY", appEntry);
                    startActivity(showAdsAppActivity);
                } else if (!ReferenceControl.isRatedApp(this)) {
                    startActivity(new Intent(this, RatingJalnotiaAppActivity.class));
                }
            }
            // The ad or rating activity is started before super.finish, so it comes up as this one
            // closes.
            super.finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the app-list file is refreshed each time the activity becomes
        // visible while online.
        getJalnotiaAppDB();

    }

    /**
     * Downloads the app-list database into a storage directory and reloads it. The call passes
     * 1024 * 1024 * 2 = 2,097,152 bytes, the same arguments getAppList uses, so both look in the
     * same place. Nothing happens offline or when no directory is returned.
     */
    private void getJalnotiaAppDB() {
        File storageDir = UtilStorage.getStorageDirByMinFreeSpace(this, "com.jalnotia", 1024 * 1024 * 2, true);
        if (UtilFunction.isOnline(this) && storageDir != null) {
            String dirPath = storageDir.getAbsolutePath();
            AndroidNetworking.download(getResources().getString(R.string.url_database_jalnotia_app),
                    dirPath, getResources().getString(R.string.sdcard_jalnotia_db_new))
                    .setTag("downloadJalnotiaApp")
                    .setPriority(Priority.MEDIUM)
                    .build()
                    .setDownloadProgressListener((bytesDownloaded, totalBytes) -> {
                    })
                    .startDownload(new DownloadListener() {
                        // Both completion and error call getAppList, so a file kept from an
                        // earlier download is still read when this download fails.
                        @Override
                        public void onDownloadComplete() {
                            getAppList();
                        }

                        @Override
                        public void onError(ANError error) {
                            getAppList();
                        }
                    });
        }
    }

    /**
     * Checks in order: microphone permission, then connectivity, then whether a recogniser exists.
     * Each failed check stops here with a request, toast or dialog.
     */
    private void startSpeakerGoogle() {
        // The request uses code 10, which onRequestPermissionsResult does not handle, so after
        // granting access the user taps the microphone again to start listening.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 10);
            return;
        }
        if (!UtilFunction.isOnline(this)) {
            UtilToast.showMessage(R.string.no_internet_connect_translate, this);
            return;
        }


        // Free-form English (en-US) recognition returning at most 3 candidates, with the silence
        // length for a possibly complete utterance set to 20000 ms.
        Intent speakIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        speakIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        speakIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, "en");
        String language = "en-US";
        speakIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language);
        speakIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 3);
        speakIntent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS, 20000);
        try {
            startActivityForResult(speakIntent, SPEECH_RECOGNITION_CODE);
        } catch (ActivityNotFoundException e) {
            if (!UtilFunction.isAppInstall(this, "com.google.android.googlequicksearchbox")) {
                new AlertDialog.Builder(this)
                        .setMessage("Sorry! Speech recognition is not supported in this device. Please enable Google!")
                        .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                            UtilFunction.gotoAppMarket(this, "com.google.android.googlequicksearchbox");
                        }).setNegativeButton(android.R.string.no, (dialog, which) -> {
                    dialog.dismiss();
                }).show();
            } else {
                new AlertDialog.Builder(this)
                        .setMessage("Sorry! Speech recognition is not supported in this device. Please enable Google TTS!")
                        .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                            UtilFunction.gotoAppMarket(this, "com.google.android.tts");
                        }).setNegativeButton(android.R.string.no, (dialog, which) -> {
                    dialog.dismiss();
                }).show();
            }
        }
    }

    /**
     * Only the first of the returned candidates is translated; a cancelled or empty result does
     * nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case SPEECH_RECOGNITION_CODE:
                if (resultCode == RESULT_OK && null != data) {
                    ArrayList<String> result = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    if (result != null && result.size() > 0) {
                        Util.translate(this, result.get(0), "en");
                    }
                }
                break;
        }
    }

    /**
     * Runs ServerDataController on the thread-pool executor; the Handler is built on the main
     * thread, so its callback runs there and may touch views.
     */
    private void getDataSuggest() {
        // The callback stores the phrase list as bookmarks, builds the search adapter and binds
        // the suggestion list. A null result leaves adapter null and the list empty.
        new ServerDataController(this, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                WebserviceMess result = (WebserviceMess) msg.obj;
                if (result == null)
                    return false;
                ArrayList data = (ArrayList) result.getData();
                new BookMarkDB(MainActivity.this).setBookMark(data);
                adapter = new SearchAdapter(MainActivity.this, data);
                ListView list = findViewById(R.id.listphrase);
                list.setAdapter(adapter);
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent it = new Intent(getApplicationContext(), SearchDetailActivity.class);
                        // Reads through adapter.getData() because the position refers to the
                        // filtered list on screen, not to the original data.
                        it.putExtra("EXTRA_PHRASE_ENTRY", adapter.getData().get(position));
                        startActivity(it);
                        UtilFunction.closeKeyboard(getApplicationContext(), edtsearch);
                        edtsearch.setText("");
                    }
                });
                return false;
            }
        }), DefMessage.MESS_ID_GET_ALL_PHRASE).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Watches global layouts of the content root's first child and reports a change only when
     * keyboard visibility flips.
     */
    private void setKeyboardVisibilityListener(final OnKeyboardVisibilityListener listener) {
        final View parentView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        parentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private final int defaultKeyboardHeightDP = 100;
            // Estimated keyboard height of 100 dp, plus 48 dp on Lollipop and later, giving 148 dp
            // there.
            private final int EstimatedKeyboardDP = defaultKeyboardHeightDP + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 48 : 0);
            private final Rect rect = new Rect();

            private boolean alreadyOpen;

            @Override
            public void onGlobalLayout() {
                // The keyboard counts as shown when the visible frame shrinks by at least the estimated keyboard height
                int estimatedKeyboardHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, EstimatedKeyboardDP, parentView.getResources().getDisplayMetrics());
                parentView.getWindowVisibleDisplayFrame(rect);
                // Example at density 3.0: 148 dp is 444 px; a 2400 px root with a 1500 px visible
                // frame gives 900 ≥ 444, so the keyboard counts as shown. The bars alone give a
                // smaller gap, such as 216, which counts as hidden.
                int heightDiff = parentView.getRootView().getHeight() - (rect.bottom - rect.top);
                boolean isShown = heightDiff >= estimatedKeyboardHeight;

                // alreadyOpen starts false, so the first layout with the keyboard closed is
                // ignored, and repeated layouts in the same state never reach the listener.
                if (isShown == alreadyOpen) {
                    Log.i("Keyboard state", "Ignoring global layout change...");
                    return;
                }
                alreadyOpen = isShown;
                listener.onVisibilityChanged(isShown);
            }
        });
    }

    /**
     * Keeps the suggestion list's visibility in step with the keyboard's.
     */
    @Override
    public void onVisibilityChanged(boolean visible) {
        if (visible) {
            frSuggest.setVisibility(VISIBLE);
        } else {
            frSuggest.setVisibility(GONE);
        }
    }

    /**
     * Schedules the daily-learning and favorite-word alarms on every resume. It also hides
     * suggestions left open when another screen, such as SearchDetailActivity, was opened.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Util.setAlarmLearndaily(this, Def.NUM_DAY_ALARM_LEARN_DAILY);
        Util.setAlarmLearnWordFav(this);
        // frSuggest is assigned in onCreate; the null check keeps this safe if that did not
        // complete.
        if (frSuggest != null) {
            if (frSuggest.getVisibility() == View.VISIBLE) {
                frSuggest.setVisibility(GONE);
            }
        }
    }

    /**
     * Only this request code reschedules alarms; the microphone request uses 10 and is not handled
     * here.
     */
    private static final int MY_PERMISSIONS_REQUEST_POST_NOTIFICATIONS = 100;
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == MY_PERMISSIONS_REQUEST_POST_NOTIFICATIONS) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED){
                Util.setAlarmLearndaily(this, Def.NUM_DAY_ALARM_LEARN_DAILY);
                Util.setAlarmLearnWordFav(this);
            }
        }
    }

    /**
     * The OK button sends the user to the system notification settings rather than asking for the
     * permission at runtime; Cancel just closes the dialog.
     */
    public void showAskNotify(){
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_ask_notify);
        // The dialog width is getScreenWidth's value for factor 0.87, and its height wraps the
        // content. The transparent window background lets the layout's own background show.
        int width = UtilFunction.getScreenWidth(this, 0.87);
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(view -> {
            dialog.dismiss();
        });
        dialog.findViewById(R.id.btn_ok).setOnClickListener(view -> {
            dialog.dismiss();
            openNotificationSettings();
        });
        // The dialog is shown after a 1000 ms delay, by which time the activity may be finishing
        // or destroyed; showing a dialog on such an activity fails with a window token error.
        if (!isFinishing() && !isDestroyed()) {
            dialog.show();
        }
    }

    /**
     * From Android O the app's notification page can be opened directly; older versions fall back
     * to the app details screen found by package URI.
     */
    private void openNotificationSettings() {
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
        } else {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("package:" + getPackageName()));
        }
        startActivity(intent);
    }

    /**
     * Initialises the shared ImageLoader once with the application context, so the singleton does
     * not keep this activity alive; later calls do nothing.
     */
    public static void initImageLoader(Context context) {
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
    }

    /**
     * Each call enables memory and disk caching. The loader must first be initialised through
     * initImageLoader, since ImageLoader throws IllegalStateException otherwise.
     */
    public static void displayImage(String url, ImageView imageView) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }

    /**
     * Reads the app list that getJalnotiaAppDB downloaded into DefJalnotiaApp.appList. A missing or
     * unreadable file leaves the list as it was.
     */
    private void getAppList() {
        File storageDir = UtilStorage.getStorageDirByMinFreeSpace(this, "com.jalnotia", 1024 * 1024 * 2, true);
        if (storageDir == null) return;
        File file = new File(storageDir, getString(R.string.sdcard_jalnotia_db_new));
        if (!file.exists()) return;
        // Rows are collected into a new list, so a read that fails partway never replaces the
        // existing list with a partial one.
        ArrayList<AppEntry> list = new ArrayList<>();
        // Opened read-only with NO_LOCALIZED_COLLATORS, so a file without the android_metadata
        // locale table still opens. Try-with-resources closes the cursor and then the database,
        // even on error.
        try (SQLiteDatabase database = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null,
                SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
             Cursor cursor = database.rawQuery("SELECT package, name, description FROM app", null)) {
            while (cursor.moveToNext()) {
                AppEntry appEntry = new AppEntry();
                appEntry.setStrpackage(cursor.getString(0));
                appEntry.setName(cursor.getString(1));
                appEntry.setDescription(cursor.getString(2));
                list.add(appEntry);
            }
        } catch (Exception e) {
            Log.e("getAppList", e.toString());
            return;
        }
        // Assigned only after every row was read; column indexes 0 to 2 follow the order of the
        // SELECT list.
        DefJalnotiaApp.appList = list;
    }
}
