/** Stand-in for the Vungle SDK (not served by any registry): privacy setters, kept for tests to read. */
package com.vungle.ads;

public class VunglePrivacySettings {
    private static Boolean coppa, gdpr;

    public static void setCOPPAStatus(boolean isChild) { coppa = isChild; }

    public static void setGDPRStatus(boolean consent, String consentMessageVersion) { gdpr = consent; }

    public static Boolean getCOPPAStatus() { return coppa; }
    public static Boolean getGDPRStatus() { return gdpr; }
}
