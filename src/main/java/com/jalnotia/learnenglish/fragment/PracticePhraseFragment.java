/*
 * Shows one phrase or word card with its translation, pronunciation, star rating and reminder
 * toggle, and plays its recording. The entry and a colour scheme arrive as arguments and are saved
 * again on rotation. Single words and vocabulary entries also get UK and US buttons, and their two
 * recordings are fetched in the background ahead of time. Each sound request tries a cached MP3
 * first through one shared MediaPlayer and falls back to text-to-speech when the file cannot be
 * played. A missing pronunciation for a single word is looked up online, shown and stored.
 */
package com.jalnotia.learnenglish.fragment;

import android.app.Fragment;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import at.markushi.ui.CircleButton;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.jalnotia.learnenglish.MainActivity;
import com.jalnotia.learnenglish.R;
import com.jalnotia.learnenglish.common.Def;
import com.jalnotia.learnenglish.common.Util;
import com.jalnotia.learnenglish.database.BookMarkDB;
import com.jalnotia.learnenglish.entry.PhraseEntry;

import eaglecs.lib.common.UtilFunction;
import eaglecs.lib.common.UtilStorage;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The entry is set in onCreate and the views in onCreateView, so every method that reads
 * phraseEntry or a view field assumes both steps have run.
 */
public class PracticePhraseFragment extends Fragment {
    private View fragment;
    private TextView tvEnglish;
    private TextView tvTranslate;
    private TextView tvPronounce;
    private CircleButton cbPlaySound;
    private PhraseEntry phraseEntry;
    private ImageView imgFav;
    /**
     * One player shared by playSoundSd, playSoundSdUK and playSoundSdUS; each resets it before use
     * and releases and nulls it when playback fails, so the next call builds a new one.
     */
    private MediaPlayer mp;
    private ImageView imgStar1, imgStar2, imgStar3, imgStar4, imgStar5;
    /**
     * Set on the TTS engine's init callback, so it stays false for a short time after
     * initializeTTS and the speakTTS methods do nothing until then.
     */
    private boolean isTTSInitialized = false;
    private TextToSpeech tts = null;
    /**
     * Picks one of four colour schemes in updateColor; any value other than the first three gets
     * the fourth.
     */
    int typeItemColor = Def.TYPE_ITEM_COLOR_1;

    /**
     * Use this factory rather than the constructor, since onCreate reads the entry and colour only
     * from the arguments bundle or saved state.
     */
    public static PracticePhraseFragment newInstance(PhraseEntry phraseEntry, int typeItemColor) {
        PracticePhraseFragment fragment = new PracticePhraseFragment();
        Bundle args = new Bundle();
        args.putSerializable("EXTRA_PHRASE_ENTRY", phraseEntry);
        args.putInt("EXTRA_TYPE_ITEM_COLOR", typeItemColor);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state is read after the arguments, so on re-creation the saved entry and colour
        // win over the original arguments.
        Bundle args = getArguments();
        if (args != null) {
            phraseEntry = (PhraseEntry) args.getSerializable("EXTRA_PHRASE_ENTRY");
            typeItemColor = args.getInt("EXTRA_TYPE_ITEM_COLOR", Def.TYPE_ITEM_COLOR_1);
        }
        if (savedInstanceState != null) {
            phraseEntry = (PhraseEntry) savedInstanceState.getSerializable("EXTRA_PHRASE_ENTRY");
            typeItemColor = savedInstanceState.getInt("EXTRA_TYPE_ITEM_COLOR", Def.TYPE_ITEM_COLOR_1);
        }
        // The entry must be non-null here. Vocabulary types always qualify; any other entry
        // qualifies only when its trimmed title has no space, '.', '!' or '?', so " apple " passes
        // while "Good morning!" does not.
        if (phraseEntry.getType() == Def.TYPE_COMMON_VOCAB
                || phraseEntry.getType() == Def.TYPE_BASIC_VOCAB
                || (!phraseEntry.getTitle().trim().contains(" ")
                && !phraseEntry.getTitle().trim().contains(".")
                && !phraseEntry.getTitle().trim().contains("!")
                && !phraseEntry.getTitle().trim().contains("?")
        )) {
            // The engine is created early so it has finished init before a fallback to speech is
            // needed.
            initializeTTS();
            // Starts the UK and US downloads only when they are not cached yet, so a tap later
            // finds the files ready.
            downloadAudioUKUS();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored under the same keys as the arguments, which is what lets onCreate read either
        // bundle the same way.
        outState.putSerializable("EXTRA_PHRASE_ENTRY", phraseEntry);
        outState.putInt("EXTRA_TYPE_ITEM_COLOR", typeItemColor);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragment = inflater.inflate(R.layout.fragment_practice_phrase, container, false);
        tvEnglish = fragment.findViewById(R.id.tvenglish);
        tvTranslate = fragment.findViewById(R.id.tvtranslate);
        tvPronounce = fragment.findViewById(R.id.tv_pronounce);

        cbPlaySound = fragment.findViewById(R.id.ic_speak);
        imgFav = fragment.findViewById(R.id.img_fav);
        imgStar1 = fragment.findViewById(R.id.img_star1);
        imgStar2 = fragment.findViewById(R.id.img_star2);
        imgStar3 = fragment.findViewById(R.id.img_star3);
        imgStar4 = fragment.findViewById(R.id.img_star4);
        imgStar5 = fragment.findViewById(R.id.img_star5);


        // The translate button is shown only when there is no translation to display.
        tvEnglish.setText(phraseEntry.getTitle());
        if (!phraseEntry.getTranslate().equals("")) {
            tvTranslate.setText(phraseEntry.getTranslate());
            fragment.findViewById(R.id.img_translate).setVisibility(View.GONE);
        } else {
            tvTranslate.setVisibility(View.GONE);
            fragment.findViewById(R.id.img_translate).setVisibility(View.VISIBLE);
        }
        // Unlike the sound check below, this tests the untrimmed title, so any space, even a
        // trailing one, shows the plus button.
        if (phraseEntry.getTitle().contains(" ")) {
            fragment.findViewById(R.id.img_plus).setVisibility(View.VISIBLE);
        } else {
            fragment.findViewById(R.id.img_plus).setVisibility(View.GONE);
        }
        // Rating, reminder icon and colours are applied only after all view fields above are
        // assigned, since these methods use them.
        updateStar(phraseEntry.getStar());
        updateRemindUI();
        updateColor();

        // An empty pronunciation hides the label and asks getPronounce, which fills and shows it
        // later if the lookup succeeds.
        if (!phraseEntry.getPronounce().equals("")) {
            tvPronounce.setVisibility(View.VISIBLE);
            tvPronounce.setText(phraseEntry.getPronounce());
        } else {
            tvPronounce.setVisibility(View.GONE);
            getPronounce();
        }

        // Same rule as in onCreate, so the UK/US buttons appear only for entries whose recordings
        // were pre-fetched.
        if (phraseEntry.getType() == Def.TYPE_COMMON_VOCAB
                || phraseEntry.getType() == Def.TYPE_BASIC_VOCAB
                || (!phraseEntry.getTitle().trim().contains(" ")
                && !phraseEntry.getTitle().trim().contains(".")
                && !phraseEntry.getTitle().trim().contains("!")
                && !phraseEntry.getTitle().trim().contains("?")
        )) {
            fragment.findViewById(R.id.ln_sound_en).setVisibility(View.VISIBLE);
        }
        // The main speak button plays the entry's own cached audio and falls back to the shared US
        // speech in MainActivity.
        cbPlaySound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playSoundSd(phraseEntry);
            }
        });
        imgFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFav();
            }
        });

        fragment.findViewById(R.id.img_translate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.translate(getActivity(), phraseEntry);
            }
        });
        fragment.findViewById(R.id.img_plus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.startPlusTranslate(getActivity(), phraseEntry.getTitle());
            }
        });
        // The UK and US buttons may download first, then play the file or fall back to this
        // fragment's own speech engine.
        fragment.findViewById(R.id.iv_sound_uk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                speakUK();
            }
        });
        fragment.findViewById(R.id.iv_sound_us).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                speakUS();
            }
        });
        return fragment;
    }

    /**
     * Needs the views from onCreateView; colour resources are looked up on each call.
     */
    private void updateColor() {
        FrameLayout frBackground = fragment.findViewById(R.id.fr_background);
        if (typeItemColor == Def.TYPE_ITEM_COLOR_1) {
            tvEnglish.setTextColor(getResources().getColor(R.color.item_title_1));
            frBackground.setBackgroundColor(getResources().getColor(R.color.item_background_1));
            cbPlaySound.setColor(getResources().getColor(R.color.item_view_vertical_1));
        } else if (typeItemColor == Def.TYPE_ITEM_COLOR_2) {
            tvEnglish.setTextColor(getResources().getColor(R.color.item_title_2));
            frBackground.setBackgroundColor(getResources().getColor(R.color.item_background_2));
            cbPlaySound.setColor(getResources().getColor(R.color.item_view_vertical_2));
        } else if (typeItemColor == Def.TYPE_ITEM_COLOR_3) {
            tvEnglish.setTextColor(getResources().getColor(R.color.item_title_3));
            frBackground.setBackgroundColor(getResources().getColor(R.color.item_background_3));
            cbPlaySound.setColor(getResources().getColor(R.color.item_view_vertical_3));
        } else {
            tvEnglish.setTextColor(getResources().getColor(R.color.item_title_4));
            frBackground.setBackgroundColor(getResources().getColor(R.color.item_background_4));
            cbPlaySound.setColor(getResources().getColor(R.color.item_view_vertical_4));
        }
    }

    /**
     * Lights the first n stars for n from 1 to 5; any other value, such as 0 or 6, turns all five
     * off. For example 3 gives on, on, on, off, off.
     */
    public void updateStar(int star) {
        // Skips work when the fragment is not attached, since getting resources and views needs a
        // host.
        if (!isAdded()) return;
        switch (star) {
            case 1:
                imgStar1.setImageResource(R.drawable.ic_star_on);
                imgStar2.setImageResource(R.drawable.ic_star_off);
                imgStar3.setImageResource(R.drawable.ic_star_off);
                imgStar4.setImageResource(R.drawable.ic_star_off);
                imgStar5.setImageResource(R.drawable.ic_star_off);
                break;
            case 2:
                imgStar1.setImageResource(R.drawable.ic_star_on);
                imgStar2.setImageResource(R.drawable.ic_star_on);
                imgStar3.setImageResource(R.drawable.ic_star_off);
                imgStar4.setImageResource(R.drawable.ic_star_off);
                imgStar5.setImageResource(R.drawable.ic_star_off);
                break;
            case 3:
                imgStar1.setImageResource(R.drawable.ic_star_on);
                imgStar2.setImageResource(R.drawable.ic_star_on);
                imgStar3.setImageResource(R.drawable.ic_star_on);
                imgStar4.setImageResource(R.drawable.ic_star_off);
                imgStar5.setImageResource(R.drawable.ic_star_off);
                break;
            case 4:
                imgStar1.setImageResource(R.drawable.ic_star_on);
                imgStar2.setImageResource(R.drawable.ic_star_on);
                imgStar3.setImageResource(R.drawable.ic_star_on);
                imgStar4.setImageResource(R.drawable.ic_star_on);
                imgStar5.setImageResource(R.drawable.ic_star_off);
                break;
            case 5:
                imgStar1.setImageResource(R.drawable.ic_star_on);
                imgStar2.setImageResource(R.drawable.ic_star_on);
                imgStar3.setImageResource(R.drawable.ic_star_on);
                imgStar4.setImageResource(R.drawable.ic_star_on);
                imgStar5.setImageResource(R.drawable.ic_star_on);
                break;
            default:
                imgStar1.setImageResource(R.drawable.ic_star_off);
                imgStar2.setImageResource(R.drawable.ic_star_off);
                imgStar3.setImageResource(R.drawable.ic_star_off);
                imgStar4.setImageResource(R.drawable.ic_star_off);
                imgStar5.setImageResource(R.drawable.ic_star_off);
                break;
        }
    }

    /**
     * Toggles the reminder flag both in memory and in the bookmark database, then redraws the icon
     * to match.
     */
    private void addFav() {
        BookMarkDB bookMarkDB = new BookMarkDB(getActivity());
        // A set flag means the entry is stored, so this branch removes it; otherwise the whole
        // entry is added as a bookmark.
        if (phraseEntry.isRemind()) {
            phraseEntry.setRemind(false);
            bookMarkDB.removeRemindEntry(phraseEntry);
            Toast.makeText(getActivity(), R.string.delete_remind, Toast.LENGTH_LONG).show();
        } else {
            phraseEntry.setRemind(true);
            bookMarkDB.addBookmarkEntry(phraseEntry);
            Toast.makeText(getActivity(), R.string.add_remind_sucessful, Toast.LENGTH_LONG).show();
        }
        updateRemindUI();
    }

    private void updateRemindUI() {
        if (phraseEntry.isRemind()) {
            imgFav.setImageResource(R.drawable.ic_favorate_on);
        } else {
            imgFav.setImageResource(R.drawable.ic_favorate_off);
        }
    }

    /**
     * Plays the entry's own cached MP3 and returns true, or speaks the title through MainActivity
     * and returns false on any failure.
     */
    protected boolean playSoundSd(final PhraseEntry item) {
        // Reusing the player avoids allocating native resources on every tap; reset returns it to
        // the idle state so a new source can be set.
        if (mp != null) {
            mp.reset();
        } else {
            mp = new MediaPlayer();
        }
        try {
            if (mp.isPlaying()) {
                mp.stop();
                mp.release();
                mp = new MediaPlayer();
            }
            // The cache file name and folder come from the entry itself, not from the title-based
            // names used for the UK and US files.
            final File sdcardAudioPath = UtilStorage.getCacheFile(getActivity(), "jalnotia.learnenglish" + File.separator + item.getSdcardAudioFolder(), item.getMp3());

            // When no cache file is found, no source is set, so prepare throws and the catch path
            // below speaks the title instead.
            if (sdcardAudioPath != null) {
                // The player keeps its own copy of the descriptor, so the stream can be closed as
                // soon as setDataSource returns, or throws.
                try (FileInputStream fis = new FileInputStream(sdcardAudioPath)) {
                    mp.setDataSource(fis.getFD());
                }
            }
            // prepare is synchronous and reads the local file on the calling thread before start.
            mp.prepare();
            mp.setVolume(1f, 1f);
            mp.setLooping(false);
            mp.start();
            return true;
        } catch (final Exception ex) {
            mp.release();
            mp = null;
            MainActivity.speakUSLocale(item.getTitle());
            return false;
        }
    }

    /**
     * The listener runs later, so a successful construction does not mean the engine is ready;
     * readiness is tracked in isTTSInitialized.
     */
    public void initializeTTS() {
        try {
            tts = new TextToSpeech(getActivity(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (status == TextToSpeech.SUCCESS) {
                        isTTSInitialized = true;
                    } else {
                        isTTSInitialized = false;
                        Log.d("TTS", "isTTSInitialized = false;");
                    }
                }
            });
        } catch (Exception te) {
            Log.e("TTS", "initializeTTS : " + te.toString());
        }
    }

    /**
     * Pre-fetches both accents without a completion handler; these tasks are not kept in download,
     * so the busy check in speakUK and speakUS only sees a tapped download.
     */
    public void downloadAudioUKUS() {
        // Offline, nothing is fetched; the files are then downloaded on the first tap of a sound
        // button instead.
        if (!UtilFunction.isOnline(getActivity())) {
            return;
        }
        // With no suitable storage folder there is nowhere to cache the files, so the method gives
        // up.
        File sdCardRoot = UtilStorage.getStorageDirByMinFreeSpace(getActivity(), ".awabedictionary", 2097152L, true);
        if (sdCardRoot == null) {
            return;
        }
        File folder = new File(sdCardRoot.getAbsolutePath() + File.separator + "en/uk");

        // The file name is the title lowercased and trimmed, with inner spaces as underscores:
        // "Ice Cream" becomes "ice_cream.mp3". The same rule is used when playing, so the names
        // must stay in step.
        String fileName = phraseEntry.getTitle().toLowerCase().trim().replace(" ", "_") + ".mp3";
        File file = new File(folder, fileName);
        String urlAudio = "http://203.0.113.10/data/app/dictionary/" + "en/uk/" + fileName;

        // An existing file counts as a finished recording, because DownloadFile only renames a
        // complete download into place.
        if (!file.exists()) {
            new DownloadFile(null, urlAudio, file.getAbsolutePath()).execute();
        }
        folder = new File(sdCardRoot.getAbsolutePath() + File.separator + "en/us");

        fileName = phraseEntry.getTitle().toLowerCase().trim().replace(" ", "_") + ".mp3";
        file = new File(folder, fileName);
        urlAudio = "http://203.0.113.10/data/app/dictionary/" + "en/us/" + fileName;

        if (!file.exists()) {
            new DownloadFile(null, urlAudio, file.getAbsolutePath()).execute();
        }
    }

    /**
     * The most recent download started by a UK or US tap; used to ignore taps while it runs and
     * cancelled in onDestroy.
     */
    DownloadFile download;

    /**
     * Plays the UK recording, downloading it first when it is missing and the device is online.
     */
    public void speakUK() {
        // A tap during a running tapped download is ignored rather than starting a second one.
        if (download != null && download.isDownloading()) {
            return;
        }
        File sdCardRoot = UtilStorage.getStorageDirByMinFreeSpace(getActivity(), ".awabedictionary", 2097152L, true);
        if (sdCardRoot == null) {
            return;
        }
        File folder = new File(sdCardRoot.getAbsolutePath() + File.separator + "en/uk");
        String fileName = phraseEntry.getTitle().toLowerCase().trim().replace(" ", "_") + ".mp3";
        File file = new File(folder, fileName);
        String urlAudio = "http://203.0.113.10/data/app/dictionary/" + "en/uk/" + fileName;
        if (!file.exists()) {
            // Offline with no file, playSoundSdUK fails to open the file and falls back to UK
            // speech, so the user still hears the word.
            if (!UtilFunction.isOnline(getActivity())) {
                playSoundSdUK();
                return;
            }
            // The handler is made on the UI thread that handles the click, and onPostExecute
            // signals it whether the download worked or not; playback then either finds the file
            // or falls back to speech.
            download = new DownloadFile(new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    playSoundSdUK();
                    return false;
                }
            }), urlAudio, file.getAbsolutePath());
            download.execute();
        } else {
            playSoundSdUK();
        }
    }

    /**
     * Speaks the title with the UK voice when available; otherwise the engine keeps its current
     * language.
     */
    public void speakTTSUK() {
        // Returns silently before the engine reports success or after shutdownTTS has nulled it.
        if (!isTTSInitialized || tts == null) {
            return;
        }
        try {
            if (tts.isLanguageAvailable(Locale.UK) >= TextToSpeech.LANG_AVAILABLE)
                tts.setLanguage(Locale.UK);
            // 0.6 is slower than the normal rate of 1.0, to make the word easier to follow.
            tts.setSpeechRate(0.6f);
            // QUEUE_FLUSH drops anything still queued, so repeated taps do not stack up speech.
            tts.speak(phraseEntry.getTitle().trim(), TextToSpeech.QUEUE_FLUSH, null);
        } catch (Exception te) {
            Log.e("TTS", "speakUSLocale: " + te.toString());
        }
    }

    /**
     * Mirrors speakUK with the US folder, URL and fallback; a change to one usually needs the same
     * change in the other.
     */
    public void speakUS() {
        if (download != null && download.isDownloading()) {
            return;
        }
        File sdCardRoot = UtilStorage.getStorageDirByMinFreeSpace(getActivity(), ".awabedictionary", 2097152L, true);
        if (sdCardRoot == null) {
            return;
        }
        File folder = new File(sdCardRoot.getAbsolutePath() + File.separator + "en/us");
        String fileName = phraseEntry.getTitle().toLowerCase().trim().replace(" ", "_") + ".mp3";
        File file = new File(folder, fileName);
        String urlAudio = "http://203.0.113.10/data/app/dictionary/" + "en/us/" + fileName;
        if (!file.exists()) {
            if (!UtilFunction.isOnline(getActivity())) {
                playSoundSdUS();
                return;
            }
            download = new DownloadFile(new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    playSoundSdUS();
                    return false;
                }
            }), urlAudio, file.getAbsolutePath());
            download.execute();
        } else {
            playSoundSdUS();
        }
    }

    /**
     * Mirrors speakTTSUK with the US locale.
     */
    public void speakTTSUS() {
        if (!isTTSInitialized || tts == null) {
            return;
        }
        try {
            if (tts.isLanguageAvailable(Locale.US) >= TextToSpeech.LANG_AVAILABLE)
                tts.setLanguage(Locale.US);
            tts.setSpeechRate(0.6f);
            tts.speak(phraseEntry.getTitle().trim(), TextToSpeech.QUEUE_FLUSH, null);
        } catch (Exception te) {
            Log.e("TTS", "speakUSLocale: " + te.toString());
        }
    }

    /**
     * Errors from shutdown are ignored; the field is nulled either way so the speak methods stop
     * using the engine.
     */
    public void shutdownTTS() {
        if (tts != null) {
            try {
                tts.shutdown();
            } catch (Exception te) {
            }
            tts = null;
        }
    }

    /**
     * Stops the tapped download and frees the speech engine and the media player, which both hold
     * native resources, before the fragment goes away.
     */
    @Override
    public void onDestroy() {
        // A download still running would play its file once the fragment is gone.
        if (download != null) {
            download.cancel(true);
        }
        shutdownTTS();
        if (mp != null) {
            mp.release();
            mp = null;
        }
        super.onDestroy();
    }

    /**
     * Plays the cached UK file named by the title rule, falling back to UK speech when the file is
     * missing or unplayable.
     */
    protected boolean playSoundSdUK() {
        if (mp != null) {
            mp.reset();
        } else {
            mp = new MediaPlayer();
        }
        try {
            if (mp.isPlaying()) {
                mp.stop();
                mp.release();
                mp = new MediaPlayer();
            }
            File sdCardRoot = UtilStorage.getStorageDirByMinFreeSpace(getActivity(), ".awabedictionary", 2097152L, true);
            // This early return leaves the player reset and does not fall back to speech.
            if (sdCardRoot == null) {
                return false;
            }
            File folder = new File(sdCardRoot.getAbsolutePath() + File.separator + "en/uk");
            String fileName = phraseEntry.getTitle().toLowerCase().trim().replace(" ", "_") + ".mp3";
            File file = new File(folder, fileName);
            // A missing file makes FileInputStream throw, which goes to the catch below and to
            // speech.
            try (FileInputStream fis = new FileInputStream(file)) {
                mp.setDataSource(fis.getFD());
            }
            mp.prepare();
            mp.setVolume(1f, 1f);
            mp.setLooping(false);
            mp.start();
            return true;
        } catch (final Exception ex) {
            mp.release();
            mp = null;
            speakTTSUK();
            return false;
        }
    }

    /**
     * Same as playSoundSdUK with the US folder and US speech fallback.
     */
    protected boolean playSoundSdUS() {
        if (mp != null) {
            mp.reset();
        } else {
            mp = new MediaPlayer();
        }
        try {
            if (mp.isPlaying()) {
                mp.stop();
                mp.release();
                mp = new MediaPlayer();
            }
            File sdCardRoot = UtilStorage.getStorageDirByMinFreeSpace(getActivity(), ".awabedictionary", 2097152L, true);
            if (sdCardRoot == null) {
                return false;
            }
            File folder = new File(sdCardRoot.getAbsolutePath() + File.separator + "en/us");
            String fileName = phraseEntry.getTitle().toLowerCase().trim().replace(" ", "_") + ".mp3";
            File file = new File(folder, fileName);
            try (FileInputStream fis = new FileInputStream(file)) {
                mp.setDataSource(fis.getFD());
            }
            mp.prepare();
            mp.setVolume(1f, 1f);
            mp.setLooping(false);
            mp.start();
            return true;
        } catch (final Exception ex) {
            mp.release();
            mp = null;
            speakTTSUS();
            return false;
        }
    }

    /**
     * Downloads one URL to one path on a background thread and, when done, signals the optional
     * handler on the UI thread.
     */
    private class DownloadFile extends AsyncTask<String, Integer, String> {
        private Handler handler;
        private String urlAudio;
        private String desFile;
        /**
         * Set at the start of the background work and cleared on error and in onPostExecute;
         * speakUK and speakUS read it to ignore taps meanwhile.
         */
        private boolean isDownloading = false;

        public DownloadFile(Handler handler, String urlAudio, String desFile) {
            this.handler = handler;
            this.urlAudio = urlAudio;
            this.desFile = desFile;
        }

        public boolean isDownloading() {
            return isDownloading;
        }

        @Override
        protected String doInBackground(String... aurl) {
            isDownloading = true;
            File destFile = new File(desFile);
            // Creates the accent folder on first use so the output stream can be opened.
            if (!destFile.getParentFile().exists()) {
                destFile.getParentFile().mkdirs();
            }

            String errorMessage = null;
            InputStream input = null;
            try {
                URL url = new URL(urlAudio);
                URLConnection connection = url.openConnection();
                connection.connect();

                // The reported length feeds the progress value; it is stored in the fragment's
                // shared field, not in the task.
                fileLength = connection.getContentLength();

                // download the file
                input = new BufferedInputStream(url.openStream());

            } catch (Exception ex) {
                isDownloading = false;
                errorMessage = ex.getMessage();
            }

            // The file is written under a temporary name and takes its own name only when complete,
            // so an exists() check never finds a partial recording.
            File partFile = new File(desFile + ".part");
            // A null input means opening the connection failed; errorMessage is then already set
            // and the partial file is removed below.
            if (input != null) {
                // Both streams are closed by try-with-resources on success and on error.
                try (InputStream in = input; OutputStream output = new FileOutputStream(partFile)) {
                    byte data[] = new byte[8192];
                    int count;
                    while ((count = in.read(data)) != -1) {
                        total += count;
                        // Progress is a percentage of the reported length; with total at 4096 and
                        // fileLength at 8192 this publishes 50. onProgressUpdate does not use it.
                        publishProgress((int) (total * 100 / fileLength));
                        output.write(data, 0, count);
                    }

                    output.flush();
                } catch (Exception ex) {
                    isDownloading = false;
                    errorMessage = ex.getMessage();
                }
            }
            // A failed or partial file is removed, so that a later exists() check does not take it
            // for a cached recording.
            if (errorMessage != null) {
                partFile.delete();
            } else {
                partFile.renameTo(destFile);
            }
            return errorMessage;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs on the UI thread after the background work unless the task was cancelled, in which
         * case the handler is not signalled.
         */
        @Override
        protected void onPostExecute(String errorMessage) {
            super.onPostExecute(errorMessage);
            isDownloading = false;
            // The error message is not checked, so the caller's handler runs after failures too
            // and must cope with a missing file.
            if (handler != null) {
                handler.sendEmptyMessage(0);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }
    }

    /**
     * Written by the download task's background thread and shared by every DownloadFile this
     * fragment starts.
     */
    int fileLength;
    long total = 0;

    /**
     * Looks up a pronunciation for a one-word title that has none, then shows it and stores the
     * entry.
     */
    private void getPronounce() {
        // Multi-word titles are skipped, since the lookup is by a single word.
        if (phraseEntry != null && phraseEntry.getPronounce().equals("") && !phraseEntry.getTitle().contains(" ")) {
            // The lowercased title fills the word path parameter of a public dictionary API
            // request.
            AndroidNetworking.get("https://api.dictionaryapi.dev/api/v2/entries/en_US/{word}")
                    .addPathParameter("word", phraseEntry.getTitle().toLowerCase())
                    .setTag("dictionaryapi")
                    .setPriority(Priority.MEDIUM)
                    .build()
                    .getAsJSONArray(new JSONArrayRequestListener() {
                        @Override
                        public void onResponse(JSONArray response) {
                            try {
                                // Only the first phonetic of the first result is used; if any of
                                // these keys or indexes is missing, a JSONException is thrown and
                                // the label stays hidden.
                                JSONObject object = response.getJSONObject(0);
                                JSONArray array = object.getJSONArray("phonetics");
                                String phonetic = array.getJSONObject(0).getString("text");
                                if (!phonetic.equals("")) {
                                    phraseEntry.setPronounce(phonetic);
                                    tvPronounce.setVisibility(View.VISIBLE);
                                    tvPronounce.setText(phonetic);
                                    // The pronunciation is saved through addBookmarkEntry so it
                                    // need not be fetched again.
                                    BookMarkDB bookMarkDB = new BookMarkDB(getActivity());
                                    bookMarkDB.addBookmarkEntry(phraseEntry);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // Network errors are ignored; the pronunciation label simply stays hidden.
                        @Override
                        public void onError(ANError error) {
                        }
                    });
        }
    }

}
