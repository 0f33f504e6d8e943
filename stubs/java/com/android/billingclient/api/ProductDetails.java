// Stand-in for the Play Billing library class of the same name: a plain replacement with only the
// members this app calls. It holds no purchase and has nothing to sell: the user is never pro.
package com.android.billingclient.api;

/** Never instantiated by the stand-in: there is nothing to sell. */
public abstract class ProductDetails {
    public abstract OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails();

    public abstract static class OneTimePurchaseOfferDetails {
        public abstract String getFormattedPrice();
    }
}
