/*
 * Adds an adaptive anchored banner ad to an ad_view_container, found either in an activity or
 * inside a given view. Each overload returns early for a null argument, a pro user, no network, a
 * phone in landscape, an empty banner unit id or a missing container. Otherwise it sizes the ad
 * view to the screen width and adds a non-personalized extra when consent is lacking. It then
 * starts loading after a short delay. The container and the ad_line view change only after a load
 * succeeds.
 */
package com.jalnotia.learnenglish.common;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.jalnotia.learnenglish.R;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import eaglecs.lib.common.UtilFunction;
import eaglecs.lib.controler.ReferenceControl;

public class AdsUtil {
    public static void addAdMod(Activity activity) {
        if (activity == null)return;
        if (ReferenceControl.isProActive(activity)) {
            return;
        }
        if (!UtilFunction.isOnline(activity)) {
            return;
        }

        // Tablets get the banner in any orientation, but phones only in portrait.
        if (UtilFunction.isLandScape(activity) && !UtilFunction.isTablet(activity)) {
            return;
        }

        String idAd = activity.getString(R.string.admob_id_banner);
        if (TextUtils.isEmpty(idAd)) {
            return;
        }

        FrameLayout adContainerView = activity.findViewById(R.id.ad_view_container);
        if (adContainerView == null) return;
        AdView adView = new AdView(activity);
        adView.setAdUnitId(idAd);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        float adWidthPixels = displayMetrics.widthPixels;
        float density = displayMetrics.density;

        // Adaptive sizes take a width in density-independent pixels. For example, 1080 px at
        // density 2.75 gives 392.7, which the cast truncates to 392.
        int adWidth = (int) (adWidthPixels / density);
        AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
        adView.setAdSize(adSize);
        Bundle extras = new Bundle();
        if (!GoogleMobileAdsConsentManager.getInstance(activity).canRequestAds()) {
            extras.putString("npa", "1");
        }
        AdRequest adRequest =
                new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();

        // The ad view enters the layout only once it is filled, so a failed request leaves the
        // container and ad_line as they were.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                adContainerView.removeAllViews();
                // Children are removed just before this, so the container holds a single banner
                // even if the method ran more than once for it.
                adContainerView.addView(adView);
                activity.findViewById(R.id.ad_line).setVisibility(View.VISIBLE);
                Log.d("AdMob", "Banner loaded");
            }
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // Code to be executed when an ad request fails.
                Log.w("AdMob", "Banner failed: " + adError.getMessage());
            }
        });
        // The request is posted on the main looper with a 200 ms delay, and the ad view stays
        // detached until onAdLoaded runs.
        new Handler(Looper.getMainLooper()).postDelayed(() -> adView.loadAd(adRequest), 200);
    }

    /**
     * Same flow as the activity overload, except that the container and ad_line are looked up
     * inside view. The ad unit id, consent and display metrics still come from activity.
     */
    public static void addAdMod(Activity activity, View view) {
        if (activity == null)return;
        if (view == null)return;
        if (ReferenceControl.isProActive(activity)) {
            return;
        }
        if (!UtilFunction.isOnline(activity)) {
            return;
        }

        if (UtilFunction.isLandScape(activity) && !UtilFunction.isTablet(activity)) {
            return;
        }

        String idAd = activity.getString(R.string.admob_id_banner);
        if (TextUtils.isEmpty(idAd)) {
            return;
        }

        // Looked up in view rather than the activity, so the banner goes wherever this view is
        // placed.
        FrameLayout adContainerView = view.findViewById(R.id.ad_view_container);
        if (adContainerView == null) return;
        AdView adView = new AdView(activity);
        adView.setAdUnitId(idAd);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        float adWidthPixels = displayMetrics.widthPixels;
        float density = displayMetrics.density;

        // Same dp conversion as the other overload, based on the whole display width rather than
        // the width of view.
        int adWidth = (int) (adWidthPixels / density);
        AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
        adView.setAdSize(adSize);
        Bundle extras = new Bundle();
        if (!GoogleMobileAdsConsentManager.getInstance(activity).canRequestAds()) {
            extras.putString("npa", "1");
        }
        AdRequest adRequest =
                new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                adContainerView.removeAllViews();
                adContainerView.addView(adView);
                // Also read from view, so ad_line has to be inside that view.
                view.findViewById(R.id.ad_line).setVisibility(View.VISIBLE);
                Log.d("AdMob", "Banner loaded");
            }
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // Code to be executed when an ad request fails.
                Log.w("AdMob", "Banner failed: " + adError.getMessage());
            }
        });
        // Deferred by 200 ms on the main thread, like the other overload.
        new Handler(Looper.getMainLooper()).postDelayed(() -> adView.loadAd(adRequest), 200);
    }
}
