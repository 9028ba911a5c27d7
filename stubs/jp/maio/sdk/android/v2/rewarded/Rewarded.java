/**
 * Stand-in for the maio SDK (not served by any registry): loadAd answers loaded on the main looper
 * (failed for a blank zone or when MaioRequest.noFill is set); show answers opened, rewarded, closed.
 */
package jp.maio.sdk.android.v2.rewarded;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import jp.maio.sdk.android.v2.request.MaioRequest;
import jp.maio.sdk.android.v2.rewarddata.RewardData;

public class Rewarded {
    private boolean ready;

    public static Rewarded loadAd(MaioRequest request, Context context, IRewardedLoadCallback callback) {
        Rewarded ad = new Rewarded();
        new Handler(Looper.getMainLooper()).post(() -> {
            int error = request.loadError();
            ad.ready = error == 0;
            if (error == 0) callback.loaded(ad);
            else callback.failed(ad, error);
        });
        return ad;
    }

    public void show(Context context, IRewardedShowCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!ready) {
                callback.failed(this, 3);
                return;
            }
            ready = false;
            callback.opened(this);
            callback.rewarded(this, new RewardData());
            callback.closed(this);
        });
    }
}
