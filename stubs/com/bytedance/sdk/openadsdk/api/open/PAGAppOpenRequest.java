package com.bytedance.sdk.openadsdk.api.open;

/** Stand-in for the Pangle SDK (not served by any registry): an app-open load request. */
public class PAGAppOpenRequest {
    /**
     * The timeout is ignored here, unlike the Pangle SDK, which ends a load that runs past it.
     */
    public void setTimeout(int timeoutMillis) {}
}
