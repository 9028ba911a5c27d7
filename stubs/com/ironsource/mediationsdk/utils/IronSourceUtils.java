/** Stand-in for the ironSource SDK (not served by any registry): the version getter. */
package com.ironsource.mediationsdk.utils;

public class IronSourceUtils {
    /**
     * A fixed string here; the ironSource SDK returns its own version.
     */
    public static String getSDKVersion() { return "1.0.0-stub"; }
}
