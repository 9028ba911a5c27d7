package com.bytedance.sdk.openadsdk.api.open;

import com.bytedance.sdk.openadsdk.api.model.PAGErrorModel;

/** Stand-in for the Pangle SDK (not served by any registry): app-open show events. */
public interface PAGAppOpenAdInteractionCallback {
    void onAdShowed();
    void onAdShowFailed(PAGErrorModel error);
    void onAdClicked();
    void onAdDismissed();
}
