/*
 * Startup screen that settles pro status and ad consent before it opens MainActivity. onCreate
 * connects billing, which asynchronously queries past in-app purchases and stores the pro flag.
 * For users who are not pro, it then gathers ad consent and initializes the Mobile Ads SDK; after
 * 1 s it calls homeCopy. homeCopy secures storage permission on older Android versions, runs
 * ServerDataController, and when that reports back it goes to MainActivity, directly or through an
 * ad shown by MyApplication. The billing query runs alongside this path, so each pro check reads
 * whatever flag is stored at that moment.
 */
package com.jalnotia.learnenglish;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.jalnotia.learnenglish.common.DefMessage;
import com.jalnotia.learnenglish.common.GoogleMobileAdsConsentManager;
import com.jalnotia.learnenglish.control.ServerDataController;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import eaglecs.lib.common.UtilFunction;
import eaglecs.lib.common.UtilLanguage;
import eaglecs.lib.controler.ReferenceControl;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

public class SplashActivity extends Activity {
    private static final String LOG_TAG = "SplashActivity";
    /**
     * Its purchase-update listener does nothing; this screen only reads earlier purchases.
     */
    private BillingClient billingClient;
    /**
     * Product id whose presence in earlier purchases grants pro.
     */
    public static final String SKU_PRO_VERSION = "com.jalnotia.learnenglish.product";

    private GoogleMobileAdsConsentManager googleMobileAdsConsentManager;

    /**
     * Makes initializeMobileAdsSdk run its setup at most once, even if the consent callback fires
     * again.
     */
    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);
    private final AtomicBoolean gatherConsentFinished = new AtomicBoolean(false);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        UtilFunction.fadein(this, R.id.lnSplash, 200);
        UtilLanguage.setLanguageCode(this);

        billingClient = BillingClient.newBuilder(this)
                .setListener((billingResult, purchases) -> {
                })
                .enablePendingPurchases()
                .build();

        connectBillingClient();

        testProActive();

        // Pro users skip consent and ad setup but wait the same 1 s before homeCopy.
        if (!ReferenceControl.isProActive(this)) {
            this.googleMobileAdsConsentManager =
                    GoogleMobileAdsConsentManager.getInstance(getApplicationContext());
            googleMobileAdsConsentManager.gatherConsent(
                    SplashActivity.this,
                    consentError -> {
                        // A consent error is only logged; SDK setup and navigation continue either
                        // way.
                        if (consentError != null) {
                            // Consent not obtained in current session.
                            Log.w(
                                    LOG_TAG,
                                    String.format(
                                            "%s: %s",
                                            consentError.getErrorCode(), consentError.getMessage()));
                        }

                        gatherConsentFinished.set(true);

                        initializeMobileAdsSdk();

                        new Handler().postDelayed(this::homeCopy, 1000);
                    });
        } else {
            new Handler().postDelayed(this::homeCopy, 1000);
        }
    }

    private void connectBillingClient() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Only a successful setup runs the purchase query; a failed setup leaves the
                // stored pro flag as it was.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                    checkPreviousPurchases();
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    private void checkPreviousPurchases() {
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (billingResult, list) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                boolean hasPro = false;
                // hasPro is true for any purchase listing the product, whatever its state. A
                // successful query with no such purchase writes false and clears an earlier pro
                // flag.
                for (Purchase purchase : list) {
                    if (purchase.getSkus().contains(SKU_PRO_VERSION)) {
                        handlePurchase(purchase);
                        hasPro = true;
                    }
                }
                ReferenceControl.setProActive(this, hasPro);
            }
        });
    }

    private void handlePurchase(Purchase purchase) {
        // Purchases in other states change nothing here. An unacknowledged purchase is
        // acknowledged first, and pro is stored only if that call succeeds.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                        ReferenceControl.setProActive(this, true);
                });
            } else {
                ReferenceControl.setProActive(this, true);
            }
        }
    }

    private void testProActive() {
    }

    private final static int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 110;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Only the storage request is handled: a grant resumes homeCopy and a denial closes the
        // splash.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    homeCopy();
                } else {
                    finish();
                }
                return;
            }
        }
    }

    private void homeCopy() {
        // Below Android 10 the storage write permission must be granted first; the request's
        // answer re-enters homeCopy through onRequestPermissionsResult.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(SplashActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(SplashActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                return;
            }
        }

        // Main-thread handler given to ServerDataController. When it is messaged, pro users go
        // straight on, and others pass through MyApplication's ad with startMainActivity as the
        // continuation.
        @SuppressLint("HandlerLeak") Handler handlerImport = new Handler(message -> {
            testProActive();

            if (ReferenceControl.isProActive(SplashActivity.this)) {
                startMainActivity();
                return true;
            }

            MyApplication application = (MyApplication) getApplication();
            application.showAdIfAvailable(SplashActivity.this, this::startMainActivity);
            return true;
        });
        // Uses the shared thread pool, so this task can run alongside other AsyncTasks rather than
        // queue on the serial default executor.
        new ServerDataController(this, handlerImport, DefMessage.MESS_ID_CHECK_DB_ON_START_UP).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void startMainActivity() {
        testProActive();
        startActivity(new Intent(SplashActivity.this, MainActivity.class));
        // Removes the splash from the back stack, so back from MainActivity does not return here.
        finish();
    }

    private void initializeMobileAdsSdk() {
        // getAndSet lets only the first caller through; later calls return at once.
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return;
        }

        // Set your test devices.
        RequestConfiguration requestConfiguration = new RequestConfiguration.Builder()
                .setTestDeviceIds(Arrays.asList("")).build();
        MobileAds.setRequestConfiguration(requestConfiguration);

        // Initialize the Google Mobile Ads SDK on a background thread.
        new Thread(
                () -> {
                    MobileAds.initialize(this, initializationStatus -> {
                    });
                    runOnUiThread(() -> ((MyApplication) getApplication()).loadAd(this));
                })
                .start();
    }
}
