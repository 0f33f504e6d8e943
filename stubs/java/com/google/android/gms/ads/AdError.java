// Stand-in for the Google Mobile Ads SDK class of the same name: a plain replacement with only the
// members this app calls. It never serves an ad: every load ends in "no fill".
package com.google.android.gms.ads;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
