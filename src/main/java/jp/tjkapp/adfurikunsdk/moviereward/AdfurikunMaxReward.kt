/*
 * Adapts Adfurikun rewarded movie ads to AppLovin MAX mediation. MAX calls initialize,
 * loadRewardedAd and showRewardedAd. The first valid load creates one AdfurikunMovieReward, and
 * mAdfurikunListener translates its callbacks into calls on the stored MAX listener. onDestroy
 * detaches the movie listener and drops both references.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import com.applovin.mediation.adapter.MaxAdapter
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.MaxRewardedAdapter
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters
import com.applovin.mediation.adapters.MediationAdapterBase
import com.applovin.sdk.AppLovinSdk

class AdfurikunMaxReward(appLovinSdk: AppLovinSdk?) :
    MediationAdapterBase(appLovinSdk), MaxRewardedAdapter {
    /**
     * This is created on the first load with a usable appId and reused afterwards, so a later
     * appId does not replace it.
     */
    private var movieReward: AdfurikunMovieReward? = null
    /**
     * Only the first non-null listener passed to load or show is kept. All movie callbacks go to
     * it, even if later calls pass a different one.
     */
    private var rewardedListener: MaxRewardedAdapterListener? = null
    private var appId: String? = null

    override fun getAdapterVersion(): String {
        return "1.0.0"
    }

    override fun getSdkVersion(): String {
        return AdfurikunSdk.getVersion()
    }

    override fun initialize(
        maxAdapterInitializationParameters: MaxAdapterInitializationParameters?,
        activity: Activity?,
        onCompletionListener: MaxAdapter.OnCompletionListener?
    ) {
        LogUtil.debug("adfurikun", "AdfurikunMaxReward: initialize")
        AdfurikunSdk.initLocal(activity)
        // Success is reported right after initLocal with no check of its outcome.
        onCompletionListener?.onCompletion(MaxAdapter.InitializationStatus.INITIALIZED_SUCCESS, null)
    }

    override fun loadRewardedAd(
        parameters: MaxAdapterResponseParameters?,
        activity: Activity?,
        listener: MaxRewardedAdapterListener?
    ) {
        // This is overwritten on every load, even when the new value is invalid.
        appId = parameters?.thirdPartyAdPlacementId
        if (rewardedListener == null) {
            rewardedListener = listener
        }

        // appIdが未設定ならエラーとする
        if (appId == null || appId?.isBlank() == true) {
            LogUtil.debug("adfurikun", "AdfurikunMaxReward: loadRewardedAd appId is invalid")
            // This rejection goes to the listener passed in this call, not to the stored one.
            listener?.onRewardedAdLoadFailed(MaxAdapterError.BAD_REQUEST)
            return
        }
        LogUtil.debug("adfurikun", "AdfurikunMaxReward: loadRewardedAd appId=$appId")

        if (movieReward == null) {
            movieReward = AdfurikunMovieReward(appId, activity, true)
            movieReward?.setAdfurikunMovieRewardListener(mAdfurikunListener)
        }

        movieReward?.load()
    }

    override fun showRewardedAd(
        parameters: MaxAdapterResponseParameters?,
        activity: Activity?,
        listener: MaxRewardedAdapterListener?
    ) {
        LogUtil.debug("adfurikun", "AdfurikunMaxReward: showRewardedAd")

        if (rewardedListener == null) {
            rewardedListener = listener
        }

        val movieReward = this.movieReward
        // With no instance yet, because no valid load has happened, the call returns without any
        // MAX callback.
        if (movieReward != null) {
            if (movieReward.isPrepared) {
                val localExtraParameters = parameters?.localExtraParameters

                // Extra parameters are forwarded only when the map has at least one entry.
                if (localExtraParameters != null && localExtraParameters.size > 0) {
                    movieReward.play(localExtraParameters)
                } else {
                    movieReward.play()
                }
            } else {
                // A not-ready ad is reported through the display failure callback with AD_NOT_READY.
                listener?.onRewardedAdDisplayFailed(MaxAdapterError.AD_NOT_READY)
            }
        }
    }

    override fun onDestroy() {
        // The movie listener is removed before the reference is dropped, so late movie callbacks
        // cannot reach the cleared MAX listener.
        movieReward?.removeAdfurikunMovieRewardListener()
        movieReward = null

        rewardedListener = null
    }

    private val mAdfurikunListener =
        object : AdfurikunMovieRewardListener {
            override fun onPrepareSuccess(isTestModeNetworkFailed: Boolean) {
                LogUtil.debug("adfurikun", "AdfurikunMaxReward: AdfurikunListener.onPrepareSuccess")
                rewardedListener?.onRewardedAdLoaded()
            }

            // NO_AD is the host's no fill; any other failure is an internal error.
            override fun onPrepareFailure(error: AdfurikunMovieError?) {
                LogUtil.debug("adfurikun", "AdfurikunMaxReward: AdfurikunListener.onPrepareFailure")
                rewardedListener?.onRewardedAdLoadFailed(
                    if (error?.errorType == AdfurikunMovieError.MovieErrorType.NO_AD) MaxAdapterError.NO_FILL else MaxAdapterError.INTERNAL_ERROR
                )
            }

            override fun onStartPlaying(data: MovieRewardData) {
                LogUtil.debug(
                    "adfurikun",
                    "AdfurikunMaxReward: AdfurikunListener.onStartPlaying appId=" + data.getAdfurikunAppId()
                )
                rewardedListener?.onRewardedAdDisplayed()
            }

            // Finishing only logs; the reward is tied to close instead.
            override fun onFinishedPlaying(data: MovieRewardData) {
                LogUtil.debug(
                    "adfurikun",
                    "AdfurikunMaxReward: AdfurikunListener.onFinishedPlaying appId=" + data.getAdfurikunAppId()
                )
            }

            override fun onAdClose(data: MovieRewardData) {
                LogUtil.debug(
                    "adfurikun",
                    "AdfurikunMaxReward: AdfurikunListener.onAdClose appId=" + data.getAdfurikunAppId()
                )
                // Every close grants the reward whether or not finishing was reported. The reward
                // is sent before hidden.
                rewardedListener?.onUserRewarded(reward)
                rewardedListener?.onRewardedAdHidden()
            }

            override fun onFailedPlaying(data: MovieRewardData, error: AdfurikunMovieError?) {
                LogUtil.debug(
                    "adfurikun",
                    "AdfurikunMaxReward: AdfurikunListener.onFailedPlaying appId=" + data.getAdfurikunAppId()
                )
                // Every play failure maps to INTERNAL_ERROR, whatever the Adfurikun error type.
                rewardedListener?.onRewardedAdDisplayFailed(MaxAdapterError.INTERNAL_ERROR)
            }
        }
}
