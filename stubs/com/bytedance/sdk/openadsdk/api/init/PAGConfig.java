package com.bytedance.sdk.openadsdk.api.init;

/** Stand-in for the Pangle SDK (not served by any registry): the init settings. */
public class PAGConfig {
    public static class Builder {
        public Builder appId(String appId) { return this; }
        public Builder appIcon(int icon) { return this; }
        public Builder useTextureView(boolean use) { return this; }
        private Integer childDirected, consent;
        public Builder setChildDirected(int childDirected) { this.childDirected = childDirected; return this; }
        public Builder setGDPRConsent(int consent) { this.consent = consent; return this; }
        /** What the privacy setters were given, for tests. */
        public Integer getChildDirected() { return childDirected; }
        public Integer getGDPRConsent() { return consent; }
        public Builder debugLog(boolean debug) { return this; }
        /**
         * The built config keeps none of the settings here, unlike the Pangle builder.
         */
        public PAGConfig build() { return new PAGConfig(); }
    }
}
