/*
 * Displays one grammar lesson, an asset page named by the CategoryEntry in the intent, in a
 * zoomable WebView. The header's back icon closes the screen and its dictionary icon opens a
 * translation tool. While the lesson is open an interstitial ad may be preloaded. The back key,
 * the home item and the back icon all end in finish, which calls displayInterstitial: it shows the
 * loaded ad, or otherwise occasionally opens an app-entry screen or a rating screen. Pro users get
 * neither the ad request nor the fallback.
 */
package com.jalnotia.learnenglish;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.jalnotia.learnenglish.common.GoogleMobileAdsConsentManager;
import com.jalnotia.learnenglish.entry.CategoryEntry;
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
import eaglecs.lib.common.UtilRandom;
import eaglecs.lib.controler.ReferenceControl;

public class GrammarContentActivity extends AppCompatActivity {
    WebView mWebView;
    String titleHeader = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.activity_grammar);
        mWebView= findViewById(R.id.webview_grammar_detail);
        Intent intent = getIntent();
        categoryEntry = (CategoryEntry) intent.getSerializableExtra("EXTRA_GRAMMAR_CATEGORY");
        titleHeader = intent.getStringExtra("EXTRA_GRAMMAR_TITLE");
        setUpHeader();
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.loadUrl("file:///android_asset/" + categoryEntry.getUrl());
        initFullAds();

    }

    /**
     * Declared after onCreate but filled there from the EXTRA_GRAMMAR_CATEGORY extra, which
     * replaces this default object.
     */
    CategoryEntry categoryEntry = new CategoryEntry();

    private void setUpHeader(){
        findViewById(R.id.img_back).setOnClickListener(v -> finish());
        findViewById(R.id.img_dictionary).setOnClickListener(v -> UtilFunction.startComboTranslate(GrammarContentActivity.this));
    }
    @Override
    public void onBackPressed() {
        // Routes the back key through finish so that the ad logic also runs on back.
        finish();
    }
    @Override
    public void finish() {
        // The activity is marked finishing first; any ad or screen started afterwards then appears
        // on top as this one closes.
        super.finish();
        displayInterstitial();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Every item is reported as handled, not only the home item.
        return true;
    }
    private InterstitialAd interstitial;
    private void initFullAds() {
        if (ReferenceControl.isProActive(this))
            return;
        // No request is made when UtilRandom.random(0, 9) returns a value below 1, so only some
        // lesson openings load an ad.
        int i = UtilRandom.random(0,9);
        if(i < 1)
            return;
        // Without consent only non-personalized ads are requested
        Bundle extras = new Bundle();
        if (!GoogleMobileAdsConsentManager.getInstance(this).canRequestAds()) {
            extras.putString("npa", "1");
        }
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();

        // The ad arrives asynchronously. If the screen closes before onAdLoaded runs, interstitial
        // is still null and displayInterstitial takes the fallback path.
        InterstitialAd.load(this,getString(R.string.admob_id_interstitial), adRequest,
                new InterstitialAdLoadCallback() {

                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        interstitial = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Clearing the field makes displayInterstitial use the fallback instead of
                        // a failed ad.
                        interstitial = null;
                    }
                });
    }

    public void displayInterstitial() {
        try{
            // A loaded ad always takes priority. The fallback runs only when no ad is loaded and
            // the user is not pro.
            if(interstitial != null)
                interstitial.show(this);
            else if (!ReferenceControl.isProActive(this)) {
                int i = UtilRandom.random(0,9);
                // The same random draw is used here, but this time only a value below 1 leads to
                // the app-entry or rating screen.
                if(i < 1) {
                    AppEntry appEntry = getAppEntryAdmod();
                    if (appEntry != null && !ReferenceControl.isProActive(this)) {
                        Intent intentAds = new Intent(this, AdmodJalnotiaAppActivity.class);
                        intentAds.putExtra("EXTRA_APP_ENTRY", appEntry);
                        startActivity(intentAds);
                    }else {
                        boolean isRatedApp = ReferenceControl.isRatedApp(this);
                        // The rating screen opens only while the app is not yet recorded as rated.
                        if (!isRatedApp) {
                            Intent intent = new Intent(this, RatingJalnotiaAppActivity.class);
                            startActivity(intent);
                        }
                    }
                }
            }
        } catch (Exception ex){
        }

    }
    /**
     * Returns the first app in the shared app list that is not installed and whose stored int
     * under its package name is below 1. For a list of [A installed, B not installed with value
     * 0], it returns B. It returns null for a null or empty list, or when no app qualifies.
     */
    protected AppEntry getAppEntryAdmod(){
        if(DefJalnotiaApp.appList == null || DefJalnotiaApp.appList.size() == 0)
            return null;
        for(AppEntry e : DefJalnotiaApp.appList){
            if(!UtilFunction.isAppInstall(this, e.getStrpackage())
                    && ReferenceControl.getIntValue(this,e.getStrpackage()) < 1){
                return e;
            }
        }
        return null;
    }

}
