/*
 * Adapts the InMobi interstitial SDK to the AdNetworkWorker contract. initWorker reads account_id
 * and placement_id from mAdnwInfo and starts the SDK, while preload goes through startLoad.
 * startLoad polls every 3 seconds until the SDK reports itself initialized or the load timeout
 * runs out, then builds a fresh InMobiInterstitial and loads it. The one shared listener turns SDK
 * callbacks into the base class's notify calls, play shows the loaded ad, and destroy drops the ad
 * object and the listener so a later load builds new ones.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle
import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiInterstitial
import com.inmobi.ads.listeners.InterstitialAdEventListener
import com.inmobi.sdk.InMobiSdk
import com.inmobi.sdk.SdkInitializationListener

class AdNetworkWorker_InMobi(private val adNetworkKey : String) : AdNetworkWorker() {

    private var accountId: String = ""
    /**
     * Holds 0 until initWorker parses placement_id, so a load started before a successful init
     * would request placement 0.
     */
    private var placementId: Long = 0L
    /**
     * Replaced on every successful startLoad, so it always refers to the most recent load request.
     */
    private var interstitial: InMobiInterstitial? = null
    /**
     * Created lazily by getAdEventListener and reused by each new InMobiInterstitial until destroy
     * clears it.
     */
    private var adEventListener: InterstitialAdEventListener? = null

    override fun getAdNetworkKey(): String = adNetworkKey
    override fun getAdNetworkName(): String = "InMobi"

    override fun isProvideTestMode() : Boolean {
        return false
    }

    override fun initWorker() {
        // Without an application context the worker returns without reporting either success or
        // failure.
        val context = AdfurikunSdk.getAppContext() ?: return
        val pId = mAdnwInfo?.getString("placement_id")
        val aId = mAdnwInfo?.getString("account_id")

        // Both ids must be non-blank; isNullOrBlank also smart-casts them to non-null for the code
        // below.
        if (aId.isNullOrBlank() || pId.isNullOrBlank()) {
            val errorMessage = "${logPrefix()}: init is failed. account_id or placement_id is empty"
            LogUtil.debug("adfurikun", errorMessage)
            notifyInitFail(errorMessage)
            return
        }

        // The state goes INITIALIZING here and back to NOTHING at the end in the same call,
        // without waiting for the SDK's init callback.
        FileUtil.saveAdnwState(getAppId(), adNetworkKey, FileUtil.AdnwState.INITIALIZING)

        // placement_id must be a decimal integer string, since toLong() throws
        // NumberFormatException otherwise.
        placementId = pId.toLong()
        accountId = aId
        InMobiSdk.init(context, accountId, null, object : SdkInitializationListener {
            // The result is only logged; loading does not depend on this callback but checks
            // InMobiSdk.isSDKInitialized() in startLoad.
            override fun onInitializationComplete(error: Error?) {
                if (error != null) {
                    val errorMessage = "InMobi Init failed -" + error.message
                    LogUtil.debug_e("adfurikun", errorMessage)
                } else {
                    LogUtil.debug_e("adfurikun", "InMobi Init Successful")
                }
            }
        })
        AdNetworkSetting.setInMobi(AdfurikunSdk.isAdNetworkTestMode() || mIsTestMode)
        mSdkVersion = InMobiSdk.getVersion()
        LogUtil.debug("adfurikun", "${logPrefix()}: >>>>>> sdk_version:$mSdkVersion")
        FileUtil.saveAdnwState(getAppId(), adNetworkKey, FileUtil.AdnwState.NOTHING)
    }

    override fun isCheckParams(adnw: Bundle?): Boolean {
        return AdNetworkSetting.isCheckParams(adnw, AdfurikunAdNetwork.AdNetwork.INMOBI)
    }

    override fun isPrepared(): Boolean {
        // Gives false when no interstitial has been created yet, for example before the first load
        // or after destroy.
        val isPrepared = interstitial?.isReady ?: false
        LogUtil.debug("adfurikun", "${logPrefix()}: try isPrepared: $isPrepared")
        return isPrepared
    }

    override fun play() {
        super.play()
        // When there is no interstitial, nothing is shown and mIsPlaying stays unchanged, so no
        // playback notice follows.
        interstitial?.let {
            it.show()
            mIsPlaying = true
        }
    }

    override fun preload() {
        // Resetting here gives each outside preload call the full retry budget, while delayed
        // retries re-enter startLoad directly and keep counting.
        retryCount = 0
        startLoad()
    }

    private fun startLoad() {
        // Guards against overlapping loads, which is why retryLoadAfterDelay clears mIsLoading
        // before calling back in.
        if (!mIsLoading) {
            if (InMobiSdk.isSDKInitialized()) {
                AdfurikunSdk.getAppContext()?.let {
                    // super.preload() runs only once the SDK is ready, so retries that are still
                    // waiting on initialization do not go through the base preload.
                    super.preload()
                    // A listener should be set before calling the load method
                    interstitial = InMobiInterstitial(it, placementId, getAdEventListener())
                    interstitial?.let { interstitial ->
                        // Just load the ad object, do not show
                        interstitial.load()
                    }
                }
            } else if (retryCount * 3000L < loadTimeoutSeconds() * 1000L) {
                retryCount = retryCount + 1
                // The Runnable holds this worker, so a pending retry can still run after destroy.
                AdfurikunSdk.getMainThreadHandler()?.postDelayed({ retryLoadAfterDelay(this) }, 3000L)
                LogUtil.detail("adfurikun", "${logPrefix()}: !isInitialized() Retry")
            } else {
                // Time Out
                LogUtil.detail("adfurikun", "${logPrefix()}: Retry Time Out")
            }
        } else {
            LogUtil.detail("adfurikun", "${logPrefix()} : preload() already loading. skip")
        }
    }

    private fun getAdEventListener() : InterstitialAdEventListener {
        // Building the listener once keeps its identity stable across every interstitial created
        // for this worker.
        if (adEventListener == null) {
            adEventListener = object : InterstitialAdEventListener() {
                override fun onAdClicked(interstitial: InMobiInterstitial, params: Map<Any, Any>?) {
                    LogUtil.debug("adfurikun", "${logPrefix()}: InterstitialAdEventListener.onAdClicked")
                    // Click parameters are only logged, and no click notification is sent from
                    // here.
                    if (params != null) {
                        for (key in params.keys) {
                            val value = params[key]
                            LogUtil.detail("adfurikun", "Clicked $value $key")
                        }
                    }
                }

                override fun onAdDismissed(interstitial: InMobiInterstitial) {
                    LogUtil.debug("adfurikun", "${logPrefix()}: InterstitialAdEventListener.onAdDismissed")
                    // The same isInterstitial flag is tested in onRewardsUnlocked with the opposite sense, so
                    // notifyFinishPlaying() is called from one place only: on dismissal when isInterstitial is true, or on
                    // reward unlock when it is false.
                    if (isInterstitial) {
                        notifyFinishPlaying()
                    }
                    // Close is reported before clearPlayback(), so the close notice goes out ahead of whatever
                    // clearPlayback() does next.
                    notifyAdClose()
                    // clearPlayback is reached on every dismissal, whether or not the finish
                    // notice was sent.
                    clearPlayback()
                }

                override fun onAdDisplayFailed(interstitial: InMobiInterstitial) {
                    LogUtil.debug("adfurikun", "${logPrefix()}: InterstitialAdEventListener.onAdDisplayFailed")
                    // Only the failure is reported, and the interstitial reference is kept.
                    notifyFailedPlaying()
                }

                override fun onAdDisplayed(interstitial: InMobiInterstitial, adMetaInfo: AdMetaInfo) {
                    LogUtil.debug("adfurikun", "${logPrefix()}: InterstitialAdEventListener.onAdDisplayed")
                    notifyStartPlaying()
                }

                override fun onAdFetchSuccessful(interstitial: InMobiInterstitial, adMetaInfo: AdMetaInfo) {
                    LogUtil.debug("adfurikun", "${logPrefix()}: InterstitialAdEventListener.onAdFetchSuccessful")
                }

                // Fetch failure is only logged; the error is passed to notifyLoadError() only from
                // onAdLoadFailed.
                override fun onAdFetchFailed(interstitial: InMobiInterstitial, status: InMobiAdRequestStatus) {
                    LogUtil.debug("adfurikun", "${logPrefix()}: InterstitialAdEventListener.onAdFetchFailed")
                }

                override fun onAdLoadFailed(interstitial: InMobiInterstitial, status: InMobiAdRequestStatus) {
                    LogUtil.debug("adfurikun", "${logPrefix()}: InterstitialAdEventListener.onAdLoadFailed")
                    // status.message becomes the error text for the load failure that is passed
                    // up.
                    notifyLoadError(AdNetworkError(adNetworkKey, errorMessage = status.message))
                }

                override fun onAdLoadSucceeded(interstitial: InMobiInterstitial, adMetaInfo: AdMetaInfo) {
                    LogUtil.debug("adfurikun", "${logPrefix()}: InterstitialAdEventListener.onAdLoadSucceeded")
                    // creativeId is stored before the success notice so that it is already set
                    // when listeners react to readiness.
                    creativeId = adMetaInfo.creativeID
                    notifyPrepareSuccess()
                }

                override fun onAdWillDisplay(interstitial: InMobiInterstitial) {
                    LogUtil.debug("adfurikun", "${logPrefix()}: InterstitialAdEventListener.onAdWillDisplay")
                }

                override fun onRequestPayloadCreated(bytes: ByteArray?) {
                    LogUtil.debug("adfurikun", "${logPrefix()}: InterstitialAdEventListener.onRequestPayloadCreated")
                }

                override fun onRequestPayloadCreationFailed(status: InMobiAdRequestStatus) {
                    LogUtil.debug("adfurikun", "${logPrefix()}: InterstitialAdEventListener.onRequestPayloadCreationFailed")
                }

                override fun onRewardsUnlocked(interstitial: InMobiInterstitial, params: Map<Any, Any>) {
                    LogUtil.debug("adfurikun", "Ad rewards unlocked!")
                    for (key in params.keys) {
                        val value = params[key]
                        LogUtil.detail("adfurikun", "Unlocked $value $key")
                    }
                    // For reward ads, finishing depends on InMobi unlocking the reward, so a
                    // dismissal before the unlock sends close without finish.
                    if (!isInterstitial) {
                        notifyFinishPlaying()
                    }
                }

                override fun onUserLeftApplication(interstitial: InMobiInterstitial) {
                    LogUtil.debug("adfurikun", "${logPrefix()}: InterstitialAdEventListener.onUserLeftApplication")
                }

            }
        }
        // The non-null assertion holds because the branch above has just assigned the field
        // whenever it was null.
        return adEventListener!!
    }

    override fun destroy() {
        super.destroy()
        // Clearing both references means the next startLoad builds a new listener through
        // getAdEventListener.
        interstitial = null
        adEventListener = null
    }

    companion object {
        // SDKの初期化待ちの間にロードを再試行するための関数
        private fun retryLoadAfterDelay(adNetworkWorker: AdNetworkWorker_InMobi) {
            adNetworkWorker.mIsLoading = false
            adNetworkWorker.startLoad()
        }
    }

}
