/** Stand-in for the maio SDK (not served by any registry): rewarded show callbacks. */
package jp.maio.sdk.android.v2.rewarded;

import jp.maio.sdk.android.v2.rewarddata.RewardData;

public interface IRewardedShowCallback {
    void opened(Rewarded ad);
    void rewarded(Rewarded ad, RewardData reward);
    void closed(Rewarded ad);
    void clicked(Rewarded ad);
    void failed(Rewarded ad, int errorCode);
}
