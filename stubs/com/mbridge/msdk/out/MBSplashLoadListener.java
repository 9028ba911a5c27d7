package com.mbridge.msdk.out;

/** Stand-in for the Mintegral SDK (not served by any registry): splash load results. */
public interface MBSplashLoadListener {
    void onLoadSuccessed(MBridgeIds ids, int reqType);
    void onLoadFailed(MBridgeIds ids, String message, int reqType);
    void isSupportZoomOut(MBridgeIds ids, boolean isSupport);
}
