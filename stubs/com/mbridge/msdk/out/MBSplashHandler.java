/*
 * Imitates Mintegral's splash handler with no network or view, posting results on the main looper.
 */
package com.mbridge.msdk.out;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the Mintegral SDK (not served by any registry): preLoad with both ids answers
 * onLoadSuccessed (a blank id or MBridgeSDKFactory.noFill: onLoadFailed); show(group) answers
 * onShowSuccessed then onDismiss (onShowFailed when not ready). isReady holds from load until show.
 */
public class MBSplashHandler {
    private final MBridgeIds ids;
    private MBSplashLoadListener loadListener;
    private MBSplashShowListener showListener;
    private boolean ready;

    public MBSplashHandler(String placementId, String unitId) {
        ids = new MBridgeIds(placementId, unitId);
    }

    public void setOrientation(int orientation) {}
    public void setLogoView(View logo, int width, int height) {}
    public void setSplashLoadListener(MBSplashLoadListener listener) { loadListener = listener; }
    public void setSplashShowListener(MBSplashShowListener listener) { showListener = listener; }
    public boolean isReady() { return ready; }

    public void preLoad() {
        new Handler(Looper.getMainLooper()).post(() -> {
            String error = ids.loadError();
            ready = error == null;
            if (loadListener == null) return;
            if (ready) {
                loadListener.onLoadSuccessed(ids, 1);
            } else {
                loadListener.onLoadFailed(ids, error, 1);
            }
        });
    }

    /**
     * The group is never touched here, whereas Mintegral's SDK draws the splash into it.
     */
    public void show(ViewGroup group) {
        boolean wasReady = ready;
        ready = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            MBSplashShowListener listener = showListener;
            if (listener == null) return;
            if (!wasReady) {
                listener.onShowFailed(ids, "not ready");
                return;
            }
            listener.onShowSuccessed(ids);
            listener.onDismiss(ids, 1);
        });
    }

    public void onDestroy() {
        ready = false;
        loadListener = null;
        showListener = null;
    }
}
