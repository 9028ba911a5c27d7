/** Stand-in for the Vungle SDK (not served by any registry): fullscreen ad callbacks. */
package com.vungle.ads;

public interface RewardedAdListener {
    void onAdLoaded(BaseAd ad);
    void onAdFailedToLoad(BaseAd ad, VungleError error);
    void onAdStart(BaseAd ad);
    void onAdImpression(BaseAd ad);
    void onAdFailedToPlay(BaseAd ad, VungleError error);
    void onAdClicked(BaseAd ad);
    void onAdLeftApplication(BaseAd ad);
    void onAdRewarded(BaseAd ad);
    void onAdEnd(BaseAd ad);
}
