package com.google.android.gms.ads;

/** Stand-in for the Google Mobile Ads SDK (not served by any registry): full-screen show events. */
public abstract class FullScreenContentCallback {
    public void onAdShowedFullScreenContent() {}
    public void onAdImpression() {}
    public void onAdClicked() {}
    public void onAdFailedToShowFullScreenContent(AdError error) {}
    public void onAdDismissedFullScreenContent() {}
}
