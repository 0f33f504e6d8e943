/*
 * Shows, in a dialog-sized window, the translation of a word or phrase passed in through intent
 * extras. The word goes to TranslatePresenter with '.', '?' and '!' swapped for marker tokens, and
 * the results come back through the TranslateView callbacks as Google text, Yandex text or an
 * error code. The Google result is decoded, shown and stored on a PhraseEntry in BookMarkDB; for
 * an entry that was not passed in, saving happens only through getPronounce, after its mp3 is
 * found in the cache or downloaded. A native ad loads unless pro is active.
 */
package com.jalnotia.learnenglish.translate;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.jalnotia.learnenglish.MainActivity;
import com.jalnotia.learnenglish.R;
import com.jalnotia.learnenglish.common.Def;
import com.jalnotia.learnenglish.common.GoogleMobileAdsConsentManager;
import com.jalnotia.learnenglish.common.Util;
import com.jalnotia.learnenglish.database.BookMarkDB;
import com.jalnotia.learnenglish.entry.PhraseEntry;
import com.jalnotia.learnenglish.translate.amination.Techniques;
import com.jalnotia.learnenglish.translate.amination.YoYo;
import com.jalnotia.learnenglish.translate.presenter.TranslatePresenter;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import eaglecs.lib.common.UtilFunction;
import eaglecs.lib.common.UtilStorage;
import eaglecs.lib.controler.ReferenceControl;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DictionaryActivity extends Activity implements TranslateView {
    /**
     * Trimmed in onCreate; it is the shown title, the text sent for translation and the
     * dictionaryapi path parameter.
     */
    String word = "";
    String to = "";
    /**
     * The "en" default is overwritten in onCreate by EXTRA_FROM_TRANSLATE, which leaves it null if
     * that extra is absent.
     */
    String from = "en";
    /**
     * Passed in as EXTRA_PHRASE_ENTRY, or null and then created in showMeanWordByGoogleFinish;
     * playSoundSd and getPronounce do nothing while it is null.
     */
    PhraseEntry entry;
    /**
     * Created on the first playback in playSoundSd and reset for later ones; released in finish
     * and onDestroy.
     */
    MediaPlayer mp;
    @BindView(R.id.tv_result_google)
    TextView meanGoogle;
    @BindView(R.id.tv_result_yandex)
    TextView meanYandex;
    @BindView(R.id.card_view_result_google)
    LinearLayout cardGoogle;
    @BindView(R.id.card_view_result_yandex)
    LinearLayout cardYandex;
    @BindView(R.id.txt_example_title)
    TextView textTitle;
    @BindView(R.id.pb_dictionary_search)
    SmoothProgressBar progressBar;
    @BindView(R.id.layout_no_internet)
    LinearLayout layoutNoInternet;
    TranslatePresenter translatePresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.activity_dictionary);
        // Binding after setContentView is what lets the @BindView fields find their views.
        ButterKnife.bind(this);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The width comes from Util.getSreenWidth with a 0.9 factor; the height wraps the content.
        getWindow().setLayout(Util.getSreenWidth(this, 0.9), WindowManager.LayoutParams.WRAP_CONTENT);
        translatePresenter = new TranslatePresenter(this, this);

        setTheme(android.R.style.Theme_Holo_Light);
        setFinishOnTouchOutside(true);

        entry = (PhraseEntry) getIntent().getSerializableExtra(
                "EXTRA_PHRASE_ENTRY");
        word = getIntent().getExtras()
                .getString(
                        "EXTRA_WORD_TRANSLATE");
        to = getIntent().getExtras().getString(
                "EXTRA_TO_TRANSLATE");
        from = getIntent().getExtras().getString(
                "EXTRA_FROM_TRANSLATE");
        // finish() does not end onCreate, so the return keeps the rest from running without a
        // word.
        if (word == null) {
            finish();
            return;
        }
        word = word.trim();
        textTitle.setText(word);
        // When offline, only the no-internet layout shows and no request is sent, but the ad is
        // still requested below.
        if (!UtilFunction.isOnline(this)) {
            layoutNoInternet.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        } else {
            translatePresenter.searchByApi(this, getWordForTrans(word), from, to);
            progressBar.setVisibility(View.VISIBLE);
        }
        refreshAd();
    }

    /**
     * Replaces each '.', '?' and '!' with its own marker so that showMeanWordByGoogleFinish can
     * restore them; "Hi. Ok?" becomes "Hi-|- Ok-||-". None of the markers contains any of the
     * three characters, so the order of the replacements does not matter. Null or empty input
     * gives an empty string.
     */
    private String getWordForTrans(String word) {
        if (TextUtils.isEmpty(word)) {
            return "";
        }
        if (word.contains(".")) {
            word = word.replace(".", "-|-");
        }
        if (word.contains("?")) {
            word = word.replace("?", "-||-");
        }
        if (word.contains("!")) {
            word = word.replace("!", "-|||-");
        }
        return word;
    }

    @Override
    public void onBackPressed() {
        // Routed through finish() so that the exit animation and the cleanup there also run when
        // the user presses back.
        finish();
    }


    private void error() {
        textTitle.setVisibility(View.VISIBLE);
        // The error text replaces the word in the title.
        textTitle.setText("ERROR TRANSLATE");
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Back and the close button both end here, so the presenter is detached and the player
     * released as soon as the user leaves.
     */
    @Override
    public void finish() {
        super.finish();
        // The transition has to be set right after finish() to take effect.
        overridePendingTransition(R.animator.zoom_in, R.animator.zoom_out);
        if (translatePresenter != null) {
            translatePresenter.onDetach();
        }
        if (mp != null) {
            mp.release();
        }
    }

    /**
     * Also closed by the system without finish(), e.g. on rotation: the presenter is detached and
     * the player released here too.
     */
    @Override
    protected void onDestroy() {
        if (translatePresenter != null) {
            translatePresenter.onDetach();
        }
        if (mp != null) {
            mp.release();
        }
        super.onDestroy();
    }

    @OnClick(R.id.img_dictionary_close)
    void OnClickOk() {
        finish();
    }

    @OnClick(R.id.img_dictionary_search)
    void OnClickSearch() {
        UtilFunction.startComboTranslate(this);
    }

    /**
     * Hides the no-internet view and stops on an empty result, leaving the progress bar shown.
     * Otherwise the markers from getWordForTrans are turned back into punctuation, so "Bonjour-|-"
     * becomes "Bonjour.".
     */
    @Override
    public void showMeanWordByGoogleFinish(String mean) {
        layoutNoInternet.setVisibility(View.GONE);
        if (TextUtils.isEmpty(mean)) {
            return;
        }
        if (mean.contains("-|-")) {
            mean = mean.replace("-|-", ".");
        }
        if (mean.contains("-||-")) {
            mean = mean.replace("-||-", "?");
        }
        if (mean.contains("-|||-")) {
            mean = mean.replace("-|||-", "!");
        }

        meanGoogle.setText(mean);
        YoYo.with(Techniques.FadeIn).duration(300).playOn(cardGoogle);
        progressBar.setVisibility(View.GONE);
        // A passed-in entry gets the new translation. A single word that still lacks a
        // pronunciation goes through getPronounce, which saves it; anything else is saved at once.
        if (entry != null) {
            entry.setTranslate(mean);
            if (!word.contains(" ") && entry.getPronounce().equals("")) {
                getPronounce();
            } else {
                new BookMarkDB(DictionaryActivity.this).addBookmarkEntry(entry);
            }
        } else {
            // New entries are keyed by the lowercased word and marked TYPE_DIC with remind on.
            entry = new PhraseEntry();
            entry.setTitle(word.toLowerCase());
            entry.setTranslate(mean);
            entry.setType(Def.TYPE_DIC);
            entry.setRemind(true);

            // "Apple" gives "apple.mp3", the same name playSoundSd builds for a TYPE_DIC entry, so
            // a downloaded file is found on the next play.
            String fileName = word.toLowerCase() + ".mp3";
            File file = UtilStorage.getCacheFile(this, "jalnotia.learnenglish" + File.separator + "mp3", fileName);
            // If the audio is already cached, it is played and then the pronunciation is fetched,
            // which also saves the entry.
            if (null != file) {
                playSoundSd();
                getPronounce();
            } else {
                // Phrases and words with an apostrophe get no audio, and they are not saved
                // either.
                if (word.contains(" ") || word.contains("'"))
                    return;
                // 2 * 1024 * 1024 = 2,097,152 is passed as the minimum free space; if no directory
                // qualifies, nothing is downloaded or saved.
                File mp3FileDir = UtilStorage.getStorageDirByMinFreeSpace(this, "jalnotia.learnenglish", 2 * 1024 * 1024, true);
                if (null != mp3FileDir) {
                    String mp3DirPath = mp3FileDir.getAbsolutePath() + File.separator + "mp3";
                    // Saves to <dir>/mp3/<word>.mp3, under the same "jalnotia.learnenglish/mp3"
                    // folder that getCacheFile is asked for.
                    AndroidNetworking.download("http://203.0.113.10/dataexample/app/dictionary/en/us/" + word.toLowerCase() + ".mp3",
                            mp3DirPath,
                            fileName)
                            .setTag("downloadWordAudio")
                            .setPriority(Priority.MEDIUM)
                            .build()
                            .setDownloadProgressListener((bytesDownloaded, totalBytes) -> {
                            })
                            .startDownload(new DownloadListener() {
                                // The entry is saved only after a successful download; onError
                                // leaves it unsaved and plays nothing.
                                @Override
                                public void onDownloadComplete() {
                                    playSoundSd();
                                    getPronounce();
                                }

                                @Override
                                public void onError(ANError anError) {
                                }
                            });
                }
            }
        }

    }

    /**
     * Reads the "text" of the first phonetics item of the first result for word from
     * dictionaryapi.dev. The entry is saved after a parse, after a JSONException such as an empty
     * array or a missing key, and after a request error alike, with or without a pronunciation.
     */
    private void getPronounce() {
        if (entry == null) return;
        String dbPronounceUrl = "https://api.dictionaryapi.dev/api/v2/entries/en_US/{word}";
        AndroidNetworking.get(dbPronounceUrl)
                .addPathParameter("word", word)
                .setTag("dictionaryapi")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray jsonArray) {
                        try {
                            JSONObject meanings = jsonArray.getJSONObject(0);
                            JSONArray phonetics = meanings.getJSONArray("phonetics");
                            JSONObject phonetic = phonetics.getJSONObject(0);
                            String pronounce = phonetic.getString("text");
                            // An empty text keeps the earlier pronunciation and leaves the view
                            // hidden.
                            if (!pronounce.equals("")) {
                                entry.setPronounce(pronounce);
                                TextView tvPronounce = findViewById(R.id.tv_pronounce);
                                tvPronounce.setVisibility(View.VISIBLE);
                                tvPronounce.setText(pronounce);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        new BookMarkDB(DictionaryActivity.this).addBookmarkEntry(entry);
                    }

                    @Override
                    public void onError(ANError anError) {
                        new BookMarkDB(DictionaryActivity.this).addBookmarkEntry(entry);
                    }
                });
    }

    /**
     * Strips every [" and "] from the result, so ["hello"] shows as hello; the progress bar is
     * hidden only when there is text.
     */
    @Override
    public void showMeanWordByYandexFinish(String mean) {
        if (!TextUtils.isEmpty(mean)) {
            String contentReplace = mean.replace("[\"", "");
            contentReplace = contentReplace.replace("\"]", "");
            meanYandex.setText(contentReplace);
            YoYo.with(Techniques.FadeIn).duration(300).playOn(cardYandex);
            progressBar.setVisibility(View.GONE);
        }
        layoutNoInternet.setVisibility(View.GONE);
    }

    @Override
    public void showError(String errorCode) {
        // A code that is not a number stays 0, which matches no ErrorCode.
        int code = 0;
        try {
            code = Integer.parseInt(errorCode);
        } catch (Exception e) {
        }
        if (!UtilFunction.isOnline(this)) {
            layoutNoInternet.setVisibility(View.VISIBLE);
        } else {
            // When online, only a GOOGLEAPI failure with no Yandex text yet shows the error; other
            // codes change nothing, and the progress bar stays as it was.
            if (code == Contants.ErrorCode.GOOGLEAPI && TextUtils.isEmpty(meanYandex.getText())) {
                error();
                layoutNoInternet.setVisibility(View.GONE);
            }
        }
    }

    private void refreshAd() {
        // No ad is requested at all while pro is active.
        if (ReferenceControl.isProActive(this)) {
            return;
        }
        AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.admob_id_native));

        // Each loaded ad is inflated into a fresh view that replaces whatever the ads frame held.
        builder.forNativeAd(nativeAd -> {
            FrameLayout frameLayout = findViewById(R.id.ads_fragment);
            NativeAdView adView = (NativeAdView) getLayoutInflater()
                    .inflate(R.layout.card_view_ad_unified_dictionary, null);
            populateUnifiedNativeAdView(nativeAd, adView);
            frameLayout.removeAllViews();
            frameLayout.addView(adView);
        });

        // Video ads start with their sound on.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(false)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.build();
        Bundle extras = new Bundle();
        if (!GoogleMobileAdsConsentManager.getInstance(this).canRequestAds()) {
            // Without consent for ads, npa=1 asks AdMob for non-personalized ads only.
            extras.putString("npa", "1");
        }
        adLoader.loadAd(new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build());
    }

    /**
     * Populates a {@link NativeAdView} object with data from a given
     * {@link NativeAd}.
     *
     * @param nativeAd the object containing the ad's assets
     * @param adView   the view to be populated
     */
    public void populateUnifiedNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        // Set the media view.

        VideoController vc = Objects.requireNonNull(nativeAd.getMediaContent()).getVideoController();

        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });
        MediaView mediaView = adView.findViewById(R.id.ad_media);
        ImageView adImg = adView.findViewById(R.id.ad_image);
        // Video content goes in the MediaView and the image view is hidden; otherwise the first
        // image is shown, or the image view is hidden when there is none.
        if (vc.hasVideoContent()) {
            adView.setMediaView(mediaView);
            adImg.setVisibility(View.GONE);
        } else {
            adView.setImageView(adImg);
            mediaView.setVisibility(View.GONE);

            List<NativeAd.Image> images = nativeAd.getImages();

            if (images != null && images.size() > 0) {
                adImg.setImageDrawable(images.get(0).getDrawable());
            } else {
                adImg.setVisibility(View.GONE);
            }
        }

        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        // The headline is guaranteed to be in every NativeAd.
        ((TextView) Objects.requireNonNull(adView.getHeadlineView())).setText(nativeAd.getHeadline());


        // These assets aren't guaranteed to be in every NativeAd, so it's important to
        // check before trying to display them.
        ((TextView) Objects.requireNonNull(adView.getBodyView())).setText(nativeAd.getBody());

        ((Button) Objects.requireNonNull(adView.getCallToActionView())).setText(nativeAd.getCallToAction());
        if (nativeAd.getIcon() == null) {
            Objects.requireNonNull(adView.getIconView()).setVisibility(View.GONE);
        } else {
            ((ImageView) Objects.requireNonNull(adView.getIconView())).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // A missing price, store or star rating turns INVISIBLE and keeps its space, while a
        // missing icon or advertiser is GONE and collapses.
        if (nativeAd.getPrice() == null) {
            Objects.requireNonNull(adView.getPriceView()).setVisibility(View.INVISIBLE);
        } else {
            Objects.requireNonNull(adView.getPriceView()).setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            Objects.requireNonNull(adView.getStoreView()).setVisibility(View.INVISIBLE);
        } else {
            Objects.requireNonNull(adView.getStoreView()).setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null) {
            Objects.requireNonNull(adView.getStarRatingView()).setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) Objects.requireNonNull(adView.getStarRatingView()))
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            Objects.requireNonNull(adView.getAdvertiserView()).setVisibility(View.GONE);
        } else {
            ((TextView) Objects.requireNonNull(adView.getAdvertiserView())).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad. The SDK will populate the adView's MediaView
        // with the media content from this native ad.

        adView.setNativeAd(nativeAd);
    }

    protected void playSoundSd() {
        if (entry == null) return;
        // TYPE_DIC entries use the title plus ".mp3", matching the name the download in
        // showMeanWordByGoogleFinish writes; other types use getMp3() as the file name.
        String folder = entry.getMp3(),
                fileName = (entry.getType() == Def.TYPE_DIC) ? entry.getTitle() + ".mp3" : folder;
        File file = UtilStorage.getCacheFile(this, "jalnotia.learnenglish" + File.separator + "mp3", fileName);
        // A cached file plays through MediaPlayer; without one, the title is spoken by
        // MainActivity.speakUSLocale.
        if (null != file)
            try {
                if (mp != null) {
                    // reset() lets the existing player take a new data source instead of building
                    // another one.
                    mp.reset();
                } else
                    mp = new MediaPlayer();
                if (mp.isPlaying()) {
                    mp.stop();
                }
                // The descriptor may be closed once setDataSource has returned, or thrown.
                try (FileInputStream fis = new FileInputStream(file)) {
                    mp.setDataSource(fis.getFD());
                }
                // prepare() is synchronous, so start() below runs only once the file is ready.
                mp.prepare();

                mp.setVolume(1.0f, 1.0f);
                mp.setLooping(false);
                mp.start();
            } catch (Exception e) {
                // Any failure releases and drops the player, so the next call creates a new one.
                // Nothing plays in that case.
                mp.release();
                mp = null;
            } else {
            MainActivity.speakUSLocale(entry.getTitle());
        }
    }

}
