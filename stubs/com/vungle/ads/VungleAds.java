/**
 * Stand-in for the Vungle SDK (not served by any registry): init answers onSuccess on the main
 * looper and the SDK reports not initialized until then. Tests may set noFill so loads fail, and
 * failPlay so a loaded ad fails to play.
 */
package com.vungle.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class VungleAds {
    public static boolean noFill;
    public static boolean failPlay;
    private static boolean initialized;

    public static void init(Context context, String appId, InitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = true;
            listener.onSuccess();
        });
    }

    public static boolean isInitialized() { return initialized; }

    /**
     * A fixed string here; the Vungle SDK returns its own version.
     */
    public static String getSdkVersion() { return "1.0.0-stub"; }
}
