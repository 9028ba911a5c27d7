/*
 * Adapts the IronSource demand-only SDK to the AdNetworkWorker contract, serving rewarded video or
 * interstitial ads as isInterstitial selects. initWorker starts the SDK with app_key and records
 * instance_id. preload stores this worker's callback object in a process-wide map keyed by that id
 * before asking the SDK to load, and play shows the ad for the same id. The SDK is handed only one
 * dispatcher per ad type, which forwards each callback to the map entry for the instanceId the
 * callback carries. Forwarded callbacks become the base class's prepare, start, finish, close and
 * failure notifications.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import android.os.Bundle
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyInterstitialListener
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyRewardedVideoListener
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.utils.IronSourceUtils
import java.util.Collections
import java.util.HashMap

class AdNetworkWorker_IronSource(adNetworkKey: String) : AdNetworkWorker() {
    /**
     * Set once from the constructor argument in the init block and returned by getAdNetworkKey; it
     * is also the key used for saved adnw state and for load-failure reports.
     */
    private val adNetworkKey: String
    private var interstitialListener: ISDemandOnlyInterstitialListener? = null
    private var rewardVideoListener: ISDemandOnlyRewardedVideoListener? = null
    /**
     * Read from mAdnwInfo in initWorker and null until then; it is both the id passed to the SDK's
     * load, show and ready calls and the key into the shared listener maps.
     */
    private var instanceId: String? = null
    /**
     * Class name of the first activity created during playback; set together with
     * IronSource.onPause and cleared when an activity of that class is destroyed or when play
     * starts again.
     */
    private var pendingActivityName: String? = null

    /**
     * Drops this worker's entry from the shared map, so the dispatcher stops forwarding callbacks
     * for its instanceId to a destroyed worker.
     */
    override fun destroy() {
        super.destroy()
        removeListeners()
    }

    override fun getAdNetworkKey(): String {
        return adNetworkKey
    }

    override fun getAdNetworkName(): String {
        return "IronSource"
    }

    /**
     * Runs only when a current activity exists; with none it returns without init and without a
     * failure notice. The saved state is set to INITIALIZING before the SDK call and to NOTHING
     * after, so INITIALIZING stays stored if a step in between throws.
     */
    override fun initWorker() {
        LogUtil.debug("adfurikun", logPrefix() + ": init")
        val activity: Activity? = AdfurikunSdk.getCurrentActivity()
        if (activity != null) {
            val params: Bundle? = mAdnwInfo
            val appKey: String? = params?.getString("app_key")
            // Only a null app_key takes the failure branch; an empty string still goes on to init.
            if (appKey != null) {
                FileUtil.saveAdnwState(getAppId(), getAdNetworkKey(), FileUtil.AdnwState.INITIALIZING)
                // instance_id may be absent, leaving instanceId null; setInterstitialListener and
                // setRewardListener then ignore it, so no callbacks would be routed to this
                // worker.
                instanceId = mAdnwInfo?.getString("instance_id")
                // The application context is passed, not the activity, and all three ad units are
                // initialized even though this worker serves only one of them.
                IronSource.initISDemandOnly(
                    activity.applicationContext,
                    appKey,
                    IronSource.AD_UNIT.REWARDED_VIDEO,
                    IronSource.AD_UNIT.INTERSTITIAL
                    , IronSource.AD_UNIT.BANNER
                )
                AdNetworkSetting.setIronSource()
                // Clears any map entry left for this instanceId, so the next preload's containsKey
                // check passes and this worker's listener is stored fresh; the entry is removed no
                // matter which worker put it there.
                removeListeners()
                mSdkVersion = IronSourceUtils.getSDKVersion()
                LogUtil.debug("adfurikun", logPrefix() + ": >>>>>> sdk_version:" + mSdkVersion)
                LogUtil.debug("adfurikun", logPrefix() + ": init success")
                FileUtil.saveAdnwState(getAppId(), getAdNetworkKey(), FileUtil.AdnwState.NOTHING)
            } else {
                val errMsg: String = logPrefix() + ": init is failed. app_key is empty"
                LogUtil.debug_e("adfurikun", errMsg)
                notifyInitFail(errMsg)
            }
        }
    }

    override fun isCheckParams(params: Bundle?): Boolean {
        return AdNetworkSetting.isCheckParams(params, AdfurikunAdNetwork.AdNetwork.IRONSOURCE)
    }

    /**
     * Asks the SDK directly instead of tracking callbacks; for rewarded video this is the
     * readiness source in this class, since onRewardedVideoAdLoadSuccess only logs.
     */
    override fun isPrepared(): Boolean {
        val isReady: Boolean
        isReady = if (isInterstitial) {
            IronSource.isISDemandOnlyInterstitialReady(instanceId)
        } else {
            IronSource.isISDemandOnlyRewardedVideoAvailable(instanceId)
        }
        LogUtil.debug("adfurikun", logPrefix() + ": try isPrepared: " + isReady)
        return isReady
    }

    override fun isProvideTestMode(): Boolean {
        return false
    }

    /**
     * While an ad is playing, the first activity created is remembered and passed to
     * IronSource.onPause; later creations are ignored until that one is destroyed.
     */
    override fun notifyActivityCreated(activity: Activity?) {
        super.notifyActivityCreated(activity)
        if (activity != null) {
            if (mIsPlaying) {
                if (pendingActivityName.isNullOrBlank()) {
                    pendingActivityName = activity.javaClass.name
                    IronSource.onPause(activity)
                }
            }
        }
    }

    override fun notifyActivityDestroyed(activity: Activity?) {
        super.notifyActivityDestroyed(activity)
        val destroyedActivityName: String
        // A null activity maps to an empty name, which cannot equal the remembered name because
        // only non-blank names pass the check below.
        destroyedActivityName = if (activity != null) {
            activity.javaClass.name
        } else {
            ""
        }
        if (!pendingActivityName.isNullOrBlank()) {
            if (pendingActivityName == destroyedActivityName) {
                // Resumes with the destroyed activity, matched by class name only, which need not
                // be the same object that was paused.
                IronSource.onResume(activity)
                pendingActivityName = null
            }
        }
    }

    /**
     * Marks playing before the show call so notifyActivityCreated can catch activities created
     * during the show; clearing pendingActivityName drops any pause record left from a previous
     * playback.
     */
    override fun play() {
        super.play()
        mIsPlaying = true
        pendingActivityName = null
        if (isInterstitial) {
            // Showing keeps the SDK-wide dispatcher registered, so this worker's callbacks arrive
            // through its map entry and other instanceIds still reach their own workers.
            IronSource.setISDemandOnlyInterstitialListener(getSharedInterstitialListener())
            IronSource.showISDemandOnlyInterstitial(instanceId)
        } else {
            IronSource.setISDemandOnlyRewardedVideoListener(getSharedRewardListener())
            IronSource.showISDemandOnlyRewardedVideo(instanceId)
        }
    }

    /**
     * Skips while a load is in progress, and without a current activity it does nothing, not even
     * super.preload(). The listener is stored before the load call because load results reach this
     * worker only through the dispatcher's lookup by instanceId.
     */
    override fun preload() {
        if (mIsLoading) {
            LogUtil.debug("adfurikun", logPrefix() + ": preload - already loading... skip")
            return
        }

        val activity: Activity? = AdfurikunSdk.getCurrentActivity()
        if (activity != null) {
            super.preload()
            if (isInterstitial) {
                // Example: workers with ids A and B preload. A is put and the dispatcher set, then
                // B is put and the dispatcher set again. A later onInterstitialAdReady("B") looks
                // up B, so only B's notifyPrepareSuccess runs.
                setInterstitialListener(instanceId, getInterstitialListener())
                IronSource.loadISDemandOnlyInterstitial(activity, instanceId)
            } else {
                setRewardListener(instanceId, getRewardVideoListener())
                IronSource.loadISDemandOnlyRewardedVideo(activity, instanceId)
            }
        }
    }

    private fun getInterstitialListener(): ISDemandOnlyInterstitialListener? {
        // Created once per worker and reused, so every preload stores the same instance in the
        // shared map.
        if (interstitialListener == null) {
            interstitialListener = object : ISDemandOnlyInterstitialListener {
                override fun onInterstitialAdClicked(instanceId: String?) {
                    LogUtil.debug("adfurikun",
                        logPrefix() + ": ISDemandOnlyInterstitialListener.onInterstitialAdClicked instanceId: " + instanceId
                    )
                }

                // Interstitials have no reward callback, so the close also counts as the playback
                // finish, reported before the close notice; clearPlayback runs last.
                override fun onInterstitialAdClosed(instanceId: String?) {
                    LogUtil.debug("adfurikun",
                        logPrefix() + ": ISDemandOnlyInterstitialListener.onInterstitialAdClosed instanceId: " + instanceId
                    )
                    // 動画再生終了
                    notifyFinishPlaying()
                    notifyAdClose()
                    clearPlayback()
                }

                // Reports the failure twice: first sendLoadFail with the key, code, message and a
                // true flag, then notifyLoadError with an AdNetworkError carrying the same values.
                override fun onInterstitialAdLoadFailed(instanceId: String?, error: IronSourceError?) {
                    LogUtil.debug("adfurikun",
                        logPrefix() + ": ISDemandOnlyInterstitialListener.onInterstitialAdLoadFailed instanceId: " + instanceId + ", errorCode: " + error?.errorCode + ", errorMessage: " + error?.errorMessage
                    )
                    // A null error yields code 0 and an empty message, so both reports still
                    // receive values.
                    val errCode: Int = error?.errorCode ?: 0
                    val errMsg: String = error?.errorMessage ?: ""
                    sendLoadFail(getAdNetworkKey(), errCode, errMsg, true)
                    notifyLoadError(AdNetworkError(getAdNetworkKey(), errCode, errMsg))
                }

                override fun onInterstitialAdOpened(instanceId: String?) {
                    LogUtil.debug("adfurikun",
                        logPrefix() + ": ISDemandOnlyInterstitialListener.onInterstitialAdOpened instanceId: " + instanceId
                    )
                    // 動画再生開始時に呼ばれる
                    notifyStartPlaying()
                }

                // Ready is the only load-success signal for interstitials and maps straight to
                // notifyPrepareSuccess.
                override fun onInterstitialAdReady(instanceId: String?) {
                    LogUtil.debug("adfurikun",
                        logPrefix() + ": ISDemandOnlyInterstitialListener.onInterstitialAdReady instanceId: " + instanceId
                    )
                    // 動画再生準備完了
                    notifyPrepareSuccess()
                }

                // As with load failure, a null error falls back to code 0 and an empty message.
                override fun onInterstitialAdShowFailed(instanceId: String?, error: IronSourceError?) {
                    LogUtil.debug("adfurikun",
                        logPrefix() + ": ISDemandOnlyInterstitialListener.onInterstitialAdShowFailed instanceId: " + instanceId + ", errorCode: " + error?.errorCode + ", errorMessage: " + error?.errorMessage
                    )
                    // 動画再生に失敗（play()を呼び出したが、動画再生されなかったときに呼ばれる）
                    notifyFailedPlaying(error?.errorCode ?: 0, error?.errorMessage ?: "")
                }
            }
        }
        return interstitialListener
    }

    /**
     * Built once like the interstitial listener, so every preload stores this same instance in
     * rewardListeners.
     */
    private fun getRewardVideoListener(): ISDemandOnlyRewardedVideoListener? {
        if (rewardVideoListener == null) {
            rewardVideoListener = object : ISDemandOnlyRewardedVideoListener {
                override fun onRewardedVideoAdClicked(instanceId: String?) {
                    LogUtil.debug("adfurikun",
                        logPrefix() + ": ISDemandOnlyRewardedVideoListener.onRewardedVideoAdClicked instanceId: " + instanceId
                    )
                }

                // Unlike the interstitial close, this reports no finish; that comes only from
                // onRewardedVideoAdRewarded, so a video closed without a reward ends with the
                // close notice alone.
                override fun onRewardedVideoAdClosed(instanceId: String?) {
                    LogUtil.debug("adfurikun",
                        logPrefix() + ": ISDemandOnlyRewardedVideoListener.onRewardedVideoAdClosed instanceId: " + instanceId
                    )
                    // 動画再生終了
                    notifyAdClose()
                    clearPlayback()
                }

                override fun onRewardedVideoAdLoadFailed(instanceId: String?, error: IronSourceError?) {
                    LogUtil.debug("adfurikun",
                        logPrefix() + ": ISDemandOnlyRewardedVideoListener.onRewardedVideoAdLoadFailed instanceId: " + instanceId + ", errorCode: " + error?.errorCode + ", errorMessage: " + error?.errorMessage
                    )
                    val errCode: Int = error?.errorCode ?: 0
                    val errMsg: String = error?.errorMessage ?: ""
                    sendLoadFail(getAdNetworkKey(), errCode, errMsg, true)
                    notifyLoadError(AdNetworkError(getAdNetworkKey(), errCode, errMsg))
                }

                // Only logs; load completion for rewarded video is not turned into a prepare
                // notification here, and readiness is read through isPrepared.
                override fun onRewardedVideoAdLoadSuccess(instanceId: String?) {
                    LogUtil.debug("adfurikun",
                        logPrefix() + ": ISDemandOnlyRewardedVideoListener.onRewardedVideoAdLoadSuccess instanceId: " + instanceId
                    )
                }

                override fun onRewardedVideoAdOpened(instanceId: String?) {
                    LogUtil.debug("adfurikun",
                        logPrefix() + ": ISDemandOnlyRewardedVideoListener.onRewardedVideoAdOpened instanceId: " + instanceId
                    )
                    // 動画再生開始時に呼ばれる
                    notifyStartPlaying()
                }

                override fun onRewardedVideoAdRewarded(instanceId: String?) {
                    LogUtil.debug("adfurikun",
                        logPrefix() + ": ISDemandOnlyRewardedVideoListener.onRewardedVideoAdRewarded instanceId: " + instanceId
                    )
                    // 動画再生完了
                    notifyFinishPlaying()
                }

                override fun onRewardedVideoAdShowFailed(instanceId: String?, error: IronSourceError?) {
                    LogUtil.debug("adfurikun",
                        logPrefix() + ": ISDemandOnlyRewardedVideoListener.onRewardedVideoAdShowFailed instanceId: " + instanceId + ", errorCode: " + error?.errorCode + ", errorMessage: " + error?.errorMessage
                    )
                    // 動画再生に失敗（play()を呼び出したが、動画再生されなかったときに呼ばれる）
                    notifyFailedPlaying(error?.errorCode ?: 0, error?.errorMessage ?: "")
                }
            }
        }
        return rewardVideoListener
    }

    /**
     * Picks the map by isInterstitial; with a null instanceId the remove simply finds no entry in
     * the HashMap.
     */
    private fun removeListeners() {
        if (isInterstitial) {
            removeInterstitialListener(instanceId)
        } else {
            removeRewardListener(instanceId)
        }
    }

    init {
        this.adNetworkKey = adNetworkKey
    }

    companion object {
        /**
         * Keyed by instanceId and shared by every worker in the process; the synchronizedMap
         * wrapper makes each single get, put and remove call synchronized.
         */
        private val rewardListeners: MutableMap<String?, ISDemandOnlyRewardedVideoListener> =
            Collections.synchronizedMap<String?, ISDemandOnlyRewardedVideoListener>(HashMap<String?, ISDemandOnlyRewardedVideoListener>())
        private val interstitialListeners: MutableMap<String?, ISDemandOnlyInterstitialListener> =
            Collections.synchronizedMap<String?, ISDemandOnlyInterstitialListener>(HashMap<String?, ISDemandOnlyInterstitialListener>())

        /**
         * One dispatcher per ad type, created on first use and kept for the process; every
         * listener call to the SDK in this class passes one of these, never a worker's own
         * listener.
         */
        private var sharedInterstitialListener: ISDemandOnlyInterstitialListener? = null
        private var sharedRewardListener: ISDemandOnlyRewardedVideoListener? = null

        /**
         * Each callback looks up interstitialListeners by the instanceId it received and forwards
         * the same arguments; an id with no entry, for example after destroy removed it, is
         * dropped silently.
         */
        private fun getSharedInterstitialListener(): ISDemandOnlyInterstitialListener? {
            if (sharedInterstitialListener == null) {
                sharedInterstitialListener = object : ISDemandOnlyInterstitialListener {
                    override fun onInterstitialAdClicked(instanceId: String?) {
                        val listener: ISDemandOnlyInterstitialListener? = interstitialListeners.get(instanceId)
                        listener?.onInterstitialAdClicked(instanceId)
                    }

                    override fun onInterstitialAdClosed(instanceId: String?) {
                        val listener: ISDemandOnlyInterstitialListener? = interstitialListeners.get(instanceId)
                        listener?.onInterstitialAdClosed(instanceId)
                    }

                    override fun onInterstitialAdLoadFailed(instanceId: String?, error: IronSourceError?) {
                        val listener: ISDemandOnlyInterstitialListener? = interstitialListeners.get(instanceId)
                        listener?.onInterstitialAdLoadFailed(instanceId, error)
                    }

                    override fun onInterstitialAdOpened(instanceId: String?) {
                        val listener: ISDemandOnlyInterstitialListener? = interstitialListeners.get(instanceId)
                        listener?.onInterstitialAdOpened(instanceId)
                    }

                    override fun onInterstitialAdReady(instanceId: String?) {
                        val listener: ISDemandOnlyInterstitialListener? = interstitialListeners.get(instanceId)
                        listener?.onInterstitialAdReady(instanceId)
                    }

                    override fun onInterstitialAdShowFailed(instanceId: String?, error: IronSourceError?) {
                        val listener: ISDemandOnlyInterstitialListener? = interstitialListeners.get(instanceId)
                        listener?.onInterstitialAdShowFailed(instanceId, error)
                    }
                }
            }
            return sharedInterstitialListener
        }

        /**
         * Same routing as the interstitial dispatcher, over rewardListeners and all seven rewarded
         * callbacks.
         */
        private fun getSharedRewardListener(): ISDemandOnlyRewardedVideoListener? {
            if (sharedRewardListener == null) {
                sharedRewardListener = object : ISDemandOnlyRewardedVideoListener {
                    override fun onRewardedVideoAdClicked(instanceId: String?) {
                        val listener: ISDemandOnlyRewardedVideoListener? = rewardListeners.get(instanceId)
                        listener?.onRewardedVideoAdClicked(instanceId)
                    }

                    override fun onRewardedVideoAdClosed(instanceId: String?) {
                        val listener: ISDemandOnlyRewardedVideoListener? = rewardListeners.get(instanceId)
                        listener?.onRewardedVideoAdClosed(instanceId)
                    }

                    override fun onRewardedVideoAdLoadFailed(instanceId: String?, error: IronSourceError?) {
                        val listener: ISDemandOnlyRewardedVideoListener? = rewardListeners.get(instanceId)
                        listener?.onRewardedVideoAdLoadFailed(instanceId, error)
                    }

                    override fun onRewardedVideoAdLoadSuccess(instanceId: String?) {
                        val listener: ISDemandOnlyRewardedVideoListener? = rewardListeners.get(instanceId)
                        listener?.onRewardedVideoAdLoadSuccess(instanceId)
                    }

                    override fun onRewardedVideoAdOpened(instanceId: String?) {
                        val listener: ISDemandOnlyRewardedVideoListener? = rewardListeners.get(instanceId)
                        listener?.onRewardedVideoAdOpened(instanceId)
                    }

                    override fun onRewardedVideoAdRewarded(instanceId: String?) {
                        val listener: ISDemandOnlyRewardedVideoListener? = rewardListeners.get(instanceId)
                        listener?.onRewardedVideoAdRewarded(instanceId)
                    }

                    override fun onRewardedVideoAdShowFailed(instanceId: String?, error: IronSourceError?) {
                        val listener: ISDemandOnlyRewardedVideoListener? = rewardListeners.get(instanceId)
                        listener?.onRewardedVideoAdShowFailed(instanceId, error)
                    }
                }
            }
            return sharedRewardListener
        }

        /**
         * Remove instance id of interstitial listener.
         * @param instanceId
         */
        fun removeInterstitialListener(instanceId: String?) {
            // Exceptions are swallowed, so removal never aborts destroy or initWorker.
            try { interstitialListeners.remove(instanceId) } catch(e: Exception) {}
        }

        /**
         * Remove instance id of reward listener.
         * @param instanceId
         */
        fun removeRewardListener(instanceId: String?) {
            try { rewardListeners.remove(instanceId) } catch(e: Exception) {}
        }

        /**
         * Set instance id of interstitial listener.
         * @param instanceId
         * @param listener
         */
        fun setInterstitialListener(instanceId: String?, listener: ISDemandOnlyInterstitialListener?) {
            // Null or blank ids and null listeners are ignored. An existing entry is left as it
            // is, so the first listener stored for an id stays until removed, and a second worker
            // with the same id receives no callbacks.
            try {
                if (!instanceId.isNullOrBlank()) {
                    if (listener != null) {
                        if (!interstitialListeners.containsKey(instanceId)) {
                            interstitialListeners.put(instanceId, listener)
                            // The dispatcher is registered again only when a new entry is added;
                            // play also registers it before each show.
                            IronSource.setISDemandOnlyInterstitialListener(getSharedInterstitialListener())
                        }
                    }
                }
            } catch (e: Exception) {}
        }

        /**
         * Set instance id of reward listener.
         * @param instanceId
         * @param listener
         */
        fun setRewardListener(instanceId: String?, listener: ISDemandOnlyRewardedVideoListener?) {
            // Same rules as setInterstitialListener, applied to rewardListeners and the rewarded
            // dispatcher.
            try {
                if (!instanceId.isNullOrBlank()) {
                    if (listener != null) {
                        if (!rewardListeners.containsKey(instanceId)) {
                            rewardListeners.put(instanceId, listener)
                            IronSource.setISDemandOnlyRewardedVideoListener(getSharedRewardListener())
                        }
                    }
                }
            } catch (e: Exception) {}
        }
    }
}
