/**
 * Stand-in for the InMobi SDK (not served by any registry): a banner view; load answers loaded
 * (failed for a placement of 0 or when InMobiSdk.noFill is set), a click reaches onAdClicked.
 */
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import com.inmobi.ads.listeners.BannerAdEventListener;
import com.inmobi.sdk.InMobiSdk;
import java.util.HashMap;

public class InMobiBanner extends FrameLayout {
    private final long placementId;
    private BannerAdEventListener listener;

    public enum AnimationType { ANIMATION_OFF }

    public InMobiBanner(Context context, long placementId) {
        super(context);
        this.placementId = placementId;
        setOnClickListener(v -> {
            if (listener != null) listener.onAdClicked(this, new HashMap<>());
        });
    }

    public void setListener(BannerAdEventListener listener) { this.listener = listener; }

    /** Kept as the view's layout params. */
    public void setBannerSize(int width, int height) { setLayoutParams(new LayoutParams(width, height)); }

    public void setAnimationType(AnimationType type) {}

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            if (InMobiSdk.noFill || placementId <= 0) {
                listener.onAdLoadFailed(this, new InMobiAdRequestStatus("No fill"));
            } else {
                listener.onAdLoadSucceeded(this, new AdMetaInfo("creative-" + placementId));
            }
        });
    }

    /**
     * Only drops the listener here; the InMobi SDK also frees the banner's resources.
     */
    public void destroy() { listener = null; }
}
