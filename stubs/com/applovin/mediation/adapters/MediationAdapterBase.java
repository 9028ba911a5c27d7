/** Stand-in for the AppLovin MAX host (not served by any registry): the base of the adapters it loads. */
package com.applovin.mediation.adapters;

import com.applovin.mediation.MaxReward;
import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.sdk.AppLovinSdk;

public abstract class MediationAdapterBase implements MaxAdapter {
    private final MaxReward reward = new MaxReward("", 0);

    public MediationAdapterBase(AppLovinSdk sdk) {}

    public MaxReward getReward() { return reward; }
}
