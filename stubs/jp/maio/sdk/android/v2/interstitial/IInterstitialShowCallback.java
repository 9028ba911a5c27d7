/** Stand-in for the maio SDK (not served by any registry): interstitial show callbacks. */
package jp.maio.sdk.android.v2.interstitial;

public interface IInterstitialShowCallback {
    void opened(Interstitial ad);
    void closed(Interstitial ad);
    void clicked(Interstitial ad);
    void failed(Interstitial ad, int errorCode);
}
