package com.bytedance.sdk.openadsdk.api.open;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import com.bytedance.sdk.openadsdk.api.init.PAGSdk;

/**
 * Stand-in for the Pangle SDK (not served by any registry): a load with a slot id answers loaded
 * (blank id or PAGSdk.noFill: onError); show answers onAdShowed then onAdDismissed.
 */
public class PAGAppOpenAd {
    private PAGAppOpenAdInteractionCallback callback;

    public static void loadAd(String slotId, PAGAppOpenRequest request, PAGAppOpenAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (slotId == null || slotId.trim().isEmpty()) {
                listener.onError(40000, "invalid slot id");
            } else if (PAGSdk.noFill) {
                listener.onError(20001, "no fill");
            } else {
                listener.onAdLoaded(new PAGAppOpenAd());
            }
        });
    }

    public void setAdInteractionListener(PAGAppOpenAdInteractionCallback callback) { this.callback = callback; }

    public void show(Activity activity) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback == null) return;
            callback.onAdShowed();
            callback.onAdDismissed();
        });
    }
}
