/**
 * Stand-in for the Vungle SDK (not served by any registry): load answers onAdLoaded on the main
 * looper (failed for a blank placement or when VungleAds.noFill is set); canPlayAd holds until
 * play, which answers start, impression, rewarded (RewardedAd only), end (failed to play when it
 * was not loaded or VungleAds.failPlay is set).
 */
package com.vungle.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class BaseFullscreenAd extends BaseAd {
    private RewardedAdListener listener;
    private boolean loaded;

    BaseFullscreenAd(Context context, String placementId) { super(placementId); }

    public void setAdListener(RewardedAdListener listener) { this.listener = listener; }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            String id = getPlacementId();
            boolean failed = VungleAds.noFill || id == null || id.trim().isEmpty();
            loaded = !failed;
            if (listener == null) return;
            if (failed) listener.onAdFailedToLoad(this, new VungleError(1, "No fill"));
            else listener.onAdLoaded(this);
        });
    }

    public boolean canPlayAd() { return loaded; }

    public void play() {
        new Handler(Looper.getMainLooper()).post(() -> {
            boolean wasLoaded = loaded;
            loaded = false;
            if (listener == null) return;
            if (!wasLoaded || VungleAds.failPlay) {
                listener.onAdFailedToPlay(this, new VungleError(2, "not ready"));
                return;
            }
            listener.onAdStart(this);
            listener.onAdImpression(this);
            if (this instanceof RewardedAd) listener.onAdRewarded(this);
            listener.onAdEnd(this);
        });
    }
}
