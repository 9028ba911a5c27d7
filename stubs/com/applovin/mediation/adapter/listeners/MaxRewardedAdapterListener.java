/** Stand-in for the AppLovin MAX host (not served by any registry): what the host hears from a rewarded adapter. */
package com.applovin.mediation.adapter.listeners;

import com.applovin.mediation.MaxReward;
import com.applovin.mediation.adapter.MaxAdapterError;

public interface MaxRewardedAdapterListener {
    void onRewardedAdLoaded();
    void onRewardedAdLoadFailed(MaxAdapterError error);
    void onRewardedAdDisplayed();
    void onRewardedAdDisplayFailed(MaxAdapterError error);
    void onUserRewarded(MaxReward reward);
    void onRewardedAdHidden();
}
