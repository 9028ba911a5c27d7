/*
 * Connects the Vungle SDK to the AdNetworkWorker contract. initWorker reads the application and
 * placement ids from mAdnwInfo and starts VungleAds once. preload resets the retry counter and
 * calls loadAd, which builds an InterstitialAd or RewardedAd and starts loading it. play then
 * shows that ad. The listener from createAdListener turns Vungle callbacks into the worker's
 * notify calls. placementId and fullscreenAd are the shared state, and initWorker must set
 * placementId before isPrepared can return true or play can act.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle
import com.vungle.ads.BaseAd
import com.vungle.ads.BaseFullscreenAd
import com.vungle.ads.InitializationListener
import com.vungle.ads.InterstitialAd
import com.vungle.ads.RewardedAd
import com.vungle.ads.RewardedAdListener
import com.vungle.ads.VungleAds
import com.vungle.ads.VungleError

/**
 * adNetworkKey is the key used in error objects, load-fail reports, saved init state and
 * getAdNetworkKey.
 */
open class AdNetworkWorker_Vungle(
        private val adNetworkKey: String
) : AdNetworkWorker() {

    /**
     * Holds the ad from the latest load that got past the checks in loadAd. Each such load
     * replaces it, and isPrepared and play read it.
     */
    private var fullscreenAd: BaseFullscreenAd? = null
    /**
     * Set only by initWorker from "placement_reference_id" and null until then. A blank value
     * makes initWorker report an init failure.
     */
    private var placementId: String? = null

    /**
     * Every created ad gets its own listener, but each callback compares against placementId as it
     * is at call time. Callbacks for any other placement, or arriving while placementId is blank,
     * are only logged.
     */
    private fun createAdListener(): RewardedAdListener {
        return object : RewardedAdListener {

            override fun onAdClicked(baseAd: BaseAd) {
                LogUtil.debug("adfurikun", "${logPrefix()}: RewardedAdListener.onAdClicked")
            }

            override fun onAdEnd(baseAd: BaseAd) {
                LogUtil.debug("adfurikun", "${logPrefix()}: RewardedAdListener.onAdEnd")
                if (!placementId.isNullOrBlank() && placementId == baseAd.placementId) {
                    // Rewarded ads report finish through onAdRewarded, so only interstitials get
                    // notifyFinishPlaying here, before the close.
                    if (isInterstitial) {
                        notifyFinishPlaying()
                    }
                    notifyAdClose()
                    clearPlayback()
                }
            }

            override fun onAdFailedToLoad(
                    baseAd: BaseAd,
                    adError: VungleError
            ) {
                LogUtil.debug_e("adfurikun", "${logPrefix()}: RewardedAdListener.onAdFailedToLoad baseAd.placementId:${baseAd.placementId}")
                LogUtil.debug_e("adfurikun", adError.toString())
                if (!placementId.isNullOrBlank() && placementId == baseAd.placementId) {
                    // The same code and message go both to notifyLoadError and to sendLoadFail.
                    AdNetworkError(adNetworkKey, adError.code, adError.localizedMessage).run {
                        notifyLoadError(this)
                    }
                    sendLoadFail(adNetworkKey, adError.code, adError.localizedMessage, true)
                }
            }

            override fun onAdFailedToPlay(
                    baseAd: BaseAd,
                    adError: VungleError
            ) {
                LogUtil.debug("adfurikun", "${logPrefix()}: RewardedAdListener.onAdFailedToPlay, reason: ${adError.localizedMessage}")
                if (!placementId.isNullOrBlank() && placementId == baseAd.placementId) {
                    // localizedMessage may be null, so an empty string is passed instead.
                    val errText = adError.localizedMessage ?: ""
                    notifyFailedPlaying(adError.code, errText)
                }
            }

            override fun onAdImpression(baseAd: BaseAd) {
                LogUtil.debug("adfurikun", "${logPrefix()}: RewardedAdListener.onAdImpression")
            }

            override fun onAdLeftApplication(baseAd: BaseAd) {
                LogUtil.debug("adfurikun", "${logPrefix()}: RewardedAdListener.onAdLeftApplication")
            }

            override fun onAdLoaded(baseAd: BaseAd) {
                val placementIdText = "baseAd.placementId:${baseAd.placementId}"
                val creativeIdText = "baseAd.creativeId:${baseAd.creativeId}"
                LogUtil.debug("adfurikun", "${logPrefix()}: RewardedAdListener.onAdLoaded $placementIdText, $creativeIdText")
                if (!placementId.isNullOrBlank() && placementId == baseAd.placementId) {
                    notifyPrepareSuccess()
                }
                // Stored for every loaded ad, including ones that failed the placement check
                // above.
                creativeId = baseAd.creativeId
            }

            override fun onAdRewarded(baseAd: BaseAd) {
                LogUtil.debug("adfurikun", "${logPrefix()}: RewardedAdListener.onAdRewarded")
                if (!placementId.isNullOrBlank() && placementId == baseAd.placementId) {
                    notifyFinishPlaying()
                }
            }

            override fun onAdStart(baseAd: BaseAd) {
                LogUtil.debug("adfurikun", "${logPrefix()}: RewardedAdListener.onAdStart")
                if (!placementId.isNullOrBlank() && placementId == baseAd.placementId) {
                    notifyStartPlaying()
                }
            }

        }
    }

    private fun loadAd() {
        // A load already in progress makes this call a no-op. Retries clear mIsLoading first so
        // they are not skipped here.
        if (mIsLoading) {
            LogUtil.detail("adfurikun", "${logPrefix()} : preload() already loading. skip")
        } else if (VungleAds.isInitialized()) {
            // The base preload runs first. A new ad object is then built even if fullscreenAd
            // already holds one.
            super.preload()
            // Without an app context no ad is created and no retry is scheduled.
            AdfurikunSdk.getAppContext()?.let { context ->
                fullscreenAd = if (isInterstitial) {
                    // A null placementId is passed to the SDK as an empty string.
                    InterstitialAd(context, placementId ?: "").apply {
                        setAdListener(createAdListener())
                    }
                } else {
                    RewardedAd(context, placementId ?: "").apply {
                        setAdListener(createAdListener())
                    }
                }.apply {
                    load()
                }
            }
        } else {
            // Retries every 3000 ms until the time already spent reaches loadTimeoutSeconds() seconds.
            // With a timeout of 10, retries run at counts 0, 1, 2 and 3 (0, 3, 6 and 9 s), and
            // count 4 stops because 12000 is not below 10000.
            if (retryCount * 3000L < loadTimeoutSeconds() * 1000L) {
                retryCount = retryCount + 1
                AdfurikunSdk.runOnMainThread(Runnable {
                    // Without this reset the rescheduled call would hit the mIsLoading check and
                    // skip.
                    mIsLoading = false
                    loadAd()
                }, 3000L)
                LogUtil.detail("adfurikun", "${logPrefix()}: !isInitialized() Retry")
            } else {
                LogUtil.detail("adfurikun", "${logPrefix()}: Retry Time Out")
            }
        }
    }

    override fun getAdNetworkKey() = adNetworkKey

    override fun getAdNetworkName() = "Vungle"

    override fun initWorker() {
        LogUtil.debug("adfurikun", "${logPrefix()} : Vungle init")
        // Nothing happens at all, not even a failure notice, when there is no app context.
        AdfurikunSdk.getAppContext()?.let { context ->
            var isError = true
            mAdnwInfo?.let {
                it.getString("application_id")?.let { appId ->
                    placementId = mAdnwInfo?.getString("placement_reference_id")
                    if (!placementId.isNullOrBlank()) {
                        // INITIALIZING lasts until a branch below writes NOTHING: at once if the
                        // SDK is already up, or from either init callback.
                        FileUtil.saveAdnwState(getAppId(), adNetworkKey, FileUtil.AdnwState.INITIALIZING)
                        AdNetworkSetting.setVungle()
                        // VungleAds.init runs only while the SDK is uninitialized, so workers
                        // created later reuse the first init.
                        if (!VungleAds.isInitialized()) {
                            VungleAds.init(context, appId, object : InitializationListener {
                                override fun onError(vungleError: VungleError) {
                                    FileUtil.saveAdnwState(getAppId(), adNetworkKey, FileUtil.AdnwState.NOTHING)
                                    LogUtil.debug_e("adfurikun", "${logPrefix()}: InitializationListener.onError, reason: ${vungleError.localizedMessage}")
                                }

                                override fun onSuccess() {
                                    FileUtil.saveAdnwState(getAppId(), adNetworkKey, FileUtil.AdnwState.NOTHING)
                                    LogUtil.debug("adfurikun", "${logPrefix()}: InitializationListener.onSuccess")
                                }

                            })
                        } else {
                            FileUtil.saveAdnwState(getAppId(), adNetworkKey, FileUtil.AdnwState.NOTHING)
                        }
                        // Read right away, without waiting for the init callback.
                        mSdkVersion = VungleAds.getSdkVersion()
                        LogUtil.debug("adfurikun", "${logPrefix()}: >>>>>> sdk_version:$mSdkVersion")
                    } else {
                        val message = "${logPrefix()}: init is failed. placement_id is empty"
                        LogUtil.debug("adfurikun", message)
                        notifyInitFail(message)
                    }
                    // isError is cleared whenever application_id exists, even if placement is
                    // blank. That case therefore sends only the placement message, not both.
                    isError = false
                }
            }
            if (isError) {
                val message = "${logPrefix()}: init is failed. application_id is empty"
                LogUtil.debug("adfurikun", message)
                notifyInitFail(message)
            }
        }
    }

    override fun isCheckParams(bundle: Bundle?) = AdNetworkSetting.isCheckParams(bundle, AdfurikunAdNetwork.AdNetwork.VUNGLE)

    override fun isProvideTestMode() = false

    override fun isPrepared(): Boolean {
        // All three must hold. A null fullscreenAd makes the comparison with true give false.
        return (placementId != null && VungleAds.isInitialized() &&
                (fullscreenAd?.canPlayAd() == true)).apply {
            // apply logs the result and returns the same Boolean.
            LogUtil.debug("adfurikun", "${logPrefix()}: try isPrepared: $this")
        }
    }

    override fun play() {
        // The base play always runs, even when placementId is null.
        super.play()

        placementId?.let {
            // Set whenever placementId is non-null, before checking whether an ad exists or can
            // play.
            mIsPlaying = true

            fullscreenAd?.let { ad ->
                if (ad.canPlayAd()) {
                    ad.play()
                }
            }
        }
    }

    override fun preload() {
        // Each outside preload starts a fresh timeout window. Retries call loadAd directly, so the
        // count keeps growing during them.
        retryCount = 0
        loadAd()
    }

}
