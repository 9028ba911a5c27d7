/** Stand-in for the maio SDK (not served by any registry): rewarded load callbacks. */
package jp.maio.sdk.android.v2.rewarded;

public interface IRewardedLoadCallback {
    void loaded(Rewarded ad);
    void failed(Rewarded ad, int errorCode);
}
