// Stand-in for the Google Mobile Ads SDK class of the same name: a plain replacement with only the
// members this app calls. It never serves an ad: every load ends in "no fill".
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(String message) {
        super(message);
    }
}
