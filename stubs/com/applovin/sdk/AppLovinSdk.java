/** Stand-in for the AppLovin MAX host (not served by any registry): the host's SDK object and its settings. */
package com.applovin.sdk;

public class AppLovinSdk {
    private final Settings settings = new Settings();

    public Settings getSettings() { return settings; }

    public static class Settings {
        public void setCreativeDebuggerEnabled(boolean enabled) {}

        /**
         * Does nothing here, unlike the AppLovin SDK, which turns on verbose logs.
         */
        public void setVerboseLogging(boolean enabled) {}
    }
}
