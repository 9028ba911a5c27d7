/** Stand-in for the AppLovin MAX host (not served by any registry): the parameters of a load or show, built by the host. */
package com.applovin.mediation.adapter.parameters;

import java.util.Map;

public class MaxAdapterResponseParameters {
    private final String thirdPartyAdPlacementId;
    private final Map<String, Object> localExtraParameters;

    public MaxAdapterResponseParameters(String thirdPartyAdPlacementId, Map<String, Object> localExtraParameters) {
        this.thirdPartyAdPlacementId = thirdPartyAdPlacementId;
        this.localExtraParameters = localExtraParameters;
    }

    public String getThirdPartyAdPlacementId() { return thirdPartyAdPlacementId; }

    public Map<String, Object> getLocalExtraParameters() { return localExtraParameters; }
}
