package com.amoad;

import android.view.View;

/** Stand-in for the AMoAd SDK (not served by any registry): a native render failure. */
public interface AMoAdNativeFailureListener {
    void onFailure(String sid, String tag, View view);
}
