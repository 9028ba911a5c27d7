package com.fyber.inneractive.sdk.external;

/** Stand-in for the Fyber SDK (not served by any registry): privacy settings, which it drops. */
public class InneractiveAdManager {
    public static void currentAudienceAppliesToCoppa() {}
    public static void currentAudienceIsAChild() {}
    public static void setGdprConsent(boolean consent) {}
    public static void clearGdprConsentData() {}
}
