// Stand-in for the Play Billing library class of the same name: a plain replacement with only the
// members this app calls. It holds no purchase and has nothing to sell: the user is never pro.
package com.android.billingclient.api;

import java.util.ArrayList;

/** Never instantiated by the stand-in: no purchase is ever reported. */
public abstract class Purchase {
    public abstract ArrayList<String> getSkus();

    public abstract int getPurchaseState();

    public abstract boolean isAcknowledged();

    public abstract String getPurchaseToken();

    public interface PurchaseState {
        int PURCHASED = 1;
    }
}
