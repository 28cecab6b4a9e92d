// Stand-in for Google Mobile Ads' ad listener, which no registry serves. No ad is ever served, so
// neither callback fires.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
