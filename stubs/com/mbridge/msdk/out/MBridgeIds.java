package com.mbridge.msdk.out;

/** Stand-in for the Mintegral SDK (not served by any registry): the ids an event is about. */
public class MBridgeIds {
    private final String placementId;
    private final String unitId;

    public MBridgeIds(String placementId, String unitId) {
        this.placementId = placementId;
        this.unitId = unitId;
    }

    public String getPlacementId() { return placementId; }
    public String getUnitId() { return unitId; }

    /** Why a load with these ids fails: "invalid ids" for a blank id, "no fill" when switched so; else null. */
    public String loadError() {
        if (placementId == null || placementId.trim().isEmpty() || unitId == null || unitId.trim().isEmpty()) return "invalid ids";
        return MBridgeSDKFactory.noFill ? "no fill" : null;
    }
}
