package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Google Mobile Ads SDK (not served by any registry): loadAd with a unit id answers
 * onAdLoaded (blank id or MobileAds.noFill: onAdFailedToLoad); show answers onAdOpened,
 * onAdImpression, onAdClosed. isLoaded holds from load until show.
 */
public class InterstitialAd {
    /** The request of the last loadAd; only tests read it. */
    public static AdRequest lastRequest;
    private String adUnitId;
    private AdListener adListener;
    private boolean loading;
    private boolean loaded;

    public InterstitialAd(Context context) {}

    public String getAdUnitId() { return adUnitId; }
    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }
    public AdListener getAdListener() { return adListener; }
    public void setAdListener(AdListener adListener) { this.adListener = adListener; }
    public boolean isLoading() { return loading; }
    public boolean isLoaded() { return loaded; }

    public void loadAd(AdRequest request) {
        loading = true;
        lastRequest = request;
        new Handler(Looper.getMainLooper()).post(() -> {
            loading = false;
            int error = adUnitId == null || adUnitId.trim().isEmpty() ? 1 : MobileAds.noFill ? 3 : 0;
            loaded = error == 0;
            if (adListener == null) return;
            if (loaded) adListener.onAdLoaded(); else adListener.onAdFailedToLoad(error);
        });
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener == null) return;
            adListener.onAdOpened();
            adListener.onAdImpression();
            // onAdClosed follows at once here; the Google SDK sends it only when the user closes
            // the ad.
            adListener.onAdClosed();
        });
    }
}
