/*
 * Adapts the maio SDK's rewarded and interstitial ads to the AdNetworkWorker lifecycle. initWorker
 * reads spot_id from the worker's network info and records the SDK version. preload resets the
 * retry counter, and loadAd builds a MaioRequest and asks either Rewarded or Interstitial to load,
 * chosen by isInterstitial. Load callbacks set isLoaded, which isPrepared combines with the stored
 * ad object. play shows that object with a show callback, marks playback and clears isLoaded, so a
 * new load is needed. The four callback objects are created lazily once and reused until destroy
 * clears them.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.content.Context
import android.os.Bundle
import jp.maio.sdk.android.v2.Version
import jp.maio.sdk.android.v2.interstitial.IInterstitialLoadCallback
import jp.maio.sdk.android.v2.interstitial.IInterstitialShowCallback
import jp.maio.sdk.android.v2.interstitial.Interstitial
import jp.maio.sdk.android.v2.request.MaioRequest
import jp.maio.sdk.android.v2.rewarddata.RewardData
import jp.maio.sdk.android.v2.rewarded.IRewardedLoadCallback
import jp.maio.sdk.android.v2.rewarded.IRewardedShowCallback
import jp.maio.sdk.android.v2.rewarded.Rewarded

/**
 * adNetworkKey is returned by getAdNetworkKey and also passed into every load failure report and
 * AdNetworkError, so all events from this worker carry the same key.
 */
class AdNetworkWorker_Maio(private val adNetworkKey: String) : AdNetworkWorker() {

    /**
     * Read from mAdnwInfo in initWorker; a null or blank value makes initWorker report failure,
     * loadAd do nothing and isPrepared return false.
     */
    private var spotId: String? = null
    private var rewarded: Rewarded? = null
    private var rewardedLoad: IRewardedLoadCallback? = null
    private var rewardedShow: IRewardedShowCallback? = null
    private var interstitial: Interstitial? = null
    private var interstitialLoad: IInterstitialLoadCallback? = null
    private var interstitialShow: IInterstitialShowCallback? = null
    /**
     * Set true only by a load callback's loaded, and reset to false by a failed load and by play,
     * so isPrepared reports true for at most one play per successful load.
     */
    private var isLoaded = false

    override fun getAdNetworkKey(): String = adNetworkKey

    override fun getAdNetworkName(): String {
        return "Maio"
    }

    override fun initWorker() {

        LogUtil.debug("adfurikun", "${logPrefix()}: maio init")

        // mAdnwInfo may be null; the safe call then leaves spotId null, which takes the failure
        // branch below.
        val bundle = mAdnwInfo
        spotId = bundle?.getString("spot_id")

        if (!spotId.isNullOrBlank()){

            // The state goes from INITIALIZING to NOTHING within this same call, because reading
            // the SDK version is the only setup step and nothing is awaited.
            FileUtil.saveAdnwState(getAppId(), adNetworkKey, FileUtil.AdnwState.INITIALIZING)

            mSdkVersion = Version.getInstance().toString()
            LogUtil.debug("adfurikun", "${logPrefix()}: >>>>>> sdk_version:$mSdkVersion")

            FileUtil.saveAdnwState(getAppId(), adNetworkKey, FileUtil.AdnwState.NOTHING)

        } else {

            // notifyInitFail is the only outcome on a blank id; loadAd checks the same id, so no
            // load is attempted later either.
            val message = "${logPrefix()}: init is failed. media_id is empty"
            LogUtil.debug("adfurikun", message)
            notifyInitFail(message)
        }
    }

    override fun isCheckParams(params: Bundle?): Boolean {
        return AdNetworkSetting.isCheckParams(params, AdfurikunAdNetwork.AdNetwork.MAIO)
    }

    override fun isPrepared(): Boolean {

        // Prepared only with a non-blank spot id, no playback running, a successful load callback,
        // and a stored ad object of the kind isInterstitial selects.
        val isPrepare = !spotId.isNullOrBlank() &&
                !mIsPlaying &&
                isLoaded &&
                if (isInterstitial) interstitial !=  null else rewarded != null
        LogUtil.debug("adfurikun", "${logPrefix()}: try isPrepared: $isPrepare")
        return isPrepare
    }

    override fun isProvideTestMode(): Boolean {
        return true
    }

    /**
     * super.play runs first; if no application context is available, neither show nor the state
     * changes below happen, so mIsPlaying and isLoaded keep their earlier values.
     */
    override fun play() {
        super.play()

        AdfurikunSdk.getAppContext()?.let { context ->

            if (isInterstitial) {

                interstitial?.show(context, interstitialShowCallback())
            } else {

                rewarded?.show(context, rewardedShowCallback())
            }

            // Set as soon as show is requested rather than on opened, so isPrepared returns false
            // even before the SDK reports the ad opened; clearing isLoaded forces a new preload
            // before the next play.
            mIsPlaying = true
            isLoaded = false
        }
    }

    override fun preload() {
        // preload starts a fresh cycle by zeroing retryCount; loadAd itself leaves the counter
        // unchanged.
        retryCount = 0
        loadAd()
    }

    private fun loadAd() {

        // A load already in progress is not duplicated; its existing callbacks still report the
        // result.
        if (mIsLoading) {
            LogUtil.detail("adfurikun", "${logPrefix()} : preload() already loading. skip")
            return
        }

        if (!spotId.isNullOrBlank()) {

            AdfurikunSdk.getAppContext()?.let { context ->

                super.preload()

                // The elvis fallback only satisfies the nullable type, because the check above
                // already ensured spotId is non-blank; mIsTestMode passes the worker's test flag
                // to the SDK.
                val request = MaioRequest(spotId ?: "", mIsTestMode)
                if (isInterstitial) {

                    interstitialLoadCallback()?.let {
                        // The returned object is stored before loaded fires, so isPrepared also
                        // needs isLoaded to tell a finished load from one still in progress.
                        interstitial = Interstitial.loadAd(request, context, it)
                    }
                } else {

                    rewardedLoadCallback()?.let {
                        rewarded = Rewarded.loadAd(request, context, it)
                    }
                }
            }
        }
    }

    /**
     * After this, the callback getters rebuild their objects on next use because each one checks
     * for null.
     */
    override fun destroy() {
        super.destroy()

        rewarded = null
        rewardedLoad = null
        rewardedShow = null
        interstitial = null
        interstitialLoad = null
        interstitialShow = null
    }

    /**
     * Returns the cached callback and creates it on first use; the anonymous object refers back to
     * this worker, so its events update isLoaded and notify through this instance.
     */
    private fun rewardedLoadCallback(): IRewardedLoadCallback? {
        if (rewardedLoad == null) {
            rewardedLoad = object : IRewardedLoadCallback {
                override fun failed(rewarded: Rewarded, statusCode: Int) {
                    LogUtil.debug("adfurikun", "${logPrefix()}: IRewardedLoadCallback.failed spotId:$spotId, errorCode: $statusCode")
                    isLoaded = false
                    // The failure goes both to sendLoadFail and, wrapped with the network key and
                    // status code, to notifyLoadError.
                    sendLoadFail(adNetworkKey, statusCode, null, true)
                    notifyLoadError(AdNetworkError(adNetworkKey, statusCode))
                }
                override fun loaded(rewarded: Rewarded) {
                    LogUtil.debug("adfurikun", "${logPrefix()}: IRewardedLoadCallback.loaded spotId:$spotId")
                    isLoaded = true
                    notifyPrepareSuccess()
                }
            }
        }
        return rewardedLoad
    }

    private fun rewardedShowCallback(): IRewardedShowCallback? {
        if (rewardedShow == null) {
            rewardedShow = object : IRewardedShowCallback {
                override fun clicked(rewarded: Rewarded) {
                    LogUtil.debug("adfurikun", "${logPrefix()}: IRewardedShowCallback.clicked spotId:$spotId")
                }
                // For rewarded ads the finish is signalled by rewarded rather than closed, so
                // closing without a reward yields notifyAdClose without notifyFinishPlaying.
                override fun closed(rewarded: Rewarded) {
                    LogUtil.debug("adfurikun", "${logPrefix()}: IRewardedShowCallback.closed spotId:$spotId")
                    notifyAdClose()
                    clearPlayback()
                }
                // Unlike closed, a show failure does not call clearPlayback here.
                override fun failed(rewarded: Rewarded, statusCode: Int) {
                    LogUtil.debug("adfurikun", "${logPrefix()}: IRewardedShowCallback.failed spotId:$spotId, errorCode: $statusCode")
                    notifyFailedPlaying(statusCode)
                }
                override fun opened(rewarded: Rewarded) {
                    LogUtil.debug("adfurikun", "${logPrefix()}: IRewardedShowCallback.opened spotId:$spotId")
                    notifyStartPlaying()
                }

                // rewardData is not inspected; any reward grant counts as finished playing.
                override fun rewarded(rewarded: Rewarded, rewardData: RewardData) {
                    LogUtil.debug("adfurikun", "${logPrefix()}: IRewardedShowCallback.rewarded spotId:$spotId")
                    notifyFinishPlaying()
                }
            }
        }
        return rewardedShow
    }

    private fun interstitialLoadCallback(): IInterstitialLoadCallback? {
        if (interstitialLoad == null) {
            interstitialLoad = object : IInterstitialLoadCallback {
                override fun failed(interstitial: Interstitial, statusCode: Int) {
                    LogUtil.debug("adfurikun", "${logPrefix()}: IInterstitialLoadCallback.failed spotId:$spotId, errorCode: $statusCode")
                    isLoaded = false
                    sendLoadFail(adNetworkKey, statusCode, null, true)
                    notifyLoadError(AdNetworkError(adNetworkKey, statusCode))
                }
                override fun loaded(interstitial: Interstitial) {
                    LogUtil.debug("adfurikun", "${logPrefix()}: IInterstitialLoadCallback.loaded spotId:$spotId")
                    isLoaded = true
                    notifyPrepareSuccess()
                }
            }
        }
        return interstitialLoad
    }
    private fun interstitialShowCallback(): IInterstitialShowCallback? {
        if (interstitialShow == null) {
            interstitialShow = object : IInterstitialShowCallback {
                override fun clicked(interstitial: Interstitial) {
                    LogUtil.debug("adfurikun", "${logPrefix()}: IInterstitialShowCallback.clicked spotId:$spotId")
                }
                // Interstitials have no reward event, so closing counts as finishing:
                // notifyFinishPlaying comes before notifyAdClose, then clearPlayback runs.
                override fun closed(interstitial: Interstitial) {
                    LogUtil.debug("adfurikun", "${logPrefix()}: IInterstitialShowCallback.closed spotId:$spotId")
                    notifyFinishPlaying()
                    notifyAdClose()
                    clearPlayback()
                }
                // As with rewarded ads, a show failure only notifies and does not call
                // clearPlayback.
                override fun failed(interstitial: Interstitial, statusCode: Int) {
                    LogUtil.debug("adfurikun", "${logPrefix()}: IInterstitialShowCallback.failed spotId:$spotId, errorCode: $statusCode")
                    notifyFailedPlaying(statusCode)
                }
                override fun opened(interstitial: Interstitial) {
                    LogUtil.debug("adfurikun", "${logPrefix()}: IInterstitialShowCallback.opened spotId:$spotId")
                    notifyStartPlaying()
                }
            }
        }
        return interstitialShow
    }
}
