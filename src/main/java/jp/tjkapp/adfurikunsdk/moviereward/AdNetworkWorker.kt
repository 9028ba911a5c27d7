package jp.tjkapp.adfurikunsdk.moviereward

/**
 * Base of the rewarded/interstitial workers. AdfurikunMovieReward sets the listener; the events
 * go out as AppOpenAdWorker sends them.
 */
abstract class AdNetworkWorker : AdNetworkWorkerCommon() {

    interface WorkerListener {
        fun onPrepareSuccess(worker: AdNetworkWorker)
        fun onLoadFail(worker: AdNetworkWorker, adNetworkError: AdNetworkError)
        fun onStartPlaying(worker: AdNetworkWorker)
        fun onFinishPlaying(worker: AdNetworkWorker)
        fun onAdClose(worker: AdNetworkWorker)
        fun onFailedPlaying(worker: AdNetworkWorker, adfurikunMovieError: AdfurikunMovieError)
    }

    /**
     * Cleared in destroy; post reads it when the task runs, so a callback posted before destroy is
     * dropped.
     */
    var workerListener: WorkerListener? = null
    var isInterstitial = false
    private var loadStartTime: Long = 0
    /**
     * Guards against repeated reward and close reports; play resets both.
     */
    private var finished = false
    private var closed = false

    companion object {
        /**
         * Built by reflection, as AppOpenAdWorker.createWorker does: null when the key maps to no
         * network or the network's SDK class is absent.
         */
        fun createWorker(adNetworkKey: String): AdNetworkWorker? {
            // "" for an unmapped key, which the check below turns into null.
            val (name, sdkClass) = when (Constants.convertAdNetworkName(adNetworkKey)) {
                Constants.INMOBI_NAME -> Constants.INMOBI_NAME to Constants.INMOBI_LIBRARY
                "ironSource" -> Constants.IRONSOURCE_NAME to Constants.IRONSOURCE_LIBRARY
                "maio" -> Constants.MAIO_NAME to Constants.MAIO_LIBRARY
                Constants.MINTEGRAL_NAME -> Constants.MINTEGRAL_NAME to Constants.MINTEGRAL_REWARD_LIBRARY
                Constants.VUNGLE_NAME -> Constants.VUNGLE_NAME to Constants.VUNGLE_LIBRARY
                else -> "" to ""
            }
            // The network's SDK class must be present as well as a mapping for the key.
            if (name.isBlank() || !isEnable(adNetworkKey, sdkClass)) {
                LogUtil.debug_e("adfurikun", "createWorker $adNetworkKey: sdk not found.")
                return null
            }
            return try {
                // For a name X this is this package plus ".AdNetworkWorker_X".
                val workerName = "${AdNetworkWorker::class.java.`package`?.name}.AdNetworkWorker_$name"
                // Needs a public constructor taking the key as one String; a class that is not an
                // AdNetworkWorker gives null through as?.
                Class.forName(workerName).getConstructor(String::class.java).newInstance(adNetworkKey) as? AdNetworkWorker
            } catch (e: Exception) {
                LogUtil.debug_e("adfurikun", "createWorker failed. $adNetworkKey")
                null
            }
        }
    }

    /**
     * initCommon runs first and initWorker last, so the network's own setup sees the detail,
     * getInfo and placement id.
     */
    fun init(detail: AdInfoDetail?, getInfo: GetInfo?, appId: String?) {
        initCommon(detail)
        mGetInfo = getInfo
        // A null getInfo means not interstitial.
        isInterstitial = getInfo?.adType == Constants.MOVIE_INTER_TYPE
        setPlacementId(appId ?: "")
        initWorker()
    }

    override fun preload() {
        super.preload()
        // A new lookup id for every load; the error events of this load carry it.
        createLookupId()
        // Start point of the load_time sent in notifyPrepareSuccess.
        loadStartTime = System.currentTimeMillis()
        AdfurikunEventTracker.sendAdLookup(adNetworkKey = getAdNetworkKey(), getInfo = mGetInfo)
    }

    override fun play() {
        super.play()
        FileUtil.clearFullscreenAdStatusTime(getAppId())
        // Reset on every play so the reward and the close reach the listener once per showing.
        finished = false
        closed = false
        mIsFailedPlaying = false
    }

    override fun destroy() {
        super.destroy()
        workerListener = null
    }

    fun notifyPrepareSuccess() {
        mIsLoading = false
        // Whole seconds, truncated.
        val loadTime = (System.currentTimeMillis() - loadStartTime) / 1000
        AdfurikunEventTracker.sendAdReady(adNetworkKey = getAdNetworkKey(), retryCount = retryCount, loadTime = loadTime, getInfo = mGetInfo)
        AdfurikunEventTracker.sendAdFill(getInfo = mGetInfo)
        // The events go out at once; the listener hears later, on the main thread.
        post { it.onPrepareSuccess(this) }
    }

    fun notifyLoadError(error: AdNetworkError) {
        mIsLoading = false
        // No event is sent here, only the listener callback.
        post { it.onLoadFail(this, error) }
    }

    fun notifyStartPlaying() {
        LogUtil.debug_i("adfurikun", "onStartPlaying: [コールバック]動画視聴開始(アドネットワーク:${mOriginalAdNetworkName}, アドネットワークキー:${getAdNetworkKey()})")
        // The close event is sent with this id, so it is copied before a later preload replaces it.
        mImpressionLookupId = mLookupId
        recordImpression()
        AdfurikunEventTracker.sendVideoImpression(adNetworkKey = getAdNetworkKey(), customParams = customParams, getInfo = mGetInfo)
        post { it.onStartPlaying(this) }
        // Runs after the post, so it comes before the listener is called.
        FileUtil.setPlayStartTimeInfo(getAppId(), getAdNetworkKey())
    }

    // The reward: the ad was watched to the end.
    fun notifyFinishPlaying() {
        if (finished) return
        finished = true
        post { it.onFinishPlaying(this) }
    }

    fun notifyAdClose() {
        // Networks may report closing more than once; only the first call counts.
        if (closed) return
        closed = true
        AdfurikunEventTracker.sendVideoClose(adNetworkKey = getAdNetworkKey(), customParams = customParams, getInfo = mGetInfo, lookupId = mImpressionLookupId)
        post { it.onAdClose(this) }
        FileUtil.setCloseTimeInfo(getAppId(), getAdNetworkKey())
    }

    fun notifyFailedPlaying(errorCode: Int = 0, errorMessage: String = "") {
        mIsFailedPlaying = true
        mIsPlaying = false
        val eventErrorInfo = EventErrorInfo(Constants.ERROR_TYPE_PLAY_ERROR, errorCode, errorMessage)
        // Sent with the current load's lookup id, not the impression's.
        AdfurikunEventTracker.sendVideoError(adNetworkKey = getAdNetworkKey(), eventErrorInfo = eventErrorInfo, getInfo = mGetInfo, lookupId = mLookupId)
        val error = AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.PLAYER_ITEM_PLAY_FAILURE,
            listOf(AdNetworkError(getAdNetworkKey(), errorCode, errorMessage)))
        post { it.onFailedPlaying(this, error) }
        FileUtil.setPlayFailTimeInfo(getAppId(), getAdNetworkKey())
    }

    // Listener callbacks go to the main thread, after the network's own callback has returned.
    private fun post(call: (WorkerListener) -> Unit) {
        // No handler means no callback; the listener is read when the task runs, not when it is
        // posted.
        AdfurikunSdk.getMainThreadHandler()?.post { workerListener?.let(call) }
    }
}
