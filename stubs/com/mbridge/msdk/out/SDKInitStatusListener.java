package com.mbridge.msdk.out;

/** Stand-in for the Mintegral SDK (not served by any registry): init results. */
public interface SDKInitStatusListener {
    void onInitSuccess();
    void onInitFail(String message);
}
