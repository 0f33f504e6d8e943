/*
 * Shows the phrase list for one category taken from the launching intent, loading entries through
 * a background server request and passing them to the bookmark database before they reach the list
 * adapter. If the category has no stored translation, its title is sent to the translate presenter
 * and the answer is saved with the category. After the first load it may open the audio download
 * screen when a sampled audio file is not cached. Each resume refreshes bookmark state and saves
 * an average star score for the category, and leaving may show an interstitial, a promotion or a
 * rating screen.
 */
package com.jalnotia.learnenglish;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnotia.learnenglish.adapter.PhraseAdapter;
import com.jalnotia.learnenglish.common.AdsUtil;
import com.jalnotia.learnenglish.common.Def;
import com.jalnotia.learnenglish.common.DefMessage;
import com.jalnotia.learnenglish.common.GoogleMobileAdsConsentManager;
import com.jalnotia.learnenglish.control.ServerDataController;
import com.jalnotia.learnenglish.database.BookMarkDB;
import com.jalnotia.learnenglish.entry.CategoryEntry;
import com.jalnotia.learnenglish.entry.PhraseEntry;
import com.jalnotia.learnenglish.translate.TranslateView;
import com.jalnotia.learnenglish.translate.presenter.TranslatePresenter;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import eaglecs.lib.awabeapp.AdmodJalnotiaAppActivity;
import eaglecs.lib.awabeapp.AppEntry;
import eaglecs.lib.awabeapp.DefJalnotiaApp;
import eaglecs.lib.awabeapp.RatingJalnotiaAppActivity;
import eaglecs.lib.common.UtilFunction;
import eaglecs.lib.common.UtilLanguage;
import eaglecs.lib.common.UtilRandom;
import eaglecs.lib.common.UtilStorage;
import eaglecs.lib.common.UtilToast;
import eaglecs.lib.common.WebserviceMess;
import eaglecs.lib.controler.ReferenceControl;

import java.io.File;
import java.util.ArrayList;

public class PhraseActivity extends Activity implements TranslateView {

    ListView listView;

    ArrayList<PhraseEntry> data;
    PhraseAdapter adapter;
    TranslatePresenter translatePresenter;

    CategoryEntry categoryEntry = new CategoryEntry();

    protected InterstitialAd interstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UtilLanguage.updateLanguage(this);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        setContentView(R.layout.activity_phrase);

        // The extra key must match the spelling the sender uses; downloadAudio passes the same key
        // on. If the extra is missing, setup stops here, so the list, adapter and ads are never
        // set up and onResume's null check skips its work.
        categoryEntry = (CategoryEntry) getIntent().getSerializableExtra("EXTRA_CATEFORY_ENTRY");
        if (categoryEntry == null) return;

        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(categoryEntry.getTitle());

        listView = findViewById(R.id.listphrase);

        findViewById(R.id.img_back).setVisibility(View.VISIBLE);

        findViewById(R.id.img_back).setOnClickListener(view -> finish());

        /*click bookmark*/
        findViewById(R.id.img_favorite).setVisibility(View.VISIBLE);

        findViewById(R.id.img_favorite)
                .setOnClickListener(view -> showMessageAddFav());

        translateTitle();

        getData();

        initAds();
    }

    private void translateTitle() {

        // A stored translation means the API call is skipped, so the title is only translated
        // until showMeanWordByGoogleFinish saves a result.
        if (!TextUtils.isEmpty(categoryEntry.getTranslate())) return;

        translatePresenter = new TranslatePresenter(this, this);
        translatePresenter.searchByApi(this, categoryEntry.getTitle(), "en", UtilLanguage.getLanguageCode(this));

    }


    private void showMessageAddFav() {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
        View viewDialog = getLayoutInflater().inflate(R.layout.alert_dialog_general, null);
        builderSingle.setView(viewDialog);
        TextView tvMessage = viewDialog.findViewById(R.id.tv_message);
        TextView tvCancel = viewDialog.findViewById(R.id.tv_cancel);
        TextView tvOk = viewDialog.findViewById(R.id.tv_ok);
        tvMessage.setText(R.string.add_all_favorite);

        final AlertDialog alertDialog = builderSingle.create();
        try {
            alertDialog.show();
            alertDialog.setCanceledOnTouchOutside(true);
        } catch (Exception e) {

        }

        // Bookmark writes run on a worker thread, and the toast and list refresh are posted
        // through handlerAddAllRemind so they run on the thread that owns the views. The dialog
        // closes at once without waiting for the writes.
        tvOk.setOnClickListener(view -> {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // If the server has not answered yet, nothing is saved and no message is sent,
                    // so no toast appears.
                    if (data == null || data.isEmpty()) return;
                    BookMarkDB bookMarkDB = new BookMarkDB(getBaseContext());
                    for (PhraseEntry phraseEntry : data) {
                        phraseEntry.setRemind(true);
                        bookMarkDB.addBookmarkEntry(phraseEntry);
                    }
                    handlerAddAllRemind.sendEmptyMessage(0);
                }
            }).start();
            alertDialog.dismiss();
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

    }

    /**
     * Built during field initialisation without an explicit Looper, so it is bound to the thread
     * creating the activity, the main thread. The adapter is non-null here because data only
     * becomes non-empty in the server callback that also builds the adapter.
     */
    Handler handlerAddAllRemind = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {

            Toast.makeText(getBaseContext(), R.string.add_remind_sucessful, Toast.LENGTH_SHORT).show();

            adapter.setData(data);
            adapter.notifyDataSetChanged();

            return false;
        }

    });


    private void getData() {

        WebserviceMess mess = new WebserviceMess();

        // Category types other than these four leave the message id unset on the request.
        switch (categoryEntry.getType()) {
            case Def.TYPE_COMMUNICATE:
                mess.setMessId(DefMessage.MESS_ID_GET_LIST_PHRASE_COMMUNICATE);
                break;
            case Def.TYPE_1000PHRASE:
                mess.setMessId(DefMessage.MESS_ID_GET_LIST_PHRASE);
                break;
            case Def.TYPE_COMMON_VOCAB:
                mess.setMessId(DefMessage.MESS_ID_GET_LIST_COMMON_VOCAB);
                break;
            case Def.TYPE_BASIC_VOCAB:
                mess.setMessId(DefMessage.MESS_ID_GET_LIST_BASIC_VOCAB);
                break;
            default:
        }

        mess.setData(categoryEntry.getId());

        ServerDataController serverDataController = new ServerDataController(this, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {

                WebserviceMess mess = (WebserviceMess) message.obj;
                // A null result leaves data and adapter unset, so the list stays empty and no
                // audio check runs.
                if (mess == null) return false;
                data = (ArrayList<PhraseEntry>) mess.getData();

                BookMarkDB bookMarkDB = new BookMarkDB(PhraseActivity.this);
                // Same bookmark step onResume repeats, done before the adapter is built so the
                // first display already carries it.
                bookMarkDB.setBookMark(data);

                adapter = new PhraseAdapter(PhraseActivity.this, data);
                adapter.setTypeItemColor(categoryEntry.getTypeItemColor());
                listView.setAdapter(adapter);

                downloadAudio();

                return false;
            }
        }), mess);
        serverDataController.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    private void downloadAudio() {
        if (data == null || data.size() == 0) return;

        String strFolder = "jalnotia.learnenglish" + File.separator + categoryEntry.getSdcardAudioFolder();
        // Only one randomly picked entry is checked as a sample; for 20 entries the index is drawn
        // from 0 to 19. If that file is cached, the whole category is treated as downloaded.
        String strFileMP3 = data.get(UtilRandom.random(0, data.size() - 1)).getMp3();

        File fCheckExit = UtilStorage.getCacheFile(this, strFolder, strFileMP3);

        if (fCheckExit != null) return;

        // Offline users get a toast and stay on the list instead of being sent to the download
        // screen.
        if (!UtilFunction.isOnline(this)) {
            UtilToast.showMessage(getString(R.string.no_internet_connect_download_audio), this);
            return;
        }

        Intent intent = new Intent(this, DownloadAudioActivity.class);
        intent.putExtra("EXTRA_CATEFORY_ENTRY", categoryEntry);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skipped until the first server load has built the adapter. Re-running on each resume
        // picks up bookmark and star changes made on other screens.
        if (adapter != null && data != null) {
            BookMarkDB bookMarkDB = new BookMarkDB(this);
            bookMarkDB.setBookMark(data);
            adapter.setData(data);
            adapter.notifyDataSetChanged();
            categoryEntry.setStar(getStar());
            bookMarkDB.addBookmarkCategory(categoryEntry);
        }
    }


    /**
     * Integer average of entry stars, truncated: stars 3, 4 and 4 give 11 / 3 = 3. An empty or
     * missing list gives 0.
     */
    private int getStar() {

        int star = 0;

        if (data == null || data.size() == 0) return star;

        for (PhraseEntry phraseEntry : data) {
            star += phraseEntry.getStar();
        }
        star /= data.size();

        return star;
    }

    @Override
    public void showMeanWordByGoogleFinish(String strMean) {
        // An empty answer is ignored; a non-empty one is saved with the category, so
        // translateTitle returns early next time.
        if (!TextUtils.isEmpty(strMean)) {
            categoryEntry.setTranslate(strMean);
            new BookMarkDB(PhraseActivity.this).addBookmarkCategory(categoryEntry);
        }
    }

    @Override
    public void showMeanWordByYandexFinish(String strMean) {

    }

    @Override
    public void showError(String message) {

    }

    @Override
    public void finish() {

        // The presenter is detached first on every path, whether or not an ad is shown.
        if (translatePresenter != null) translatePresenter.onDetach();

        // Offline exits skip all ad and promotion logic.
        if (!UtilFunction.isOnline(this)) {
            super.finish();
            return;
        }

        displayInterstitial();

        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Back is routed through finish so the same ad logic runs.
        finish();
    }

    protected void initAds() {
        // Pro users get neither the ad view nor an interstitial load.
        if (ReferenceControl.isProActive(this)) return;
        AdsUtil.addAdMod(this);
        int rand = UtilRandom.random(0, 9);
        // The interstitial is requested only when the draw is 7 or higher; lower draws return
        // before any request.
        if (rand < 7) return;

        Bundle extras = new Bundle();
        // When the consent manager says ads can't be requested, the request carries npa=1, AdMob's
        // non-personalized-ads flag.
        if (!GoogleMobileAdsConsentManager.getInstance(this).canRequestAds()) {
            extras.putString("npa", "1");
        }
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();

        InterstitialAd.load(this, getString(R.string.admob_id_interstitial), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                // Stored for displayInterstitial; if loading has not finished when the user
                // leaves, the fallback branch runs instead.
                interstitial = interstitialAd;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                interstitial = null;
            }
        });
    }

    public void displayInterstitial() {

        try {

            if (interstitial != null) {

                interstitial.show(this);

            } else {

                if (ReferenceControl.isProActive(this)) return;

                int rand = UtilRandom.random(0, 9);

                // The fallback runs only when the draw is exactly 7, so most exits without a
                // loaded ad show nothing.
                if (rand != 7) return;

                AppEntry appEntryAdmod = getAppEntryAdmod();

                // A promotion app takes priority; the rating screen appears only when no app
                // qualifies and the app is not yet rated. Any exception is swallowed so leaving
                // the screen still proceeds.
                if (appEntryAdmod != null && !ReferenceControl.isProActive(this)) {
                    Intent intent = new Intent(this, AdmodJalnotiaAppActivity.class);
                    intent.putExtra("EXTRA_APP_ENTRY", appEntryAdmod);
                    startActivity(intent);
                } else if (!ReferenceControl.isRatedApp(this)) {
                    startActivity(new Intent(this, RatingJalnotiaAppActivity.class));
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns the first app in list order that is not installed and whose stored int value, keyed
     * by its package name, is below 1; an empty or null list gives null.
     */
    protected AppEntry getAppEntryAdmod() {
        if (DefJalnotiaApp.appList == null || DefJalnotiaApp.appList.isEmpty()) return null;
        //get the app not be rate and install
        for (AppEntry appEntry : DefJalnotiaApp.appList) {
            boolean isAppInstall = UtilFunction.isAppInstall(this, appEntry.getStrpackage());
            if (!isAppInstall && ReferenceControl.getIntValue(this, appEntry.getStrpackage()) < 1) {
                return appEntry;
            }
        }
        return null;
    }

}
