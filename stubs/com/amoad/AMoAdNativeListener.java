package com.amoad;

import android.view.View;

/** Stand-in for the AMoAd SDK (not served by any registry): native ad events. */
public interface AMoAdNativeListener {
    enum Result { Success, Failure }

    void onReceived(String sid, String tag, View view, Result result);
    void onIconReceived(String sid, String tag, View view, Result result);
    void onImageReceived(String sid, String tag, View view, Result result);
    void onClicked(String sid, String tag, View view);
}
