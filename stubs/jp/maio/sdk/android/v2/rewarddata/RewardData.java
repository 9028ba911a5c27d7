/** Stand-in for the maio SDK (not served by any registry): the reward a rewarded ad grants. */
package jp.maio.sdk.android.v2.rewarddata;

public class RewardData {
}
