// Stand-in for Google Mobile Ads' interstitial, which no registry serves. No ad is ever served:
// loadAd never loads one, so the listener's onAdLoaded never fires and show has nothing to show.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    public void setAdListener(AdListener listener) {
    }

    public void show() {
    }
}
