package com.fyber.inneractive.sdk.external;

/** Stand-in for the Fyber SDK (not served by any registry): privacy settings, kept for tests to read. */
public class InneractiveAdManager {
    private static boolean coppa, child;
    private static Boolean gdprConsent;

    public static void currentAudienceAppliesToCoppa() { coppa = true; }
    public static void currentAudienceIsAChild() { child = true; }
    public static void setGdprConsent(boolean consent) { gdprConsent = consent; }
    public static void clearGdprConsentData() { gdprConsent = null; }
    public static boolean isCoppa() { return coppa; }
    public static boolean isChild() { return child; }
    public static Boolean getGdprConsent() { return gdprConsent; }
}
