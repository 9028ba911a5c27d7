/** Stand-in for the maio SDK (not served by any registry): a load request for a zone. Tests may set noFill so loads fail. */
package jp.maio.sdk.android.v2.request;

public class MaioRequest {
    public static boolean noFill;
    public final String zoneId;

    /**
     * testMode is dropped here; maio uses it to serve test ads.
     */
    public MaioRequest(String zoneId, boolean testMode) { this.zoneId = zoneId; }

    /** The failure code a load with this request answers, or 0 when it loads. */
    public int loadError() {
        if (zoneId == null || zoneId.trim().isEmpty()) return 2;
        return noFill ? 1 : 0;
    }
}
