package com.mbridge.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Mintegral SDK (not served by any registry): load with both ids answers
 * onLoadSuccess, onVideoLoadSuccess (a blank id or MBridgeSDKFactory.noFill: onVideoLoadFail);
 * show answers onAdShow, onVideoComplete, onAdClose. isReady holds from load until show.
 */
public class MBRewardVideoHandler {
    private final MBridgeIds ids;
    private RewardVideoListener listener;
    private boolean ready;

    public MBRewardVideoHandler(Context context, String placementId, String unitId) {
        ids = new MBridgeIds(placementId, unitId);
    }

    public void setRewardVideoListener(RewardVideoListener listener) { this.listener = listener; }
    public boolean isReady() { return ready; }
    private static int lastMute;
    /** The last playVideoMute value (2 sound, 1 muted), for tests. */
    public static int getLastMute() { return lastMute; }
    public void playVideoMute(int mute) { lastMute = mute; }
    public void clearBitmapCache() {}
    public void clearVideoCache() {}

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            String error = ids.loadError();
            ready = error == null;
            if (listener == null) return;
            if (ready) {
                listener.onLoadSuccess(ids);
                listener.onVideoLoadSuccess(ids);
            } else {
                listener.onVideoLoadFail(ids, error);
            }
        });
    }

    public void show() {
        boolean wasReady = ready;
        ready = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            if (!wasReady) {
                listener.onShowFail(ids, "not ready");
                return;
            }
            listener.onAdShow(ids);
            listener.onVideoComplete(ids);
            listener.onAdClose(ids, new RewardInfo());
        });
    }
}
