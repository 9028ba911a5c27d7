/*
 * Adapts the Pangle app-open SDK to the app-open worker base class. initWorker validates the app
 * and slot ids and starts PAGSdk init. preload requests an ad for the slot, and the cached load
 * listener keeps the returned PAGAppOpenAd and reports success or error. play attaches the cached
 * interaction callback, shows that ad on the current activity and then drops it, so each loaded ad
 * is shown at most once. The companion object remembers the worker whose ad reported onAdShowed,
 * so checkMissingCloseCallback can send a close when the SDK's ad activity was the last one hit.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle
import com.bytedance.sdk.openadsdk.api.init.PAGConfig
import com.bytedance.sdk.openadsdk.api.init.PAGSdk
import com.bytedance.sdk.openadsdk.api.model.PAGErrorModel
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAd
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAdInteractionCallback
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAdLoadListener
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenRequest

class AppOpenAdWorker_Pangle(private val adNetworkKey: String): AppOpenAdWorker() {

    companion object {

        // Worker whose ad is being shown, so it can be closed if the SDK misses the close callback
        private var playingWorker: AppOpenAdWorker_Pangle? = null

        /**
         * A matching name sends notifyAdClose to the remembered worker first. Any other name,
         * including null, only clears the remembered worker. Either way, later calls do nothing
         * until another onAdShowed.
         */
        @JvmStatic
        fun checkMissingCloseCallback(lastHitActivityName: String?) {
            if ("com.bytedance.sdk.openadsdk.activity.TTAppOpenAdActivity" == lastHitActivityName) {
                playingWorker?.notifyAdClose()
            }

            playingWorker = null
        }
    }

    /**
     * Read in initWorker, even before validation, and kept through destroy. preload and isPrepared
     * both require it to be non-blank.
     */
    private var adSlotId: String? = null
    private var loadListener: PAGAppOpenAdLoadListener? = null
    private var interactionCallback: PAGAppOpenAdInteractionCallback? = null
    /**
     * The loaded ad waiting to be shown. onAdLoaded sets it, and play and destroy clear it.
     */
    private var appOpenAd: PAGAppOpenAd? = null

    /**
     * Created once and cached in loadListener until destroy clears it.
     */
    private val pagLoadListener: PAGAppOpenAdLoadListener
        get() : PAGAppOpenAdLoadListener {
            loadListener?.let { return it }

            return object : PAGAppOpenAdLoadListener {
                override fun onAdLoaded(ad: PAGAppOpenAd?) {
                    LogUtil.debug("adfurikun", "${logPrefix()}: PAGAppOpenAdLoadListener.onAdLoaded")
                    // A null ad is ignored, so that load reports neither success nor error.
                    ad?.let { pagAd ->
                        appOpenAd = pagAd
                        notifyLoadSuccess()
                    }
                }
                override fun onError(code: Int, message: String?) {
                    LogUtil.debug("adfurikun", "${logPrefix()}: PAGAppOpenAdLoadListener.onError code: ${code}, message: ${message}")
                    notifyLoadError(code, message)
                }
            }.also { loadListener = it }
        }

    /**
     * Cached like pagLoadListener and attached to each ad in play just before show.
     */
    private val pagInteractionCallback: PAGAppOpenAdInteractionCallback
        get() : PAGAppOpenAdInteractionCallback {
            interactionCallback?.let { return it }

            return object : PAGAppOpenAdInteractionCallback {
                override fun onAdClicked() {
                    LogUtil.debug("adfurikun", "${logPrefix()}: PAGAppOpenAdInteractionCallback.onAdClicked")
                }
                override fun onAdDismissed() {
                    LogUtil.debug("adfurikun", "${logPrefix()}: PAGAppOpenAdInteractionCallback.onAdDismissed")
                    // Dismissal runs clearPlayback() first and then reports the close.
                    clearPlayback()
                    notifyAdClose()
                }
                override fun onAdShowFailed(error: PAGErrorModel) {
                    LogUtil.debug("adfurikun", "${logPrefix()}: PAGAppOpenAdInteractionCallback.onAdShowFailed errorCode: ${error.errorCode}, errorMessage: ${error.errorMessage}")
                    notifyPlayFail(error.errorCode, error.errorMessage)
                }
                override fun onAdShowed() {
                    LogUtil.debug("adfurikun", "${logPrefix()}: PAGAppOpenAdInteractionCallback.onAdShowed")
                    notifyPlaySuccess()
                    // Set after notifyPlaySuccess. onAdDismissed does not clear it; only
                    // checkMissingCloseCallback does.
                    playingWorker = this@AppOpenAdWorker_Pangle
                }
            }.also { interactionCallback = it }
        }

    override fun getAdNetworkKey(): String {
        return adNetworkKey
    }

    override fun getAdNetworkName(): String {
        return "Pangle"
    }

    override fun initWorker() {
        LogUtil.debug("adfurikun", "${logPrefix()}: init")
        val context = AdfurikunSdk.getAppContext() ?: return

        // The app id is read from the key appid and the slot from ad_slot_id. A null from a
        // missing key or a missing mAdnwInfo fails the check below.
        val appId = mAdnwInfo?.getString("appid")
        adSlotId = mAdnwInfo?.getString("ad_slot_id")
        if (appId.isNullOrBlank() || adSlotId.isNullOrBlank()) {
            val msg = "${logPrefix()}: init is failed. app_id or ad_slot_id is empty"
            LogUtil.debug_e("adfurikun", msg)
            AdfurikunEventTracker.sendSevereError(null, msg, mGetInfo)
            return
        }

        // Both init callbacks reset the state to NOTHING, so the state shows only whether init is
        // still pending.
        FileUtil.saveAdnwState(getAppId(), adNetworkKey, FileUtil.AdnwState.INITIALIZING)
        val config = PAGConfig.Builder().also {
            // The icon is set only when mAppLogoIcon is non-null, and mIsTestMode is passed on to
            // AdNetworkSetting.setPangle before the config is built.
            mAppLogoIcon?.let { icon ->
                it.appIcon(icon)
            }
            it.appId(appId)
            it.useTextureView(true)
            AdNetworkSetting.setPangle(it, mIsTestMode)
        }
        PAGSdk.init(context, config.build(), object : PAGSdk.PAGInitCallback {
            override fun fail(code: Int, message: String?) {
                FileUtil.saveAdnwState(getAppId(), adNetworkKey, FileUtil.AdnwState.NOTHING)
                LogUtil.debug("adfurikun", "${logPrefix()}: PAGInitCallback.fail code: ${code}, message: ${message}")
            }
            override fun success() {
                FileUtil.saveAdnwState(getAppId(), adNetworkKey, FileUtil.AdnwState.NOTHING)
                LogUtil.debug("adfurikun", "${logPrefix()}: PAGInitCallback.success")
            }
        })

        // A null version is stored as an empty string.
        mSdkVersion = PAGSdk.getSDKVersion() ?: ""
        LogUtil.debug("adfurikun", "${logPrefix()}: >>>>>> sdk_version:${mSdkVersion}")
    }

    override fun isCheckParams(bundle: Bundle?): Boolean {
        return AdNetworkSetting.isCheckParams(bundle, AdfurikunAdNetwork.AdNetwork.PANGLE)
    }

    override fun isPrepared(): Boolean {
        // This needs both the slot id and an ad not yet shown. Since play clears appOpenAd, this
        // is false after every play until another load succeeds.
        val isReady = !adSlotId.isNullOrBlank() && appOpenAd != null
        LogUtil.debug("adfurikun", "${logPrefix()}: try isPrepared: $isReady")
        return isReady
    }

    override fun isProvideTestMode(): Boolean {
        return false
    }

    override fun play() {
        super.play()

        appOpenAd?.let {
            AdfurikunSdk.getCurrentActivity()?.let { activity ->
                mIsPlaying = true
                it.setAdInteractionListener(pagInteractionCallback)
                it.show(activity)
            } ?: notifyPlayFail(errorMessage = "no current activity")
        }
        // Cleared even when no activity was available, so that ad is dropped rather than shown
        // later; the failure above tells the caller.
        appOpenAd = null
    }

    override fun preload() {
        if (mIsLoading) {
            LogUtil.debug("adfurikun", "${logPrefix()}: preload - already loading... skip")
            return
        }

        // With a null or blank slot id, preload returns without calling super.preload() or loading
        // anything.
        val adSlotId = adSlotId ?: ""
        if (adSlotId.isNotBlank()) {
            // The listener is fetched before super.preload(), so the same cached instance is
            // passed to every load.
            val loadListener = pagLoadListener
            super.preload()

            var request = PAGAppOpenRequest().also {
                // adnwTimeout is multiplied by 1000, so a value of 5 becomes 5000.
                it.setTimeout(adnwTimeout * 1000)
            }

            PAGAppOpenAd.loadAd(adSlotId, request, loadListener)
        }
    }

    /**
     * Both listener references and any loaded ad are dropped, while adSlotId and the companion's
     * playingWorker are left as they are.
     */
    override fun destroy() {
        super.destroy()
        loadListener = null
        interactionCallback = null
        appOpenAd = null
    }
}
