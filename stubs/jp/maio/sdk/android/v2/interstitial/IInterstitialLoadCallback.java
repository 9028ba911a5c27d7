/** Stand-in for the maio SDK (not served by any registry): interstitial load callbacks. */
package jp.maio.sdk.android.v2.interstitial;

public interface IInterstitialLoadCallback {
    void loaded(Interstitial ad);
    void failed(Interstitial ad, int errorCode);
}
