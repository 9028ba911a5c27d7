/*
 * Loads and shows one app-open ad at a time by walking a list of ad-network entries taken from
 * fetched ad info. load() arms a timeout and reads cached or fresh ad info through getInfo;
 * handleAdInfo orders the entries and loadNextWorker tries one worker per entry until one reports
 * success. That worker becomes preparedWorker, which play() starts and then clears. Most state
 * changes run as posts to the main thread, while the timeout check waits on a private background
 * looper.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.HandlerThread

import java.util.Collections
import java.util.UUID

/**
 * If appId fails validation in init, the GetInfo objects and handler stay null, and initialize()
 * and restoreAdInfoFromCache() return early on those nulls.
 */
class AdfurikunAppOpenAd(val appId: String?, context: Context) {
    companion object
    private var userAgent: String? = null
    private var getInfo: GetInfo? = null
    private var cacheGetInfo: GetInfo? = null
    private var mainInfoListener: GetInfo.GetInfoListener? = null
    private var cacheInfoListener: GetInfo.GetInfoListener? = null
    private var appOpenAdListener: AdfurikunAppOpenAdListener? = null
    private var handler: Handler? = null
    /**
     * Absolute deadline in epoch milliseconds, set by load(); while it is 0, isTimedOut() reports
     * false.
     */
    private var timeoutTime: Long = 0
    private var initialized = false
    private var appInitSent = false
    private var loading = false
    /**
     * True from initialize() until the cached ad info is handled, the cache request fails, or
     * load() starts; onCachedAdInfo only does work while it is true.
     */
    private var adInfoPending = false
    private var playing = false
    private var appLogoIcon: Int? = null
    /**
     * Index into adInfoDetails of the entry last tried; -1 before the first, because nextDetail
     * pre-increments.
     */
    private var detailIndex = -1
    private var adInfoDetails: MutableList<AdInfoDetail>? = null
    /**
     * The worker currently preloading; on success it becomes preparedWorker, which isPrepared()
     * reports and play() consumes.
     */
    private var loadingWorker: AppOpenAdWorker? = null
    private var preparedWorker: AppOpenAdWorker? = null
    /**
     * Errors from failed workers during one load, handed to onPrepareFailure; load() replaces it
     * with a new synchronized list.
     */
    private var adNetworkErrors: MutableList<AdNetworkError>? = null

    private val workerListener = object : AppOpenAdWorker.WorkerListener {
        override fun onLoadSuccess(adNetworkKey: String) {
            handler?.removeCallbacks(checkTimeoutTask)
            FileUtil.removeAdfCrashFlg(appId)
            // A success that arrives after the deadline is turned into a NO_AD failure instead.
            if (cancelIfExpired()) return
            loading = false
            preparedWorker = loadingWorker
            AdfurikunDebugLogEventManager.addDebugLogEvent(
                appId,
                "appopenad onPrepareSuccess returned. adnetworkKey: $adNetworkKey"
            )
            AdfurikunSdk.getMainThreadHandler()?.post {
                appOpenAdListener?.onPrepareSuccess(appId)
            }
        }

        override fun onLoadFail(error: AdNetworkError?) {
            val size = adInfoDetails?.size ?: 0
            if (error != null) {
                adNetworkErrors?.add(error)
            }
            // With 3 entries the last try leaves detailIndex at 2, and 3 > 2 calls loadNextWorker
            // once more. nextDetail then finds nothing and calls back here with null at index 3,
            // where 3 > 3 is false, so NO_AD is reported.
            if (size > detailIndex) {
                loadNextWorker()
            } else {
                FileUtil.removeAdfCrashFlg(appId)
                if (cancelIfExpired()) return
                abortPrepare(AdfurikunMovieError.MovieErrorType.NO_AD)
            }
        }

        override fun onStartPlaying(data: AppOpenAdData) {
            AdfurikunDebugLogEventManager.addDebugLogEvent(
                appId,
                "appopenad onStartPlaying returned. adnetworkKey: ${data.adnetworkKey}"
            )
            appOpenAdListener?.onStartPlaying(data)
        }

        override fun onAdClose(data: AppOpenAdData) {
            AdfurikunDebugLogEventManager.addDebugLogEvent(
                appId,
                "appopenad onAdClose returned. adnetworkKey: ${data.adnetworkKey}"
            )
            FileUtil.removeAdfCrashFlg(appId)
            playing = false
            appOpenAdListener?.onAdClose(data)
            // Refreshes the cached ad info after each shown ad.
            cacheGetInfo?.forceUpdate()
        }

        override fun onFailedPlaying(data: AppOpenAdData, error: AdfurikunMovieError?) {
            AdfurikunDebugLogEventManager.addDebugLogEvent(
                appId,
                "appopenad onFailedPlaying returned. adnetworkKey: ${data.adnetworkKey}, error: ${error?.errorType?.name}"
            )
            playing = false
            appOpenAdListener?.onFailedPlaying(data, error)
        }
    }

    private val checkTimeoutTask = object : Runnable {
        override fun run() {
            // Only acts while a load is still running; a finished or failed load makes the delayed
            // check do nothing. The check runs on the main thread, where the load state changes.
            AdfurikunSdk.getMainThreadHandler()?.post {
                if (loading) {
                    cancelIfExpired()
                }
            }
        }
    }

    /**
     * Built lazily and kept in mainInfoListener so the same instance is reused; destroy() clears
     * it.
     */
    private fun getMainInfoListener(): GetInfo.GetInfoListener =
        mainInfoListener ?: object : GetInfo.GetInfoListener {
            override fun updateSuccess(adInfo: AdInfo) {
                // Responses that arrive when no load is running are ignored.
                if (!loading) return
                if (adInfo != null) {
                    // checkPlaybackFrequency has already reported the failure when it returns
                    // false.
                    if (!checkPlaybackFrequency(adInfo)) return
                    handleAdInfo(adInfo)
                } else {
                    abortPrepare(AdfurikunMovieError.MovieErrorType.API_REQUEST_FAILURE)
                }
            }
            override fun updateFail(code: Int, message: String?, reason: Exception?) {
                if (loading) {
                    abortPrepare(AdfurikunMovieError.MovieErrorType.API_REQUEST_FAILURE)
                }
            }
        }.also { mainInfoListener = it }

    private fun getCacheInfoListener(): GetInfo.GetInfoListener =
        cacheInfoListener ?: object : GetInfo.GetInfoListener {
            override fun updateSuccess(adInfo: AdInfo) {
                onCachedAdInfo(adInfo)
            }
            override fun updateFail(code: Int, message: String?, reason: Exception?) {
                adInfoPending = false
            }
        }.also { cacheInfoListener = it }

    private fun abortPrepare(errorType: AdfurikunMovieError.MovieErrorType) {
        loading = false
        handler?.removeCallbacks(checkTimeoutTask)
        AdfurikunDebugLogEventManager.addDebugLogEvent(appId, "appopenad onPrepareFailure returned. error: ${errorType.name}")
        // The list is captured before posting because cancelIfExpired sets adNetworkErrors to null
        // right after this returns.
        val errors = adNetworkErrors
        AdfurikunSdk.getMainThreadHandler()?.post {
            appOpenAdListener?.onPrepareFailure(appId, AdfurikunMovieError(errorType, errors))
        }
    }

    init {
        AdfurikunSdk.init(context)
        if (AdfurikunEventTracker.validateAppIdAndSendIfSevere(appId)) {
            AdfurikunDebugLogEventManager.addDebugLogEvent(appId, "appopenad init called")
            AdfurikunEventTracker.setInitTime(appId)
            val sessionId = UUID.randomUUID().toString()
            // Read before both GetInfo instances are built, so their requests carry it.
            userAgent = GlossomAdsDevice.getUserAgent(AdfurikunSdk.getAppContext())
            appId?.let { FileUtil.saveSessionId(it, sessionId) }
            getInfo = GetInfo(appId ?: "", userAgent, Constants.APP_OPEN_AD_TYPE, sessionId).also {
                it.setGetInfoListener(getMainInfoListener())
            }
            cacheGetInfo = GetInfo(appId ?: "", userAgent, Constants.APP_OPEN_AD_TYPE, sessionId).also {
                it.setGetInfoListener(getCacheInfoListener())
            }
            // The timeout check waits on its own background looper, quit in destroy().
            val thread = HandlerThread("adfurikun_app_open_ads")
            thread.start(); handler = Handler(thread.looper)
        }
    }

    /**
     * Cached ad info is used only when the crash flag is absent. The flag is saved here and
     * removed when a load succeeds or finally fails, or when the ad closes, so a leftover flag
     * makes the next load skip the cache and request fresh info.
     */
    private fun restoreAdInfoFromCache() {
        val info = getInfo ?: return
        AdfurikunEventTracker.setRequestGetinfoTime(appId)
        if (!FileUtil.isAdfCrashFlg(appId)) {
            val cached = info.getAdInfoCache()
            if (cached != null) {
                FileUtil.saveAdfCrashFlg(appId)
                info.adInfo = cached
                AdfurikunEventTracker.setResponseGetinfoTime(appId)
                if (checkPlaybackFrequency(cached)) {
                    handleAdInfo(cached)
                }
                // The cache path ends here even when a frequency check fails, because the check
                // reports that failure itself.
                return
            }
        }
        info.forceUpdate()
    }

    fun initialize(appLogoResourceId: Int? = null) {
        AdfurikunDebugLogEventManager.addDebugLogEvent(appId, "appopenad initialize called. appLogoIcon: $appLogoResourceId")
        if (initialized) return
        // Only the first call has any effect, even if it returned early because cacheGetInfo was
        // null.
        initialized = true; adInfoPending = true; appLogoIcon = appLogoResourceId
        val info = cacheGetInfo ?: return
        // Uses the cached info right away when there is some, otherwise asks for an update whose
        // result reaches onCachedAdInfo through the cache listener.
        info.getAdInfoCache()?.let { onCachedAdInfo(it) } ?: info.forceUpdate()
    }

    @Synchronized
    fun load(timeoutMs: Long) {
        AdfurikunDebugLogEventManager.addDebugLogEvent(appId, "appopenad load($timeoutMs) called. isLoading: $loading")
        // The state is checked and changed on the main thread, so a second load() is seen there as
        // still loading and gets a LOADING failure.
        AdfurikunSdk.getMainThreadHandler()?.post {
            if (!loading) {
                loading = true; adInfoPending = false
                // A timeoutMs of 0 or less falls back to 3000 ms; for example, 0 gives a deadline
                // of now plus 3000.
                val effective = if (timeoutMs > 0) timeoutMs else 3000L
                timeoutTime = System.currentTimeMillis() + effective
                // Clearing adInfoDetails lets handleAdInfo build a new ordered list for this load.
                detailIndex = -1; adInfoDetails = null; loadingWorker = null
                adNetworkErrors = Collections.synchronizedList(mutableListOf())
                handler?.postDelayed(checkTimeoutTask, effective)
                restoreAdInfoFromCache()
            } else {
                appOpenAdListener?.onPrepareFailure(appId, AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.LOADING))
            }
        }
    }

    fun isPrepared(): Boolean = preparedWorker != null

    @Synchronized
    fun play(activity: Activity) {
        AdfurikunDebugLogEventManager.addDebugLogEvent(appId, "appopenad play called. isPlaying: $playing")
        AdfurikunSdk.getMainThreadHandler()?.post {
            if (playing) return@post
            // Nothing happens when no worker has loaded, and isPrepared() turns false once play()
            // has started the worker.
            val worker = preparedWorker ?: return@post
            // Frequency counters and the crash flag are saved before the worker plays;
            // checkPlaybackFrequency reads the counters on later loads.
            FileUtil.savePlaybackFrequency(appId)
            FileUtil.savePlaybackFrequencyInterval(appId)
            FileUtil.saveAdfCrashFlg(appId)
            AdfurikunSdk.setActivity(activity)
            playing = true; worker.play(); preparedWorker = null
        }
    }

    @Synchronized
    fun destroy() {
        AdfurikunDebugLogEventManager.addDebugLogEvent(appId, "appopenad destroy called")
        getInfo?.destroy(); getInfo = null; mainInfoListener = null
        cacheGetInfo?.destroy(); cacheGetInfo = null; cacheInfoListener = null
        adInfoDetails?.clear(); adInfoDetails = null
        adNetworkErrors = null
        loadingWorker?.destroy(); loadingWorker = null
        preparedWorker?.destroy(); preparedWorker = null
        // quitSafely ends the timeout thread, and a delayed timeout check that is not yet due
        // never runs.
        handler?.looper?.quitSafely(); handler = null
    }

    // Initializes one worker per ad network from the cached ad info, once after initialize().
    private fun onCachedAdInfo(adInfo: AdInfo?) {
        // Skipped while a load runs or once the pending state has ended.
        if (loading || !adInfoPending) return
        AdfurikunSdk.getMainThreadHandler()?.post {
            try {
                adInfo?.let { info ->
                    val created = mutableSetOf<String>()
                    info.adInfoDetailArray?.forEach { detail ->
                        val name = AppOpenAdWorker.convertAdNetworkKeyToName(detail.adNetworkKey)
                        if (name !in created) {
                            val worker = AppOpenAdWorker.createWorker(detail.adNetworkKey)
                            if (worker?.isCheckParams(detail.convertParamToBundle()) == true) {
                                worker.init(detail, getInfo, appId, userAgent, 27, appLogoIcon)
                                created.add(name)
                            }
                        }
                    }
                }
            } catch (_: Exception) { }
        }
        // Runs right after posting, before the posted work, so a second response is ignored.
        adInfoPending = false
    }

    /**
     * Returns false after reporting the failure itself. With an interval of 3, a stored count of 2
     * fails (2 < 3), 5 fails (5 % 3 = 2), 6 passes, and 0 always passes. An interval of 1 or less,
     * or a frequency of 0, turns that check off.
     */
    private fun checkPlaybackFrequency(adInfo: AdInfo): Boolean {
        try {
            adInfo.adInfoConfig?.let { config ->
                val freq = config.getPlaybackFrequency()
                if (freq > 0 && FileUtil.getPlaybackFrequency(appId) >= freq) {
                    abortPrepare(AdfurikunMovieError.MovieErrorType.PLAYBACK_FREQUENCY_FAILURE)
                    return false
                }
                val interval = config.getPlaybackFrequencyInterval()
                val current = FileUtil.getPlaybackFrequencyInterval(appId)
                if (interval > 1 && current > 0 && (current < interval || current % interval > 0)) {
                    FileUtil.savePlaybackFrequencyInterval(appId)
                    abortPrepare(AdfurikunMovieError.MovieErrorType.PLAYBACK_FREQUENCY_INTERVAL_FAILURE)
                    return false
                }
            }
        } catch (_: Exception) { }
        return true
    }

    @Synchronized
    private fun handleAdInfo(adInfo: AdInfo) {
        AdfurikunEventTracker.setResponseGetinfoTime(appId)
        // App init is sent once per instance, but each handled ad info gets a new load id and
        // ad-load event.
        if (!appInitSent) {
            appInitSent = true
            AdfurikunEventTracker.sendAppInit(null, getInfo)
        }
        getInfo?.let {
            it.createLoadId()
            AdfurikunEventTracker.sendAdLoad(null, it)
        }
        try {
            if (DeliveryWeightMode.WATERFALL == adInfo.getDeliveryWeightMode()) {
                val arr = adInfo.adInfoDetailArray
                val converted = Util.convertSameAdNetworkWeight(arr)
                // The list returned by convertSameAdNetworkWeight replaces the entries only when
                // it is not empty.
                if (converted.isNotEmpty()) {
                    adInfo.adInfoDetailArray.clear()
                    adInfo.adInfoDetailArray.addAll(converted)
                }
            } else if (DeliveryWeightMode.HYBRID == adInfo.getDeliveryWeightMode()) {
                adInfo.sortOnHybrid()
            }
        } catch (_: Exception) { }
        // Only built once per load, because load() sets adInfoDetails to null.
        if (adInfoDetails == null) {
            adInfoDetails = selectDetailsByWeight(adInfo)
        }
        loadNextWorker()
    }

    /**
     * In RANDOM mode the entries are redrawn into a new order, each weighted by the value for the
     * device's country code, or 0 when none is given. The list is refilled with as many draws as
     * it had entries, and draws that give no AdInfoDetail are dropped. Other modes keep the list
     * as it is.
     */
    private fun selectDetailsByWeight(adInfo: AdInfo): MutableList<AdInfoDetail> {
        if (DeliveryWeightMode.RANDOM == adInfo.getDeliveryWeightMode()) {
            try {
                val list = adInfo.adInfoDetailArray
                val size = list.size
                if (size > 0) {
                    val selector = RandomWeightSelector()
                    val countryCode = Util.countryCodeFromRegion
                    for (detail in list) {
                        val weightMap = detail.weight
                        val weight = if (weightMap?.containsKey(countryCode) == true) weightMap[countryCode] ?: 0 else 0
                        selector.add(detail.adNetworkKey, weight, detail)
                    }
                    list.clear()
                    repeat(size) {
                        val selected = selector.nextEntity()?.userdata as? AdInfoDetail
                        if (selected != null) list.add(selected)
                    }
                    return list
                }
            } catch (_: Exception) { }
        }
        return adInfo.adInfoDetailArray
    }

    private fun nextDetail(details: MutableList<AdInfoDetail>?): AdInfoDetail? =
        try {
            val index = ++detailIndex
            // Past the end, the get throws and the catch returns null, which ends the walk; a null
            // list also gives null.
            details?.get(index)
        } catch (_: Exception) { null }

    private fun isTimedOut(): Boolean {
        val end = timeoutTime
        // The deadline must have passed strictly; an unset deadline of 0 never expires.
        return end > 0 && end < System.currentTimeMillis()
    }

    // Resets the load state and reports NO_AD once the load timeout has passed.
    private fun cancelIfExpired(): Boolean {
        if (isTimedOut()) {
            loading = false; detailIndex = -1; adInfoDetails = null
            loadingWorker?.destroy(); loadingWorker = null
            // adNetworkErrors is cleared only after abortPrepare has captured it.
            abortPrepare(AdfurikunMovieError.MovieErrorType.NO_AD); adNetworkErrors = null; return true
        }
        return false
    }

    @Synchronized
    private fun loadNextWorker() {
        if (cancelIfExpired()) return
        val detail = nextDetail(adInfoDetails)
        // No entries left: the failure goes to onLoadFail, which either tries once more or reports
        // NO_AD, as traced there.
        if (detail == null) {
            loading = false; workerListener.onLoadFail(null)
            return
        }
        val name = detail.adNetworkKey
        LogUtil.debug_w("adfurikun", "作成対象: $name")
        val worker = AppOpenAdWorker.createWorker(name)
        // Entries with no worker or with bad params are skipped by recursing to the next one, each
        // step checking the deadline again.
        if (worker != null && worker.isCheckParams(detail.convertParamToBundle())) {
            // Set before the post so a success can promote this worker to preparedWorker.
            loadingWorker = worker
            AdfurikunSdk.getMainThreadHandler()?.post {
                try {
                    worker.init(detail, getInfo, appId, userAgent, 27, appLogoIcon)
                    // The listener is attached before preload() so that a result from preloading
                    // can reach it.
                    worker.workerListener = workerListener
                    worker.preload()
                    LogUtil.detail_i("adfurikun", "作成した: $name")
                } catch (e: Exception) {
                    // A worker that throws fails like a network that did not fill: the next one is tried.
                    workerListener.onLoadFail(AdNetworkError(name, null, e.message))
                }
            }
        } else {
            LogUtil.detail_i("adfurikun", "作成できない: $name")
            loadNextWorker()
        }
    }

    fun setAdfurikunAppOpenAdListener(listener: AdfurikunAppOpenAdListener?) {
        this.appOpenAdListener = listener
    }
}
