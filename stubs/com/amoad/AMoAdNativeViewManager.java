package com.amoad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Stand-in for the AMoAd SDK (not served by any registry): renderAd with a sid answers onReceived,
 * onIconReceived, onImageReceived with Success (a blank sid or noFill: onReceived with Failure);
 * a click on the rendered view answers onClicked.
 */
public class AMoAdNativeViewManager {
    /** Set by tests: every render answers no fill. */
    public static boolean noFill;
    private static final AMoAdNativeViewManager INSTANCE = new AMoAdNativeViewManager();

    public static AMoAdNativeViewManager getInstance(Context context) { return INSTANCE; }

    public void prepareAd(String sid, boolean iconPrepared, boolean imagePrepared) {}

    public void updateAd(String sid, String tag) {}

    public void renderAd(String sid, String tag, View view, AMoAdNativeFailureListener failureListener,
                         AMoAdNativeListener listener, Object iconView, Object imageView) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (sid == null || sid.trim().isEmpty() || noFill) {
                listener.onReceived(sid, tag, view, AMoAdNativeListener.Result.Failure);
                return;
            }
            listener.onReceived(sid, tag, view, AMoAdNativeListener.Result.Success);
            listener.onIconReceived(sid, tag, view, AMoAdNativeListener.Result.Success);
            listener.onImageReceived(sid, tag, view, AMoAdNativeListener.Result.Success);
            view.setOnClickListener(v -> listener.onClicked(sid, tag, v));
            if (view instanceof AMoAdNativeMainVideoView) {
                ((AMoAdNativeMainVideoView) view).loaded = true;
                ((AMoAdNativeMainVideoView) view).play();
            }
        });
    }
}
