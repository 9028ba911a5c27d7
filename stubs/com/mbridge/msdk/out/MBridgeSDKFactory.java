package com.mbridge.msdk.out;

import com.mbridge.msdk.MBridgeSDK;

/** Stand-in for the Mintegral SDK (not served by any registry): hands out the SDK object. */
public class MBridgeSDKFactory {
    /** Set by tests: every load (reward, interstitial, splash) answers no fill. */
    public static boolean noFill;
    private static final MBridgeSDK SDK = new MBridgeSDK();

    public static MBridgeSDK getMBridgeSDK() { return SDK; }
}
