/*
 * Manages one app-open ad for the whole process. onCreate creates an AppOpenAdManager; activities
 * call loadAd to request an ad and showAdIfAvailable to present it, passing a listener. The
 * listener is told the caller can continue when no ad is ready, when the ad is dismissed or when
 * it fails to show. The flags isLoadingAd and isShowingAd block overlapping loads and shows, and a
 * loaded ad stays usable for four hours after loadTime. When a show ends, the ad is cleared and
 * the next one is loaded.
 */
package com.jalnotia.learnenglish;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.jalnotia.learnenglish.common.GoogleMobileAdsConsentManager;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

public class MyApplication extends Application {

    /**
     * Held by the Application, so the loaded ad and its flags outlive any single activity.
     */
    private AppOpenAdManager appOpenAdManager;
    public static final String TEST_DEVICE_HASHED_ID = "";

    @Override
    public void onCreate() {
        super.onCreate();
        appOpenAdManager = new AppOpenAdManager(this);
    }
    public void loadAd(Activity activity) {
        appOpenAdManager.loadAd(activity);
    }
    public void showAdIfAvailable(
            @NonNull final Activity activity,
            @NonNull OnShowAdCompleteListener onShowAdCompleteListener) {
        appOpenAdManager.showAdIfAvailable(activity, onShowAdCompleteListener);
    }
    public interface OnShowAdCompleteListener {
        void onShowAdComplete();
    }
    private class AppOpenAdManager {
        private static final String LOG_TAG = "AppOpenAdManager";

        private static final String AD_UNIT_ID_TEST =
                "ca-app-pub-3940256099942544/9257395921";
        private static final String AD_UNIT_ID =
                "ca-app-pub-0000000000000000/0000000000";
        private AppOpenAd appOpenAd = null;
        private boolean isLoadingAd = false;
        private boolean isShowingAd = false;
        private long loadTime = 0;

        public AppOpenAdManager(MyApplication myApplication) {
        }

        /**
         * Compares the milliseconds since loadTime with numHours × 3,600,000. An ad loaded 3 h 59
         * min ago gives 14,340,000 < 14,400,000, which returns true.
         */
        private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
            long dateDifference = (new Date()).getTime() - this.loadTime;
            long numMilliSecondsPerHour = 3600000;
            return (dateDifference < (numMilliSecondsPerHour * numHours));
        }

        // A loaded ad is considered stale after four hours
        public boolean isAdAvailable() {
            return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
        }

        public void loadAd(Context context) {

            // Returns early while a request is in flight or a fresh ad is held. Both load
            // callbacks clear isLoadingAd, so a failed load allows a retry on the next call.
            if (isLoadingAd || isAdAvailable()) {
                return;
            }
            isLoadingAd = true;
            Bundle extras = new Bundle();
            // Consent is read through the application context, so passing an activity here does
            // not change which consent state is used.
            if (!GoogleMobileAdsConsentManager.getInstance(context.getApplicationContext()).canRequestAds()) {
                extras.putString("npa", "1");
            }
            AppOpenAd.AppOpenAdLoadCallback loadCallback =
                    new AppOpenAd.AppOpenAdLoadCallback() {
                        @Override
                        public void onAdLoaded(AppOpenAd ad) {
                            Log.d(LOG_TAG, "Ad was loaded.");
                            appOpenAd = ad;
                            isLoadingAd = false;
                            // Records when the ad arrived; isAdAvailable measures freshness from
                            // this timestamp.
                            loadTime = (new Date()).getTime();
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            Log.d(LOG_TAG, loadAdError.getMessage());
                            isLoadingAd = false;
                        }
                    };
            AdRequest request = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
            AppOpenAd.load(context, AD_UNIT_ID, request, loadCallback);
        }

        public void showAdIfAvailable(
                @NonNull final Activity activity,
                @NonNull OnShowAdCompleteListener onShowAdCompleteListener) {
            // While an ad is on screen, a second call returns without notifying its listener.
            if (isShowingAd) {
                Log.d(LOG_TAG, "The app open ad is already showing.");
                return;
            }
            if (!isAdAvailable()) {
                Log.d(LOG_TAG, "The app open ad is not ready yet.");
                // The listener is told first so the caller can continue immediately, and then a
                // new load is started for next time.
                onShowAdCompleteListener.onShowAdComplete();
                loadAd(activity);
                return;
            }
            // The callback is attached before show so that both dismissal and show failure clear
            // the ad and trigger a reload.
            appOpenAd.setFullScreenContentCallback(
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // The shown ad is single-use, so the field is cleared before the next
                            // load; loadAd would otherwise return early while the ad still counted
                            // as available.
                            appOpenAd = null;
                            isShowingAd = false;

                            Log.d(LOG_TAG, "Ad dismissed fullscreen content.");

                            onShowAdCompleteListener.onShowAdComplete();
                            loadAd(activity);
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            appOpenAd = null;
                            isShowingAd = false;

                            Log.d(LOG_TAG, adError.getMessage());
                            onShowAdCompleteListener.onShowAdComplete();
                            loadAd(activity);
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            Log.d(LOG_TAG, "Ad showed fullscreen content.");
                        }
                    });
            // Set before show so that a call arriving while the ad is up is rejected by the check
            // above.
            isShowingAd = true;
            appOpenAd.show(activity);
        }
    }
}
