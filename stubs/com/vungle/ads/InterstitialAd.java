/** Stand-in for the Vungle SDK (not served by any registry): an interstitial (no reward callback). */
package com.vungle.ads;

import android.content.Context;

public class InterstitialAd extends BaseFullscreenAd {
    public InterstitialAd(Context context, String placementId) { super(context, placementId); }
}
