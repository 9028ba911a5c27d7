/** Stand-in for the AppLovin MAX host (not served by any registry): privacy setters, kept for tests to read. */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {
    private static Boolean ageRestricted, userConsent;

    public static void setIsAgeRestrictedUser(boolean restricted, Context context) { ageRestricted = restricted; }

    public static void setHasUserConsent(boolean consent, Context context) { userConsent = consent; }

    public static Boolean isAgeRestrictedUser() { return ageRestricted; }
    public static Boolean hasUserConsent() { return userConsent; }
}
