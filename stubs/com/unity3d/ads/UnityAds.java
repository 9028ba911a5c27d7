package com.unity3d.ads;

/** Stand-in for the Unity Ads SDK (not served by any registry): the debug switch, which it drops. */
public class UnityAds {
    public static void setDebugMode(boolean debugMode) {}
}
