/*
 * Connects the Mintegral (MBridge) SDK to the AdNetworkWorker lifecycle. initWorker reads app_key,
 * app_id, placement_id and unit_id from mAdnwInfo, starts the SDK, and builds either an
 * interstitial handler or a reward video handler, chosen by isInterstitial. preload and play then
 * act on whichever handler exists. Its listener turns SDK callbacks into the base class notify
 * calls for load success, load error, start, finish, show failure and close. destroy clears
 * handler caches and drops both references, so later preload and play calls do nothing and
 * isPrepared reports false.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.content.Context
import android.os.Bundle
import com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener
import com.mbridge.msdk.out.MBRewardVideoHandler
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.MBridgeSDKFactory
import com.mbridge.msdk.out.RewardInfo
import com.mbridge.msdk.out.RewardVideoListener
import com.mbridge.msdk.out.SDKInitStatusListener

/**
 * adNetworkKey is passed to FileUtil.saveAdnwState, sendLoadFail and AdNetworkError, so every
 * state record and load error from this worker carries it.
 */
class AdNetworkWorker_Mintegral(private val adNetworkKey: String) : AdNetworkWorker() {
    /**
     * Set only by loadRewardVideo and nulled by destroy; stays null for interstitial workers and
     * when initWorker returns early.
     */
    private var rewardVideoHandler: MBRewardVideoHandler? = null
    /**
     * Set only by loadInterstitial and nulled by destroy; stays null for reward workers and when
     * initWorker returns early.
     */
    private var interstitialHandler: MBNewInterstitialHandler? = null

    override fun getAdNetworkKey(): String = adNetworkKey

    public override fun getAdNetworkName(): String {
        return "Mintegral"
    }

    override fun initWorker() {
        LogUtil.debug("adfurikun", logPrefix() + ": mintegral init")

        // Without an app context the worker returns silently: no init failure is reported and no
        // handler is built, so preload and play later find null handlers.
        val context = AdfurikunSdk.getAppContext() ?: return
        // A missing key and a null mAdnwInfo both become an empty string, which the blank check
        // below treats as failure; whitespace-only values fail too, since isBlank is used.
        val appKey = mAdnwInfo?.getString("app_key") ?: ""
        val appId = mAdnwInfo?.getString("app_id") ?: ""

        if (appKey.isBlank() || appId.isBlank()) {
            val errorMessage = logPrefix() + ": init is failed. app_key is empty or app_id is empty"
            LogUtil.debug("adfurikun", errorMessage)
            notifyInitFail(errorMessage)
            return
        }

        val placementId = mAdnwInfo?.getString("placement_id") ?: ""
        val unitId = mAdnwInfo?.getString("unit_id") ?: ""

        if (placementId.isBlank() || unitId.isBlank()) {
            val errorMessage = logPrefix() + ": init is failed. placement_id is empty or unit_id is empty"
            LogUtil.debug("adfurikun", errorMessage)
            notifyInitFail(errorMessage)
            return
        }

        // INITIALIZING is written before init is requested, and both SDK init outcomes reset it to
        // NOTHING, so INITIALIZING stays saved only while init is pending or if the map below is
        // null.
        FileUtil.saveAdnwState(getAppId(), adNetworkKey, FileUtil.AdnwState.INITIALIZING)

        val mBridgeSdk = MBridgeSDKFactory.getMBridgeSDK()
        val map = mBridgeSdk.getMBConfigurationMap(appId, appKey)
        // If getMBConfigurationMap returns null, setMintegral and the SDK init are skipped, but
        // the handler below is still built.
        map?.let {
            AdNetworkSetting.setMintegral(context, mBridgeSdk)
            mBridgeSdk.init(it, context, object : SDKInitStatusListener {
                override fun onInitFail(message: String?) {
                    FileUtil.saveAdnwState(getAppId(), adNetworkKey, FileUtil.AdnwState.NOTHING)
                    LogUtil.debug("adfurikun", logPrefix() + ": SDKInitStatusListener.onInitFail message: " + message)
                }

                override fun onInitSuccess() {
                    FileUtil.saveAdnwState(getAppId(), adNetworkKey, FileUtil.AdnwState.NOTHING)
                    LogUtil.debug("adfurikun", logPrefix() + ": SDKInitStatusListener.onInitSuccess")
                }
            })
        }

        // The handler is created right after init is requested, without waiting for onInitSuccess;
        // no ad is loaded here, as loading waits for preload.
        if (isInterstitial) {
            loadInterstitial(context, placementId, unitId)
        } else {
            loadRewardVideo(context, placementId, unitId)
        }

        // Reached only when the context exists and all four keys passed the checks, so an early
        // return leaves mSdkVersion unset.
        mSdkVersion = "MAL_16.8.81"
        LogUtil.debug("adfurikun", logPrefix() + ": >>>>>> sdk_version:" + mSdkVersion)
    }

    /**
     * Builds the reward handler and wires its listener, but does not load. Readiness is reported
     * by onVideoLoadSuccess; onLoadSuccess only logs.
     */
    private fun loadRewardVideo(context: Context, placementId: String, unitId: String) {
        rewardVideoHandler = MBRewardVideoHandler(context, placementId, unitId)
        rewardVideoHandler?.setRewardVideoListener(object : RewardVideoListener {
            override fun onLoadSuccess(ids: MBridgeIds?) {
                LogUtil.debug("adfurikun", "${logPrefix()}: RewardVideoListener.onLoadSuccess placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
            }

            override fun onVideoLoadSuccess(ids: MBridgeIds?) {
                LogUtil.debug("adfurikun", "${logPrefix()}: RewardVideoListener.onVideoLoadSuccess placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
                notifyPrepareSuccess()
            }

            override fun onVideoLoadFail(ids: MBridgeIds?, message: String?) {
                LogUtil.debug("adfurikun", "${logPrefix()}: RewardVideoListener.onVideoLoadFail placementId: ${ids?.placementId}, unitId: ${ids?.unitId}, message: $message")
                // A load failure is both reported through sendLoadFail and passed to
                // notifyLoadError; a null message becomes "" in both.
                sendLoadFail(adNetworkKey, errorMessage = message ?: "", isLoadFail = true)
                notifyLoadError(AdNetworkError(adNetworkKey, errorMessage = message ?: ""))
            }

            // The SDK show callback maps to notifyStartPlaying; the complete and close callbacks
            // below map to notifyFinishPlaying and notifyAdClose.
            override fun onAdShow(ids: MBridgeIds?) {
                LogUtil.debug("adfurikun", "${logPrefix()}: RewardVideoListener.onAdShow placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
                notifyStartPlaying()
            }

            override fun onAdClose(ids: MBridgeIds?, info: RewardInfo?) {
                LogUtil.debug("adfurikun", "${logPrefix()}: RewardVideoListener.onAdClose placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
                // notifyAdClose runs before clearPlayback, so listeners hear of the close before
                // the worker's post-close step.
                notifyAdClose()
                clearPlayback()
            }

            override fun onVideoComplete(ids: MBridgeIds?) {
                LogUtil.debug("adfurikun", "${logPrefix()}: RewardVideoListener.onVideoComplete placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
                notifyFinishPlaying()
            }

            override fun onEndcardShow(ids: MBridgeIds?) {
                LogUtil.debug("adfurikun", "${logPrefix()}: RewardVideoListener.onEndcardShow placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
            }

            // A null message becomes an empty string, so notifyFailedPlaying always receives
            // non-null text.
            override fun onShowFail(ids: MBridgeIds?, message: String?) {
                LogUtil.debug("adfurikun", "${logPrefix()}: RewardVideoListener.onShowFail placementId: ${ids?.placementId}, unitId: ${ids?.unitId}, message: $message")
                notifyFailedPlaying(errorMessage = message ?: "")
            }

            override fun onVideoAdClicked(ids: MBridgeIds?) {
                LogUtil.debug("adfurikun", "${logPrefix()}: RewardVideoListener.onVideoAdClicked placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
            }
        })
    }

    /**
     * Mirrors loadRewardVideo for interstitials: readiness comes from onResourceLoadSuccess, while
     * onLoadCampaignSuccess only logs.
     */
    private fun loadInterstitial(context: Context, placementId: String, unitId: String) {
        interstitialHandler = MBNewInterstitialHandler(context, placementId, unitId)
        interstitialHandler?.setInterstitialVideoListener(object : NewInterstitialListener {
            override fun onLoadCampaignSuccess(ids: MBridgeIds?) {
                LogUtil.debug("adfurikun", "${logPrefix()}: NewInterstitialListener.onLoadCampaignSuccess placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
            }

            override fun onResourceLoadSuccess(ids: MBridgeIds?) {
                LogUtil.debug("adfurikun", "${logPrefix()}: NewInterstitialListener.onResourceLoadSuccess placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
                notifyPrepareSuccess()
            }

            // Same reporting pair as the reward load failure: sendLoadFail and then
            // notifyLoadError, each given an empty string for a null message.
            override fun onResourceLoadFail(ids: MBridgeIds?, message: String?) {
                LogUtil.debug("adfurikun", "${logPrefix()}: NewInterstitialListener.onResourceLoadFail placementId: ${ids?.placementId}, unitId: ${ids?.unitId}, message: $message")
                sendLoadFail(adNetworkKey, errorMessage = message ?: "", isLoadFail = true)
                notifyLoadError(AdNetworkError(adNetworkKey, errorMessage = message ?: ""))
            }

            override fun onAdShow(ids: MBridgeIds?) {
                LogUtil.debug("adfurikun", "${logPrefix()}: NewInterstitialListener.onAdShow placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
                notifyStartPlaying()
            }

            override fun onAdClose(ids: MBridgeIds?, info: RewardInfo?) {
                LogUtil.debug("adfurikun", "${logPrefix()}: NewInterstitialListener.onAdClose placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
                notifyAdClose()
                clearPlayback()
            }

            // This close variant only logs; onAdClose alone drives notifyAdClose and clearPlayback.
            override fun onAdCloseWithNIReward(ids: MBridgeIds?, info: RewardInfo?) {
                LogUtil.debug("adfurikun", "${logPrefix()}: NewInterstitialListener.onAdCloseWithNIReward placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
            }

            override fun onShowFail(ids: MBridgeIds?, message: String?) {
                LogUtil.debug("adfurikun", "${logPrefix()}: NewInterstitialListener.onShowFail placementId: ${ids?.placementId}, unitId: ${ids?.unitId}, message: $message")
                notifyFailedPlaying(errorMessage = message ?: "")
            }

            override fun onVideoComplete(ids: MBridgeIds?) {
                LogUtil.debug("adfurikun", "${logPrefix()}: NewInterstitialListener.onVideoComplete placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
                notifyFinishPlaying()
            }

            override fun onEndcardShow(ids: MBridgeIds?) {
                LogUtil.debug("adfurikun", "${logPrefix()}: NewInterstitialListener.onEndcardShow placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
            }

            override fun onAdClicked(ids: MBridgeIds?) {
                LogUtil.debug("adfurikun", "${logPrefix()}: NewInterstitialListener.onAdClicked placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
            }
        })
    }

    /**
     * A load is issued only when mIsLoading is false and the active handler exists and is not
     * ready. super.preload runs just before load, so the base bookkeeping happens only when a load
     * is actually requested. With a ready handler, neither super.preload nor load is called.
     */
    public override fun preload() {
        if (mIsLoading) {
            LogUtil.detail("adfurikun", logPrefix() + " : preload() already loading. skip")
            return
        }
        if (isInterstitial) {
            interstitialHandler?.let {
                if (!it.isReady) {
                    super.preload()
                    it.load()
                }
            }
        } else {
            rewardVideoHandler?.let {
                if (!it.isReady) {
                    super.preload()
                    it.load()
                }
            }
        }
    }

    /**
     * super.play runs before any readiness check, so it runs even when the handler is null or not
     * ready and nothing is shown.
     */
    public override fun play() {
        super.play()
        if (isInterstitial) {
            interstitialHandler?.let {
                if (!it.isReady) {
                    return
                }

                // 2 plays with sound, 1 plays muted
                if (AdfurikunMovieOptions.getSoundStatus() == AdfurikunSdk.Sound.ENABLE) {
                    // If the sound status is neither ENABLE nor DISABLE, no mute mode is passed
                    // before show.
                    it.playVideoMute(2)
                } else if (AdfurikunMovieOptions.getSoundStatus() == AdfurikunSdk.Sound.DISABLE) {
                    it.playVideoMute(1)
                }

                // mIsPlaying is set before show here and in the reward branch, but only after the
                // handler passed its readiness check.
                mIsPlaying = true
                it.show()
            }
        } else {
            rewardVideoHandler?.let {
                if (!it.isReady) {
                    return
                }

                mIsPlaying = true
                // 2 plays with sound, 1 plays muted
                if (AdfurikunMovieOptions.getSoundStatus() == AdfurikunSdk.Sound.ENABLE) {
                    it.playVideoMute(2)
                } else if (AdfurikunMovieOptions.getSoundStatus() == AdfurikunSdk.Sound.DISABLE) {
                    it.playVideoMute(1)
                }
                it.show()
            }
        }
    }

    /**
     * Interstitial readiness is the handler's isReady alone. The reward path also requires
     * mIsPlaying to be false, so a ready reward ad reads as not prepared while one is playing. A
     * null handler gives false on both paths.
     */
    override fun isPrepared(): Boolean {
            val isPreparedResult = if (isInterstitial) {
                interstitialHandler?.isReady ?: false
            } else {
                (rewardVideoHandler?.isReady ?: false) && !mIsPlaying
            }
            LogUtil.debug("adfurikun", "${logPrefix()}: try isPrepared: $isPreparedResult")
            return isPreparedResult
        }

    /**
     * super.destroy runs first. The reward handler's bitmap and video caches and the interstitial
     * handler's video cache are then cleared before both references are nulled; a null handler is
     * skipped by the safe calls.
     */
    public override fun destroy() {
        super.destroy()
        rewardVideoHandler?.let {
            it.clearBitmapCache()
            it.clearVideoCache()
        }
        rewardVideoHandler = null
        interstitialHandler?.clearVideoCache()
        interstitialHandler = null
    }

    override fun isProvideTestMode(): Boolean {
        return true
    }

    /**
     * Parameter validation is delegated to AdNetworkSetting with the MINTEGRAL network type.
     */
    override fun isCheckParams(adNetworkValues: Bundle?): Boolean {
        return AdNetworkSetting.isCheckParams(adNetworkValues, AdfurikunAdNetwork.AdNetwork.MINTEGRAL)
    }
}
