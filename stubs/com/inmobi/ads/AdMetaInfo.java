/** Stand-in for the InMobi SDK (not served by any registry): what a loaded ad tells about itself. */
package com.inmobi.ads;

public class AdMetaInfo {
    private final String creativeID;

    AdMetaInfo(String creativeID) { this.creativeID = creativeID; }

    public String getCreativeID() { return creativeID; }
}
