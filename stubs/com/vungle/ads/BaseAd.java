/** Stand-in for the Vungle SDK (not served by any registry): an ad for a placement. */
package com.vungle.ads;

public abstract class BaseAd {
    private final String placementId;

    BaseAd(String placementId) { this.placementId = placementId; }

    public String getPlacementId() { return placementId; }

    /**
     * Made from the placement id here; the Vungle SDK reports the creative it loaded.
     */
    public String getCreativeId() { return "creative-" + placementId; }
}
