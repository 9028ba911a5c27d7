/** Stand-in for the AppLovin MAX host (not served by any registry): privacy setters (kept nowhere). */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {
    public static void setIsAgeRestrictedUser(boolean restricted, Context context) {}

    public static void setHasUserConsent(boolean consent, Context context) {}
}
