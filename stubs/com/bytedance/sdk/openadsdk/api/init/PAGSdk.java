package com.bytedance.sdk.openadsdk.api.init;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Stand-in for the Pangle SDK (not served by any registry): init always succeeds. */
public class PAGSdk {
    /** Set by tests: every load answers no fill. */
    public static boolean noFill;

    public interface PAGInitCallback {
        void success();
        void fail(int code, String message);
    }

    public static void init(Context context, PAGConfig config, PAGInitCallback callback) {
        new Handler(Looper.getMainLooper()).post(callback::success);
    }

    public static String getSDKVersion() { return "1.0.0-stub"; }
}
