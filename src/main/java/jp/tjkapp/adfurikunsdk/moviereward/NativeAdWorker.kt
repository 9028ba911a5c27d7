package jp.tjkapp.adfurikunsdk.moviereward

import android.view.View
import android.view.ViewGroup

/**
 * Base of the native and banner workers. The app makes one with the worker's (adNetworkKey)
 * constructor, calls init with a settings detail, sets workerListener, then preload and play.
 */
abstract class NativeAdWorker : AdNetworkWorkerCommon() {

    interface WorkerListener {
        fun onLoadSuccess(adInfo: AdfurikunNativeAdInfo)
        fun onLoadFail(adNetworkError: AdNetworkError)
        fun onClick(adNetworkKey: String)
        fun onMovieStart(adNetworkKey: String)
        fun onMovieFinish(adNetworkKey: String, isSuccess: Boolean)
        fun onMovieFailed(adNetworkKey: String, error: AdfurikunMovieError)
    }

    var workerListener: WorkerListener? = null
    // True from play() until the next preload or destroy.
    var isPlay = false
    private var mIsMovieFinished = false
    private var loadStartTime: Long = 0
    private var viewableChecker: Runnable? = null

    fun init(adNetworkInfo: AdInfoDetail?, getInfo: GetInfo?) {
        mGetInfo = getInfo
        // A null getInfo leaves the placement id empty.
        setPlacementId(getInfo?.appId ?: "")
        // mGetInfo and the placement id are set before initCommon and initWorker run.
        initCommon(adNetworkInfo)
        initWorker()
    }

    abstract fun getNativeAdView(): View?

    open fun setup(width: Int, height: Int) {
        changeAdSize(width, height)
    }

    open fun changeAdSize(width: Int, height: Int) {
        // Does nothing until the worker has a view.
        val view = getNativeAdView() ?: return
        // The parent's own layout params are kept (only resized) once the view is in a layout.
        view.layoutParams = view.layoutParams?.apply { this.width = width; this.height = height }
            ?: ViewGroup.LayoutParams(width, height)
    }

    // A worker whose ad the app draws itself returns true: play() then starts no viewability check.
    open fun isUseCustomPlayer(): Boolean {
        return false
    }

    override fun preload() {
        super.preload()
        // A new ad: its movie may start and finish once more.
        isPlay = false
        mIsPlaying = false
        mIsMovieFinished = false
        // An earlier check's runnable sees this as a replacement and stops at its next run.
        viewableChecker = null
        // Each preload gets a new lookup id and load timer, so load time is measured from the
        // latest preload.
        createLookupId()
        loadStartTime = System.currentTimeMillis()
        AdfurikunEventTracker.sendAdLookup(adNetworkKey = getAdNetworkKey(), getInfo = mGetInfo)
    }

    override fun play() {
        super.play()
        if (getNativeAdView() != null) {
            if (!isUseCustomPlayer()) {
                // Set before the check starts, because the check stops whenever isPlay is false.
                isPlay = true
                createViewableChecker()
            }
        } else {
            // With no view nothing can be shown, so play fails at once.
            notifyMovieFailed(AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.PLAYER_ITEM_PLAY_FAILURE))
        }
    }

    override fun destroy() {
        super.destroy()
        isPlay = false
        viewableChecker = null
        // Dropped last, so no listener call reaches the app after destroy.
        workerListener = null
    }

    /**
     * Looks at the ad's view every DEFAULT_VIMP_TIMER_INTERVAL on the main thread; the first time it
     * is attached and shown, the impression is recorded and sent, and the check ends. A later call,
     * a preload or destroy ends an earlier check.
     */
    fun createViewableChecker() {
        // Without a main-thread handler no check runs and no impression is sent.
        val handler = AdfurikunSdk.getMainThreadHandler() ?: return
        val checker = object : Runnable {
            override fun run() {
                // Identity check: only the newest checker keeps running, and a replaced one stops
                // here.
                if (!isPlay || viewableChecker !== this) return
                val view = getNativeAdView()
                // isShown requires the view and all its parents to be visible. No on-screen area
                // is measured.
                if (view != null && view.isAttachedToWindow && view.isShown) {
                    // Cleared before notifying, so one check sends at most one impression.
                    viewableChecker = null
                    notifyImpression()
                } else {
                    handler.postDelayed(this, Constants.DEFAULT_VIMP_TIMER_INTERVAL)
                }
            }
        }
        viewableChecker = checker
        handler.post(checker)
    }

    private fun notifyImpression() {
        LogUtil.debug("adfurikun", "${logPrefix()}: impression")
        // The impression is tied to the lookup id of the current load.
        mImpressionLookupId = mLookupId
        recordImpression()
        AdfurikunEventTracker.sendVideoImpression(adNetworkKey = getAdNetworkKey(), customParams = customParams, getInfo = mGetInfo)
    }

    fun notifyLoadSuccess(info: AdfurikunNativeAdInfo) {
        // Cleared before the events and the listener, so the listener already sees the load as
        // over.
        mIsLoading = false
        // Whole seconds, truncated, as for app-open ads.
        val loadTime = (System.currentTimeMillis() - loadStartTime) / 1000
        // For example, a load of 2,999 ms reports 2.
        AdfurikunEventTracker.sendAdReady(adNetworkKey = getAdNetworkKey(), retryCount = retryCount, loadTime = loadTime, getInfo = mGetInfo)
        AdfurikunEventTracker.sendAdFill(getInfo = mGetInfo)
        workerListener?.onLoadSuccess(info)
    }

    // Only the listener: the failure event is sendLoadFail's.
    fun notifyLoadFail(error: AdNetworkError) {
        mIsLoading = false
        workerListener?.onLoadFail(error)
    }

    fun notifyClick() {
        LogUtil.debug_i("adfurikun", "onClick: ${logPrefix()}")
        workerListener?.onClick(getAdNetworkKey())
    }

    fun notifyMovieStart() {
        LogUtil.debug_i("adfurikun", "onMovieStart: ${logPrefix()}")
        workerListener?.onMovieStart(getAdNetworkKey())
    }

    fun notifyMovieFinish(isSuccess: Boolean) {
        LogUtil.debug_i("adfurikun", "onMovieFinish: ${logPrefix()} isSuccess: $isSuccess")
        workerListener?.onMovieFinish(getAdNetworkKey(), isSuccess)
    }

    fun notifyMovieFailed(error: AdfurikunMovieError) {
        LogUtil.debug_i("adfurikun", "onMovieFailed: ${logPrefix()} ${error.getErrorMessage()}")
        // Sent as a play_error event with the current lookup id before the listener hears of it.
        val eventErrorInfo = EventErrorInfo("play_error", error.getErrorCode(), error.getErrorMessage())
        AdfurikunEventTracker.sendVideoError(adNetworkKey = getAdNetworkKey(), eventErrorInfo = eventErrorInfo, getInfo = mGetInfo, lookupId = mLookupId)
        workerListener?.onMovieFailed(getAdNetworkKey(), error)
    }

    fun isMovieFinished(): Boolean {
        return mIsMovieFinished
    }

    fun setMovieFinished(b: Boolean) {
        mIsMovieFinished = b
    }
}
