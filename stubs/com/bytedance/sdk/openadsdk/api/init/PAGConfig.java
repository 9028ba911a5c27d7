package com.bytedance.sdk.openadsdk.api.init;

/** Stand-in for the Pangle SDK (not served by any registry): the init settings. */
public class PAGConfig {
    public static class Builder {
        public Builder appId(String appId) { return this; }
        public Builder appIcon(int icon) { return this; }
        public Builder useTextureView(boolean use) { return this; }
        public Builder setChildDirected(int childDirected) { return this; }
        public Builder setGDPRConsent(int consent) { return this; }
        public Builder debugLog(boolean debug) { return this; }
        public PAGConfig build() { return new PAGConfig(); }
    }
}
