// Stand-in for the Google Mobile Ads SDK class of the same name: a plain replacement with only the
// members this app calls. It never serves an ad: every load ends in "no fill".
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
