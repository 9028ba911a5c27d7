package com.bytedance.sdk.openadsdk.api.open;

/** Stand-in for the Pangle SDK (not served by any registry): app-open load results. */
public interface PAGAppOpenAdLoadListener {
    void onAdLoaded(PAGAppOpenAd ad);
    void onError(int code, String message);
}
