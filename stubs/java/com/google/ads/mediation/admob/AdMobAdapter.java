// Stand-in for the Google Mobile Ads SDK's AdMob mediation adapter class: only its class object is
// used, as the key of the network extras bundle (the "npa" flag) on an ad request.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
