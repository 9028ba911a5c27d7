/*
 * Drives InMobi banner and rectangle ads for the mediation layer. initWorker reads the account and
 * placement ids, starts the InMobi SDK and records its version. preload then builds an
 * InMobiBanner sized for the ad format and loads it. Loading waits for the SDK by rescheduling
 * itself on the main thread until the SDK reports initialized or the load timeout runs out. A
 * single lazily built listener turns InMobi callbacks into load success, load failure and click
 * notifications, and sets the isLoaded flag that isPrepared reports; destroy releases the banner
 * and drops that listener.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle
import android.view.View
import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiBanner
import com.inmobi.ads.listeners.BannerAdEventListener
import com.inmobi.sdk.InMobiSdk
import com.inmobi.sdk.SdkInitializationListener
import org.json.JSONObject

@Suppress("DEPRECATION")
open class BannerWorker_InMobi(private val adNetworkKey: String) : BannerWorker() {

    /**
     * Current banner view, replaced on each load and returned as the native ad view; null before
     * the first load and after destroy.
     */
    private var banner: InMobiBanner? = null
    private var adListener: BannerAdEventListener? = null
    /**
     * True only between a successful load callback and the start of the next load.
     */
    private var isLoaded = false
    private var accountId: String = ""
    /**
     * Parsed from the placement_id string in initWorker; stays 0 if init failed, and is reused for
     * every banner and as the ad info's id.
     */
    private var placementId = 0L

    override fun getAdNetworkKey(): String {
        return adNetworkKey
    }

    override fun getAdNetworkName(): String {
        return "InMobi"
    }

    override fun initWorker() {
        val context = AdfurikunSdk.getAppContext()
        // Without an app context nothing is done, not even a failure notice.
        if (context != null) {
            val placementId = mAdnwInfo?.getString("placement_id")
            val accountId = mAdnwInfo?.getString("account_id")
            // Both ids must be non-blank; otherwise init is reported failed before any SDK call or
            // saved state change.
            if (accountId.isNullOrBlank() || placementId.isNullOrBlank()) {
                val message = "${logPrefix()}: init is failed. account_id or placement_id is empty"
                LogUtil.debug("adfurikun", message)
                notifyInitFail(message)
                return
            }
            FileUtil.saveAdnwState(getAppId(), adNetworkKey, FileUtil.AdnwState.INITIALIZING)

            // toLong throws NumberFormatException if placement_id is not a whole number.
            this.placementId = placementId.toLong()
            this.accountId = accountId

            // No consent object is passed to InMobi.
            val consent: JSONObject? = null

            // The init result arrives asynchronously and is only logged; loadBanner checks
            // isSDKInitialized itself instead of relying on this callback.
            InMobiSdk.init(context, accountId, consent, object: SdkInitializationListener {
                override fun onInitializationComplete(error: Error?) {
                    if (error != null) {
                        LogUtil.debug_e("adfurikun", "InMobi Init failed -${error.message}")
                    }
                    else {
                        LogUtil.debug_e("adfurikun", "InMobi Init Successful")
                    }
                }
            })

            val isTestMode = AdfurikunSdk.isAdNetworkTestMode() || mIsTestMode
            AdNetworkSetting.setInMobi(isTestMode)

            mSdkVersion = InMobiSdk.getVersion()
            LogUtil.debug("adfurikun", "${logPrefix()}: >>>>>> sdk_version:${mSdkVersion}")

            // The state is set back to NOTHING right after the init call returns, whether or not
            // the callback has fired yet.
            FileUtil.saveAdnwState(getAppId(), adNetworkKey, FileUtil.AdnwState.NOTHING)
        }
    }

    override fun isPrepared(): Boolean {
        LogUtil.debug("adfurikun", "${logPrefix()}: try isPrepared: $isLoaded")
        return isLoaded
    }

    override fun preload() {
        // Resetting the counter gives each preload a full timeout budget for waiting on the SDK.
        retryCount = 0
        loadBanner()
    }

    private fun loadBanner() {
        if (!mIsLoading) {
            if (InMobiSdk.isSDKInitialized()) {
                val context = AdfurikunSdk.getAppContext()
                if (context != null) {
                    // The base preload runs first, and the flag is cleared so isPrepared reports
                    // false until the new banner loads.
                    super.preload()
                    isLoaded = false

                    // A fresh banner is built on every load and the previous one is replaced
                    // without being destroyed here; it counts as prepared only once it has loaded.
                    banner = InMobiBanner(context, placementId)
                    // The same listener instance is attached to every banner this worker builds.
                    banner?.setListener(getAdListener())
                    // Rectangle format gets 300x250, any other format 320x50.
                    if(isRectangle()) {
                        banner?.setBannerSize(300, 250)
                    } else {
                        banner?.setBannerSize(320, 50)
                    }

                    banner?.setAnimationType(InMobiBanner.AnimationType.ANIMATION_OFF);
                    banner?.load()
                }
            }
            else {
                // Retry every 3 seconds until the SDK is initialized or the timeout is reached
                if (retryCount * 3000L < loadTimeoutSeconds() * 1000L)  {
                    // Worked example: with a 10-second timeout, retries are scheduled at counts 0
                    // through 3 (0, 3000, 6000 and 9000 ms, all below 10000), and the attempt at
                    // count 4 (12000 ms) stops with a time-out log, about 12 seconds after the
                    // first try.
                    retryCount = retryCount + 1
                    AdfurikunSdk.getMainThreadHandler()?.postDelayed({ retryPreload(this) }, 3000L)
                    LogUtil.detail("adfurikun", "${logPrefix()}: !isInitialized() Retry")
                }
                else {
                    LogUtil.detail("adfurikun", "${logPrefix()}: Retry Time Out")
                }
            }
        }
        else {
            LogUtil.detail("adfurikun", "${logPrefix()} : preload() already loading. skip")
        }
    }

    /**
     * Clears mIsLoading before reloading so the already-loading guard in loadBanner does not skip
     * the retry.
     */
    private fun retryPreload(worker: BannerWorker_InMobi) {
        worker.mIsLoading = false
        worker.loadBanner()
    }

    override fun play() {
        // play needs only a banner object, not a completed load; without one it reports a play
        // failure, and with a custom player nothing is started here.
        if (banner != null) {
            if (!isUseCustomPlayer()) {
                isPlay = true
                createViewableChecker()
            }
        }
        else {
            notifyMovieFailed(AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.PLAYER_ITEM_PLAY_FAILURE))
        }
    }

    override fun isProvideTestMode(): Boolean {
        return false
    }

    override fun isCheckParams(extraInfo: Bundle?): Boolean {
        return AdNetworkSetting.isCheckParams(extraInfo, AdfurikunAdNetwork.AdNetwork.INMOBI)
    }

    override fun destroy() {
        super.destroy()

        // The banner is destroyed after the base cleanup, and the listener is dropped so a later
        // load builds a fresh one.
        banner?.destroy()
        banner = null
        adListener = null
    }

    /**
     * Builds the listener once and returns the same instance until destroy clears it; callbacks
     * that only log change no state.
     */
    private fun getAdListener(): BannerAdEventListener {
        if (adListener == null) {
            adListener = object : BannerAdEventListener() {

                override fun onAdLoadSucceeded(inMobiBanner: InMobiBanner, info: AdMetaInfo) {
                    LogUtil.debug("adfurikun", "${logPrefix()}: BannerAdEventListener.onAdLoadSucceeded")

                    // isBanner() picks banner info, and any other format gets rectangle info; both
                    // carry the placement id as text.
                    val nativeAdInfo =
                        if (isBanner()) {
                            AdfurikunBannerAdInfo(this@BannerWorker_InMobi, adNetworkKey, placementId.toString())
                        } else {
                            AdfurikunRectangleAdInfo(this@BannerWorker_InMobi, adNetworkKey, placementId.toString())
                        }

                    // 広告identifier設定
                    this@BannerWorker_InMobi.creativeId = info.getCreativeID()

                    nativeAdInfo.setMediaTypeStatus("Image")
                    notifyLoadSuccess(nativeAdInfo)
                    // isLoaded is set only after listeners were notified; the next load clears it.
                    isLoaded = true
                }

                override fun onAdLoadFailed(inMobiBanner: InMobiBanner, status: InMobiAdRequestStatus) {
                    // The InMobi status message becomes the error message; no error code is
                    // passed.
                    LogUtil.debug("adfurikun", "${logPrefix()}: BannerAdEventListener.onAdLoadFailed")
                    // The load cleared isLoaded, so a failed banner never counts as prepared.
                    notifyLoadFail(AdNetworkError(adNetworkKey, errorMessage = status.getMessage()))
                }

                override fun onAdDisplayed(inMobiBanner: InMobiBanner) {
                    LogUtil.debug("adfurikun", "${logPrefix()}: BannerAdEventListener.onAdDisplayed")
                }

                override fun onUserLeftApplication(inMobiBanner: InMobiBanner) {
                    LogUtil.debug("adfurikun", "${logPrefix()}: BannerAdEventListener.onUserLeftApplication")
                }

                override fun onRequestPayloadCreated(payload: ByteArray?) {
                    LogUtil.debug("adfurikun", "${logPrefix()}: BannerAdEventListener.onRequestPayloadCreated")
                }

                override fun onAdFetchSuccessful(inMobiBanner: InMobiBanner, info: AdMetaInfo) {
                    LogUtil.debug("adfurikun", "${logPrefix()}: BannerAdEventListener.onAdFetchSuccessful")
                }

                override fun onAdFetchFailed(inMobiBanner: InMobiBanner, status: InMobiAdRequestStatus) {
                    LogUtil.debug("adfurikun", "${logPrefix()}: BannerAdEventListener.onAdFetchFailed")
                }

                override fun onAdImpression(inMobiBanner: InMobiBanner) {
                    LogUtil.debug("adfurikun", "${logPrefix()}: BannerAdEventListener.onAdImpression")
                }

                override fun onAdDismissed(inMobiBanner: InMobiBanner) {
                    LogUtil.debug("adfurikun", "${logPrefix()}: BannerAdEventListener.onAdDismissed")
                }

                override fun onAdClicked(inMobiBanner: InMobiBanner, map: MutableMap<Any, Any>?) {
                    LogUtil.debug("adfurikun", "${logPrefix()}: BannerAdEventListener.onAdClicked")

                    // The click map may be null; each entry is only logged before the click is
                    // reported.
                    map?.forEach { entry ->
                        LogUtil.detail("adfurikun", "Clicked ${entry.value} ${entry.key}")
                    }

                    notifyClick()
                }

                override fun onRequestPayloadCreationFailed(status: InMobiAdRequestStatus) {
                    LogUtil.debug("adfurikun", "${logPrefix()}: BannerAdEventListener.onRequestPayloadCreationFailed")
                }

                override fun onRewardsUnlocked(inMobiBanner: InMobiBanner, map: Map<Any, Any>) {
                    // Reward entries are only logged; no reward notification is raised from this
                    // worker.
                    LogUtil.debug("adfurikun", "Ad rewards unlocked!")
                    // This callback is triggered when the user receives a reward.
                    map.forEach { entry ->
                        LogUtil.detail("adfurikun", "Unlocked ${entry.value} ${entry.key}")
                    }
                }
            }
        }
        return adListener!!
    }

    override fun getNativeAdView(): View? {
        // Returns the latest banner even if it has not loaded, or null after destroy.
        return banner
    }

}
