/**
 * Stand-in for the InMobi SDK (not served by any registry): load answers loaded (failed for a
 * placement of 0 or when InMobiSdk.noFill is set); show answers displayed, rewards, dismissed.
 */
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.inmobi.sdk.InMobiSdk;
import java.util.HashMap;

/**
 * Load and show answer on the main looper; show skips onAdWillDisplay, which the InMobi SDK sends
 * before onAdDisplayed, and unlocks an empty reward map for every placement.
 */
public class InMobiInterstitial {
    private final long placementId;
    private final InterstitialAdEventListener listener;
    private boolean ready;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdEventListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (InMobiSdk.noFill || placementId <= 0) {
                listener.onAdLoadFailed(this, new InMobiAdRequestStatus("No fill"));
            } else {
                ready = true;
                listener.onAdLoadSucceeded(this, new AdMetaInfo("creative-" + placementId));
            }
        });
    }

    public boolean isReady() { return ready; }

    public void show() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!ready) {
                listener.onAdDisplayFailed(this);
                return;
            }
            ready = false;
            listener.onAdDisplayed(this, new AdMetaInfo("creative-" + placementId));
            listener.onRewardsUnlocked(this, new HashMap<>());
            listener.onAdDismissed(this);
        });
    }
}
