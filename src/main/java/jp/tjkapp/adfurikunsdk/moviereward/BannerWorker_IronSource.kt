/*
 * Drives IronSource demand-only banner and rectangle ads for the mediation layer. initWorker
 * starts the demand-only SDK with the app key and remembers this worker's instance id, and preload
 * builds a banner layout and asks IronSource to load it for that instance. The layout is held in a
 * companion-level weak reference, so one slot is shared by every worker of this class, and a
 * companion counter marks which worker initialized last. Listener callbacks act only when their
 * instance id matches this worker's non-blank id, turning load results and clicks into
 * notifications and setting isLoaded. isPrepared and play both need the shared layout to still be
 * reachable and isLoaded to be true.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle
import android.view.View
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerLayout
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerListener
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.utils.IronSourceUtils
import java.lang.ref.WeakReference

@Suppress("DEPRECATION")
open class BannerWorker_IronSource(private val adNetworkKey: String) : BannerWorker() {

    private var isLoaded = false
    private var instanceId: String? = null
    /**
     * Value of instanceCounter taken at this worker's init; compared in destroy to decide whether
     * this worker owns the shared layout.
     */
    private var instanceNumber: Long = 0

    companion object {
        /**
         * Incremented on every init that finds an app key, across all workers, so it identifies
         * the most recent one.
         */
        private var instanceCounter: Long = 0
        /**
         * A weak reference does not by itself keep the layout alive; once get() returns null,
         * isPrepared and play fail.
         */
        private var bannerLayoutRef = WeakReference<ISDemandOnlyBannerLayout>(null)
    }

    override fun getAdNetworkKey(): String {
        return adNetworkKey
    }

    override fun getAdNetworkName(): String {
        return "IronSource"
    }

    override fun initWorker() {
        LogUtil.debug("adfurikun", "${logPrefix()}: init")
        // Without a current activity nothing happens and no failure is reported; without app_key
        // the init is reported failed.
        AdfurikunSdk.getCurrentActivity()?.let { currentActivity->
            mAdnwInfo?.getString("app_key")?.also { appkey ->
                FileUtil.saveAdnwState(getAppId(), adNetworkKey, FileUtil.AdnwState.INITIALIZING)

                // Example: workers A then B initialize, giving A number 1 and B number 2 with the
                // counter at 2; A's destroy then leaves the shared layout alone, while B's clears
                // it.
                instanceCounter++
                instanceNumber = instanceCounter

                // instance_id may be absent; with a null or blank id every listener callback is
                // ignored, so no load result is reported for this worker.
                instanceId = mAdnwInfo?.getString("instance_id")
                // The demand-only SDK is initialized for rewarded video, interstitial and banner
                // units in one call.
                IronSource.initISDemandOnly(currentActivity.applicationContext, appkey,
                    IronSource.AD_UNIT.REWARDED_VIDEO,
                    IronSource.AD_UNIT.INTERSTITIAL,
                    IronSource.AD_UNIT.BANNER)

                AdNetworkSetting.setIronSource()
                mSdkVersion = IronSourceUtils.getSDKVersion()
                LogUtil.debug("adfurikun", "${logPrefix()}: >>>>>> sdk_version:${mSdkVersion}")
                LogUtil.debug("adfurikun", "${logPrefix()}: init success")

                FileUtil.saveAdnwState(getAppId(), adNetworkKey, FileUtil.AdnwState.NOTHING)

            } ?: run {
                val message = "${logPrefix()}: init is failed. app_key is empty"
                LogUtil.debug_e("adfurikun", message)
                notifyInitFail(message)
            }
        }
    }

    override fun isPrepared(): Boolean {
        // Both the shared layout and this worker's loaded flag must hold.
        val isPrepared = bannerLayoutRef.get() != null && isLoaded
        LogUtil.debug("adfurikun", "${logPrefix()}: try isPrepared: $isPrepared")
        return isPrepared
    }

    override fun preload() {
        if (mIsLoading) {
            LogUtil.debug("adfurikun", "${logPrefix()}: preload - already loading... skip")
        } else {
            AdfurikunSdk.getCurrentActivity()?.also { currentActivity ->
                super.preload()
                // The loading flag is set directly here, after the base preload.
                mIsLoading = true
                isLoaded = false

                // Any earlier banner for this instance is destroyed, and the shared reference and
                // the loaded flag cleared, before a new layout is created.
                IronSource.destroyISDemandOnlyBanner(instanceId)
                bannerLayoutRef = WeakReference(null)

                // Rectangle format uses ISBannerSize.RECTANGLE, any other format
                // ISBannerSize.BANNER.
                val size = if (isRectangle()) ISBannerSize.RECTANGLE else ISBannerSize.BANNER
                val layout = IronSource.createBannerForDemandOnly(currentActivity, size)
                layout.bannerDemandOnlyListener = object : ISDemandOnlyBannerListener {
                    override fun onBannerAdLoaded(instanceId: String?) {
                        // Guard repeated in every callback: the id must be non-blank and equal
                        // this worker's id, so events for other instances are dropped.
                        if (!this@BannerWorker_IronSource.instanceId.isNullOrBlank()
                            && instanceId == this@BannerWorker_IronSource.instanceId) {
                            LogUtil.debug("adfurikun", "${logPrefix()}: ISDemandOnlyBannerListener.onBannerAdLoaded instanceId: " + instanceId)

                            val nativeAdInfo =
                                if (this@BannerWorker_IronSource.isRectangle()) {
                                    AdfurikunRectangleAdInfo(this@BannerWorker_IronSource, adNetworkKey, instanceId)
                                } else {
                                    AdfurikunBannerAdInfo(this@BannerWorker_IronSource, adNetworkKey, instanceId)
                                }

                            notifyLoadSuccess(nativeAdInfo)
                            // isLoaded turns true only after notifying, so isPrepared still reads
                            // false while success listeners run.
                            isLoaded = true
                        }
                    }

                    override fun onBannerAdLoadFailed(instanceId: String?, ironSourceError: IronSourceError?) {
                        if (!this@BannerWorker_IronSource.instanceId.isNullOrBlank()
                            && instanceId == this@BannerWorker_IronSource.instanceId) {
                            LogUtil.debug("adfurikun", "${logPrefix()}: ISDemandOnlyBannerListener.onBannerAdLoadFailed instanceId: " +
                                    "$instanceId, errorCode: ${ironSourceError?.errorCode}, errorMessage: ${ironSourceError?.errorMessage}")

                            // A null error is reported as code 0 with an empty message, both here
                            // and to notifyLoadFail.
                            sendLoadFail(adNetworkKey, ironSourceError?.errorCode ?: 0, ironSourceError?.errorMessage ?: "")

                            notifyLoadFail(AdNetworkError(
                                adNetworkKey,
                                ironSourceError?.errorCode ?: 0,
                                ironSourceError?.errorMessage ?: ""))
                        }
                    }

                    override fun onBannerAdShown(instanceId: String?) {
                        if (!this@BannerWorker_IronSource.instanceId.isNullOrBlank()
                            && instanceId == this@BannerWorker_IronSource.instanceId) {
                            LogUtil.debug("adfurikun", "${logPrefix()}: ISDemandOnlyBannerListener.onBannerAdShown instanceId: " + instanceId)
                        }
                    }

                    override fun onBannerAdClicked(instanceId: String?) {
                        if (!this@BannerWorker_IronSource.instanceId.isNullOrBlank()
                            && instanceId == this@BannerWorker_IronSource.instanceId) {
                            LogUtil.debug("adfurikun", "${logPrefix()}: ISDemandOnlyBannerListener.onBannerAdClicked instanceId: " + instanceId)

                            notifyClick()
                        }
                    }

                    override fun onBannerAdLeftApplication(instanceId: String?) {
                        if (!this@BannerWorker_IronSource.instanceId.isNullOrBlank()
                            && instanceId == this@BannerWorker_IronSource.instanceId) {
                            LogUtil.debug("adfurikun", "${logPrefix()}: ISDemandOnlyBannerListener.onBannerAdLeftApplication instanceId: " + instanceId)
                        }
                    }
                }
                // The reference is stored before the load call, which reads the layout back
                // through it.
                bannerLayoutRef = WeakReference(layout)

                IronSource.loadISDemandOnlyBanner(currentActivity, bannerLayoutRef.get(), instanceId)
            }
        }
    }

    override fun isProvideTestMode(): Boolean {
        return false
    }

    override fun play() {
        // Without a reachable layout or a finished load, a play failure is reported instead.
        if (bannerLayoutRef.get() != null && isLoaded) {
            if (!isUseCustomPlayer()) {
                isPlay = true
                createViewableChecker()
            }
        }
        else {
            notifyMovieFailed(AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.PLAYER_ITEM_PLAY_FAILURE))
        }
    }

    override fun isCheckParams(info: Bundle?): Boolean {
        return AdNetworkSetting.isCheckParams(info, AdfurikunAdNetwork.AdNetwork.IRONSOURCE)
    }

    override fun destroy() {
        super.destroy()

        // Only the most recently initialized worker owns the shared banner layout
        if (instanceCounter == instanceNumber) {
            bannerLayoutRef.get()?.also {
                // Callbacks are detached before the banner for this instance is destroyed.
                it.removeBannerListener()
                IronSource.destroyISDemandOnlyBanner(instanceId)
            }

            // The shared slot is cleared even when the layout was already collected.
            bannerLayoutRef = WeakReference(null)
        }
    }

    override fun getNativeAdView(): View? {
        // Null once the layout has been cleared or collected.
        return bannerLayoutRef.get()
    }
}
