/*
 * Shows a dialog-style screen that sells one in-app product through Google Play Billing, shows its
 * price, runs the purchase, and on success switches the app to its pro state and restarts it.
 * onCreate builds the shared BillingClient with a purchase listener and connects. Once setup
 * succeeds, a product-details query fills in the price. The purchase button queries the same
 * product through the SkuDetails API and launches the billing flow. The listener passes completed
 * purchases to handlePurchase, which acknowledges them, stores the pro flag and restarts the
 * process. onDestroy closes the connection.
 */
package com.jalnotia.learnenglish;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import eaglecs.lib.common.UtilFunction;
import eaglecs.lib.common.UtilLanguage;
import eaglecs.lib.controler.ReferenceControl;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RemoveAdsActivity extends Activity {

    /**
     * Built once in onCreate, used by every query, launch and acknowledge call, and closed in
     * onDestroy.
     */
    private BillingClient billingClient;
    /**
     * Filled in asynchronously by the product-details callback, so it shows the layout's text
     * until that query answers.
     */
    private TextView tvPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UtilLanguage.updateLanguage(this);
        // Window features must be requested before setContentView, otherwise Android throws, so
        // this order has to stay.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //WakeLock
        setContentView(R.layout.activity_remove_ads);
        // Set after the content view; the width comes from UtilFunction.getScreenWidth with factor
        // 0.9 and the height wraps the layout.
        getWindow().setLayout(UtilFunction.getScreenWidth(this, 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Touching outside does not close the dialog, so it only closes through the cancel button
        // or an app restart.
        setFinishOnTouchOutside(false);

        tvPrice = findViewById(R.id.tv_price);
        findViewById(R.id.btn_cancel).setOnClickListener(view -> finish());
        findViewById(R.id.btn_purchase).setOnClickListener(view -> startPurchaseFlow());

        // The listener gets the outcome of each launchBillingFlow: OK with a non-null list handles
        // every purchase, a user cancel shows a short toast, and any other code shows the
        // library's debug message.
        billingClient = BillingClient.newBuilder(this)
                .setListener((result_PurchasesUpdatedListener, list) -> {
                    // Handle the purchase update
                    if (result_PurchasesUpdatedListener.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                        for (Purchase purchase : list) {
                            handlePurchase(purchase);
                        }
                    } else if (result_PurchasesUpdatedListener.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                        Toast.makeText(RemoveAdsActivity.this, "Purchase canceled", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(RemoveAdsActivity.this, "Error: " + result_PurchasesUpdatedListener.getDebugMessage(), Toast.LENGTH_SHORT).show();
                    }
                }).enablePendingPurchases().build();

        // Connect to Google Play
        connectBillingClient();

    }

    private void connectBillingClient() {
        // The connection is asynchronous, so the price is only queried once setup reports OK; any
        // other setup result leaves the default price text.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult result_BillingSetup) {
                if (result_BillingSetup .getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    queryProductDetails();
                }
            }

            // Nothing reconnects after a disconnect, so later billing calls go to the client in
            // whatever state it is left.
            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }

    private void queryProductDetails() {
        List<QueryProductDetailsParams.Product> productDetailsList = new ArrayList<>();
        productDetailsList.add(QueryProductDetailsParams.Product.newBuilder().setProductId("com.jalnotia.learnenglish.product").setProductType(BillingClient.ProductType.INAPP).build());
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(productDetailsList).build();
        billingClient.queryProductDetailsAsync(params, (billingResult, productDetailsList1) -> {
            // The price changes only on an OK result with at least one product, and only the first
            // entry is read.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !(productDetailsList1.isEmpty())) {
                // If we have the end price, display it, otherwise display the default price
                ProductDetails productDetails = productDetailsList1.get(0);
                // requireNonNull throws if the product has no one-time offer details, for example
                // if it is not set up as an in-app item.
                String price = Objects.requireNonNull(productDetails.getOneTimePurchaseOfferDetails()).getFormattedPrice();
                // An empty formatted price falls back to the R.string.price resource.
                if(!TextUtils.isEmpty(price)){
                    tvPrice.setText(price);
                }
                else{
                    tvPrice.setText(getString(R.string.price));
                }
            }
        });
    }

    private void startPurchaseFlow() {
        // The product id must match the one in queryProductDetails and the equality check below.
        List<String> productList = new ArrayList<>();
        productList.add("com.jalnotia.learnenglish.product");

        // Get product details from Google Play
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(productList)
                .setType(BillingClient.SkuType.INAPP).build();

        billingClient.querySkuDetailsAsync(params, (billingResult, skuDetailsList) -> {
            // A non-OK result or a null list shows a toast; an OK but empty list does nothing
            // visible.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                for (SkuDetails skuDetails : skuDetailsList) {
                    // A flow is launched for each returned entry whose id matches.
                    if (skuDetails.getSku().equals("com.jalnotia.learnenglish.product")) {
                        // Start the purchase flow
                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                .setSkuDetails(skuDetails)
                                .build();
                        billingClient.launchBillingFlow(this, billingFlowParams);
                    }
                }
            } else {
                Toast.makeText(RemoveAdsActivity.this, "Unable to retrieve product details", Toast.LENGTH_SHORT).show();
            }
        });
    }


    private void handlePurchase(Purchase purchase) {
        // Pending or unspecified purchases are skipped, and an already acknowledged purchase does
        // nothing here, so the pro flag is only set through a new acknowledgement.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                // Acknowledge the purchase
                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult_Acknowledge -> {
                    if (billingResult_Acknowledge.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // The pro flag is stored only after Play confirms the acknowledgement, so
                        // a failed acknowledge leaves the app unchanged.
                        ReferenceControl.setProActive(this, true);
                        // Call restartApp
                        restartApp();
                    }
                });

            }
        }
    }

    /**
     * Kills and relaunches the process so the app starts again with the new pro flag.
     */
    private void restartApp(){
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q){
            Intent launchIntent = ((Context) this).getPackageManager().getLaunchIntentForPackage(((Context) this).getPackageName());
            // finishAffinity closes this task's activities before the launcher intent starts a new
            // one and System.exit ends the old process.
            this.finishAffinity();
            this.startActivity(launchIntent);
            System.exit(0);
        } else {
            // Fixed request code; with FLAG_CANCEL_CURRENT, an earlier pending intent with the
            // same code is replaced instead of reused.
            int pendingIntentId = 5749329;
            Intent myIntent = new Intent(this, MainActivity.class);
            PendingIntent pending = PendingIntent.getActivity(this, pendingIntentId, myIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // The alarm fires 100 ms after exit and opens MainActivity in a new process.
            alarm.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pending);
            System.exit(0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // endConnection releases the Play connection opened in connectBillingClient.
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }
}
