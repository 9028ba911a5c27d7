/** Stand-in for the Vungle SDK (not served by any registry): privacy setters (kept nowhere). */
package com.vungle.ads;

public class VunglePrivacySettings {
    public static void setCOPPAStatus(boolean isChild) {}

    public static void setGDPRStatus(boolean consent, String consentMessageVersion) {}
}
