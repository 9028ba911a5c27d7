package com.amoad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * Stand-in for the AMoAd SDK (not served by any registry): the main video view. Once an ad is
 * rendered into it, each time it is attached to a window its listener gets onStart then onComplete.
 */
public class AMoAdNativeMainVideoView extends FrameLayout {
    public interface Listener {
        void onStart(AMoAdNativeMainVideoView view);
        void onComplete(AMoAdNativeMainVideoView view);
        void onFailed(AMoAdNativeMainVideoView view);
    }

    private Listener listener;
    boolean loaded;

    public AMoAdNativeMainVideoView(Context context) { super(context); }

    public void setListener(Listener listener) { this.listener = listener; }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        play();
    }

    void play() {
        if (!loaded || !isAttachedToWindow()) return;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            listener.onStart(this);
            listener.onComplete(this);
        });
    }
}
