/*
 * Imitates Mintegral's new interstitial handler with no network: results come only from the ids
 * and MBridgeSDKFactory.noFill.
 */
package com.mbridge.msdk.newinterstitial.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.MBridgeSDKFactory;
import com.mbridge.msdk.out.RewardInfo;

/**
 * Stand-in for the Mintegral SDK (not served by any registry): load with both ids answers
 * onLoadCampaignSuccess, onResourceLoadSuccess (a blank id or MBridgeSDKFactory.noFill:
 * onResourceLoadFail); show answers onAdShow, onVideoComplete, onAdClose. isReady holds from load
 * until show.
 */
public class MBNewInterstitialHandler {
    private final MBridgeIds ids;
    private NewInterstitialListener listener;
    private boolean ready;

    public MBNewInterstitialHandler(Context context, String placementId, String unitId) {
        ids = new MBridgeIds(placementId, unitId);
    }

    public void setInterstitialVideoListener(NewInterstitialListener listener) { this.listener = listener; }
    public boolean isReady() { return ready; }
    /**
     * The mute value is ignored here, while Mintegral's SDK applies it to playback.
     */
    public void playVideoMute(int mute) {}
    public void clearVideoCache() {}

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            String error = ids.loadError();
            ready = error == null;
            if (listener == null) return;
            if (ready) {
                listener.onLoadCampaignSuccess(ids);
                listener.onResourceLoadSuccess(ids);
            } else {
                listener.onResourceLoadFail(ids, error);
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
