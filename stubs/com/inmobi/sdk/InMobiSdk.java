/**
 * Stand-in for the InMobi SDK (not served by any registry): init answers success on the main
 * looper, and the SDK reports not initialized until then. Tests may set noFill so loads fail.
 */
package com.inmobi.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import org.json.JSONObject;

public class InMobiSdk {
    public static final String IM_GDPR_CONSENT_AVAILABLE = "gdpr_consent_available";
    public static boolean noFill;
    private static boolean initialized;

    public enum LogLevel { NONE, DEBUG }

    public static void init(Context context, String accountId, JSONObject consent, SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = true;
            // Init never reports an error here, whatever the account id, unlike the InMobi SDK,
            // where it can fail.
            if (listener != null) listener.onInitializationComplete(null);
        });
    }

    public static boolean isSDKInitialized() { return initialized; }

    public static String getVersion() { return "1.0.0-stub"; }

    private static Boolean ageRestricted;
    private static JSONObject gdprConsent;

    public static void setIsAgeRestricted(boolean restricted) { ageRestricted = restricted; }

    public static void updateGDPRConsent(JSONObject consent) { gdprConsent = consent; }

    /** What the privacy setters were last given, for tests. */
    public static Boolean getAgeRestricted() { return ageRestricted; }
    public static JSONObject getGdprConsent() { return gdprConsent; }

    public static void setLogLevel(LogLevel level) {}
}
