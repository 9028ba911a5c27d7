package com.google.android.gms.ads;

/** Stand-in for the Google Mobile Ads SDK (not served by any registry): settings and version. */
public class MobileAds {
    /** Set by tests: every load answers no fill. */
    public static boolean noFill;
    private static RequestConfiguration configuration = new RequestConfiguration.Builder().build();

    public static RequestConfiguration getRequestConfiguration() { return configuration; }
    public static void setRequestConfiguration(RequestConfiguration requestConfiguration) { configuration = requestConfiguration; }

    /** Read by reflection. */
    public static String getVersion() { return "1.0.0-stub"; }
}
