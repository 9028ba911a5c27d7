package com.mbridge.msdk.out;

import com.mbridge.msdk.system.a_2;

/** Stand-in for the Mintegral SDK (not served by any registry): hands out the SDK object. */
public class MBridgeSDKFactory {
    /** Set by tests: every load (reward, interstitial, splash) answers no fill. */
    public static boolean noFill;
    private static final a_2 SDK = new a_2();

    public static a_2 getMBridgeSDK() { return SDK; }
}
