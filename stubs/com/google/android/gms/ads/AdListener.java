package com.google.android.gms.ads;

/** Stand-in for the Google Mobile Ads SDK (not served by any registry): interstitial events. */
public abstract class AdListener {
    public void onAdLoaded() {}
    public void onAdFailedToLoad(int errorCode) {}
    public void onAdOpened() {}
    public void onAdImpression() {}
    public void onAdClicked() {}
    public void onAdClosed() {}
}
