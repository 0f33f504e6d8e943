/*
 * Applies the saved language and routes the volume keys to media audio on creation, and ties ads
 * to closing the screen. Subclasses call initAds to add a banner and preload an interstitial.
 * finish, which the back key also reaches, calls displayInterstitial. That method shows the
 * preloaded ad or, on a random draw, opens either a promo for an uninstalled app from a shared
 * list or a rating screen. The isShowFullAds and interstitial fields carry state from initAds to
 * displayInterstitial.
 */
package com.jalnotia.learnenglish.base;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;

import com.jalnotia.learnenglish.R;
import com.jalnotia.learnenglish.common.AdsUtil;
import com.jalnotia.learnenglish.common.GoogleMobileAdsConsentManager;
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
import eaglecs.lib.controler.ReferenceControl;

public class BaseActivity extends Activity {
    protected boolean isShowFullAds;
    protected InterstitialAd interstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //update language
        UtilLanguage.updateLanguage(this);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void onBackPressed() {
        // Goes through finish so that back presses also run the exit ad logic.
        finish();
    }

    @Override
    public void finish() {
        // When offline, the activity closes without trying any ad or promo screen.
        if (!UtilFunction.isOnline(this)) {
            super.finish();
            return;
        }
        displayInterstitial();
        super.finish();
    }

    protected void initAds(boolean isShowBannerAds, boolean isShowFullAds) {
        this.isShowFullAds = isShowFullAds;
        if (ReferenceControl.isProActive(this)) {
            return;
        }
        if (isShowBannerAds) {
            AdsUtil.addAdMod(this);
        }

        if (isShowFullAds) {
            // A draw below 1 skips preloading, so displayInterstitial falls back to its random
            // promo path.
            if (UtilRandom.random(0, 9) < 1) return;
            Bundle extras = new Bundle();
            // Without consent the request still goes out, but with the npa extra asking for
            // non-personalized ads.
            if (!GoogleMobileAdsConsentManager.getInstance(this).canRequestAds()) {
                extras.putString("npa", "1");
            }
            AdRequest adRequest =
                    new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                            .build();

            InterstitialAd.load(
                    this,
                    getString(R.string.admob_id_interstitial),
                    adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd interstitial) {
                            // The callback parameter shadows the field, so the field needs the
                            // qualified name.
                            BaseActivity.this.interstitial = interstitial;
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            interstitial = null;
                        }
                    });
        }
    }

    public void displayInterstitial() {
        // Any exception here is swallowed, so finish still closes the activity.
        try {
            // If an interstitial ad has been loaded, simply display it.
            if (interstitial != null) {
                interstitial.show(this);
                return;
            }
            if (!isShowFullAds)return;
            if (ReferenceControl.isProActive(this))return;

            // The promo path continues only when the draw is 1 or less.
            if (UtilRandom.random(0, 9) > 1) {
                return;
            }
            AppEntry appEntry = getAppEntryAdmod();
            // A promo for an uninstalled app takes priority. The rating screen opens only when no
            // app qualifies and the app has not been rated.
            if (appEntry != null && !ReferenceControl.isProActive(this)) {
                Intent intent = new Intent(this, AdmodJalnotiaAppActivity.class);
                intent.putExtra("EXTRA_APP_ENTRY", appEntry);
                startActivity(intent);
            } else if (!ReferenceControl.isRatedApp(this)) {
                Intent intent = new Intent(this, RatingJalnotiaAppActivity.class);
                startActivity(intent);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Returns the first listed app that is not installed and whose stored value under its package
     * name is below 1. Returns null for a null or empty list, or when no entry matches.
     */
    protected AppEntry getAppEntryAdmod() {
        if (DefJalnotiaApp.appList == null || DefJalnotiaApp.appList.isEmpty()) return null;
        for (AppEntry appEntry : DefJalnotiaApp.appList) {
            if (!UtilFunction.isAppInstall(this, appEntry.getStrpackage()) && ReferenceControl.getIntValue(this, appEntry.getStrpackage()) < 1) {
                return appEntry;
            }
        }
        return null;
    }
}
