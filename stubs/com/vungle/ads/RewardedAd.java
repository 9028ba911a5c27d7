/** Stand-in for the Vungle SDK (not served by any registry): a rewarded ad. */
package com.vungle.ads;

import android.content.Context;

public class RewardedAd extends BaseFullscreenAd {
    public RewardedAd(Context context, String placementId) { super(context, placementId); }
}
