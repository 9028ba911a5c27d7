/*
 * Base for app-open ad workers: a factory resolves an ad network key to a concrete subclass by
 * reflection, init wires in configuration and then hands off to the subclass's initWorker, and the
 * subclass reports load, play, failure and close through the notify methods. Each notify method
 * sends its tracking event and then forwards to workerListener, with play and close callbacks
 * posted to the main thread. State shared across a cycle is the lookup id and load start time set
 * by preload, the impression lookup id copied at play start, and the closed flag that play resets.
 */
package jp.tjkapp.adfurikunsdk.moviereward

abstract class AppOpenAdWorker : AdNetworkWorkerCommon() {

    private var adData: AppOpenAdData? = null
    var workerListener: WorkerListener? = null

    interface WorkerListener {
        fun onLoadSuccess(adNetworkKey: String)
        fun onLoadFail(adNetworkError: AdNetworkError?)
        fun onStartPlaying(adData: AppOpenAdData)
        fun onFailedPlaying(adData: AppOpenAdData, adfurikunMovieError: AdfurikunMovieError?)
        fun onAdClose(adData: AppOpenAdData)
    }

    var mAppLogoIcon: Int? = null
    var adnwTimeout = Constants.DEFAULT_ADNW_TIMEOUT
    private var loadStartTime: Long = 0
    private var closed = false

    companion object {
        /**
         * Returns null when the key maps to no enabled SDK, when the class or its String
         * constructor is missing, on any other reflection exception, or when the created object is
         * not an AppOpenAdWorker.
         */
        fun createWorker(adNetworkKey: String): AppOpenAdWorker? {
            return try {
                val workerName = getWorkerClassName(adNetworkKey)
                if (workerName.isBlank()) {
                    LogUtil.debug_e("adfurikun", "createWorker $adNetworkKey: sdk not found.")
                    return null
                }
                LogUtil.debug("adfurikun", "AppOpenAdWorker_ workerName[$workerName]")
                val clazz = Class.forName(workerName)
                val constructor = clazz.getConstructor(String::class.java)
                constructor.newInstance(adNetworkKey) as? AppOpenAdWorker
            } catch (e: Exception) {
                LogUtil.debug_e("adfurikun", "createWorker failed. $adNetworkKey")
                null
            }
        }

        /**
         * Builds the subclass name from this class's package, e.g. key 6160 maps to AdMob and
         * gives package + ".AppOpenAdWorker_AdMob"; an unmapped key, or isEnable returning false
         * for the key and SDK class, gives an empty string.
         */
        private fun getWorkerClassName(adNetworkKey: String): String {
            val adnw = convertAdNetworkKeyToName(adNetworkKey)
            var sdkClass = ""
            var sdkName = ""
            when (adnw) {
                "AdMob" -> {
                    sdkName = "AdMob"
                    sdkClass = "com.google.android.gms.ads.admanager.AdManagerAdView"
                }
                "Mintegral" -> {
                    sdkName = "Mintegral"
                    sdkClass = "com.mbridge.msdk.MBridgeSDK"
                }
                "Pangle" -> {
                    sdkName = "Pangle"
                    sdkClass = "com.bytedance.sdk.openadsdk.api.init.PAGSdk"
                }
            }
            if (!isEnable(adNetworkKey, sdkClass) || sdkName.isBlank()) return ""
            val packageName = AppOpenAdWorker::class.java.`package`?.name
            return "${packageName}.AppOpenAdWorker_$sdkName"
        }

        /**
         * Keys outside the three listed groups give an empty string, which getWorkerClassName
         * turns into an empty class name.
         */
        fun convertAdNetworkKeyToName(adNetworkKey: String): String {
            return when (adNetworkKey) {
                "6017", "6090", "6091", "6092", "6093", "6094", "6095", "6096", "6097", "6098" -> "Pangle"
                "6120", "6121", "6122", "6123", "6124", "6125", "6126", "6127", "6128", "6129" -> "Mintegral"
                "6019", "6160", "6161", "6162", "6163", "6164" -> "AdMob"
                else -> ""
            }
        }

        private fun dispatchAdClose(worker: AppOpenAdWorker) {
            worker.workerListener?.onAdClose(worker.getAdData())
        }

        /**
         * Wraps the network's code and message in a one-element error list under
         * PLAYER_ITEM_PLAY_FAILURE.
         */
        private fun dispatchPlayFail(worker: AppOpenAdWorker, errorCode: Int, errorMessage: String?) {
            val errors = ArrayList<AdNetworkError>()
            errors.add(AdNetworkError(worker.getAdNetworkKey(), errorCode, errorMessage))
            val error = AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.PLAYER_ITEM_PLAY_FAILURE, errors)
            worker.workerListener?.onFailedPlaying(worker.getAdData(), error)
        }

        private fun dispatchPlayStart(worker: AppOpenAdWorker) {
            worker.workerListener?.onStartPlaying(worker.getAdData())
        }
    }

    /**
     * Nulling workerListener makes any dispatch already posted to the main thread a no-op after
     * destroy.
     */
    override fun destroy() {
        super.destroy()
        workerListener = null
        mGetInfo = null
        adData = null
    }

    override fun play() {
        super.play()
        AdfurikunDebugLogEventManager.addDebugLogEvent(getAppId(), "appopenad play init called. adNetworkKey: ${getAdNetworkKey()}")
        FileUtil.clearFullscreenAdStatusTime(getAppId())
        // Re-arms notifyAdClose so at most one close is reported per play.
        closed = false
    }

    override fun preload() {
        super.preload()
        AdfurikunDebugLogEventManager.addDebugLogEvent(getAppId(), "appopenad preload init called. adNetworkKey: ${getAdNetworkKey()}")
        startLookup()
        // worker固有処理をしていってください
    }

    override fun isPrepared(): Boolean {
        // worker固有処理をしていってください
        return true
    }

    fun init(
        adNetworkInfo: AdInfoDetail?,
        getInfo: GetInfo?,
        detailAdUnitId: String?,
        adnwVersion: String?,
        adnwPriority: Int,
        logo: Int?
    ) {
        // 直書き(ログを出力する)
        AdfurikunDebugLogEventManager.addDebugLogEvent(getAppId(), "appopenad worker init called. adNetworkKey: ${getAdNetworkKey()}")

        // initWorker runs last so the subclass sees the GetInfo, timeout, placement, version and
        // priority already set.
        initCommon(adNetworkInfo)
        mAdInfoDetail = adNetworkInfo

        mGetInfo = getInfo
        // Falls back to the default whenever any link in the config chain is null.
        adnwTimeout = getInfo?.adInfo?.adInfoConfig?.adnwTimeout ?: Constants.DEFAULT_ADNW_TIMEOUT
        setPlacementId(detailAdUnitId ?: "")
        setAdnwVersion(adnwVersion ?: "")
        setAdnwPriority(adnwPriority)

        adData = AppOpenAdData(
            detailAdUnitId,
            getAdNetworkKey(),
            getAdNetworkName()
        )
        mAppLogoIcon = logo

        initWorker()
    }

    /**
     * Once destroy has cleared adData, posted dispatches still get a record built from the current
     * app id, key and name.
     */
    private fun getAdData(): AppOpenAdData {
        return adData ?: AppOpenAdData(getAppId(), getAdNetworkKey(), getAdNetworkName())
    }

    private fun startLookup() {
        createLookupId()
        // Start time for the load-time figure reported by notifyLoadSuccess.
        loadStartTime = System.currentTimeMillis()
        AdfurikunEventTracker.sendAdLookup(adNetworkKey = getAdNetworkKey(), getInfo = mGetInfo)
    }

    open fun notifyLoadSuccess() {
        // Whole seconds by integer division, e.g. 2,900 ms gives 2.
        val loadTime = (System.currentTimeMillis() - loadStartTime) / 1000
        AdfurikunEventTracker.sendAdReady(adNetworkKey = getAdNetworkKey(), retryCount = 0, loadTime = loadTime, getInfo = mGetInfo)
        AdfurikunEventTracker.sendAdFill(getInfo = mGetInfo)
        workerListener?.onLoadSuccess(getAdNetworkKey())
    }

    open fun notifyLoadError(errorCode: Int?, errorMessage: String?) {
        workerListener?.onLoadFail(AdNetworkError(getAdNetworkKey(), errorCode, errorMessage))
    }

    open fun notifyPlaySuccess() {
        LogUtil.debug_i("adfurikun", "onStartPlaying: [コールバック]動画視聴開始(アドネットワーク:${mOriginalAdNetworkName}, アドネットワークキー:${getAdNetworkKey()})")
        // Pins the impression to this load's lookup id so the close event keeps it even if a later
        // preload makes a new one.
        mImpressionLookupId = mLookupId
        recordImpression()
        AdfurikunEventTracker.sendVideoImpression(adNetworkKey = getAdNetworkKey(), customParams = customParams, getInfo = mGetInfo)

        // If the main-thread handler is null the listener is never told; tracking and file
        // timestamps still run.
        AdfurikunSdk.getMainThreadHandler()?.post { dispatchPlayStart(this@AppOpenAdWorker) }

        FileUtil.setPlayStartTimeInfo(getAppId(), getAdNetworkKey())
    }

    open fun notifyPlayFail(errorCode: Int = 0, errorMessage: String? = ""){
        // Subclasses read this flag to skip their normal playback cleanup when the ad later
        // closes.
        mIsFailedPlaying = true
        val eventErrorInfo = EventErrorInfo("play_error", errorCode, errorMessage)
        AdfurikunEventTracker.sendVideoError(adNetworkKey = getAdNetworkKey(), eventErrorInfo = eventErrorInfo, getInfo = mGetInfo, lookupId = mLookupId)

        AdfurikunSdk.getMainThreadHandler()?.post { dispatchPlayFail(this@AppOpenAdWorker, errorCode, errorMessage) }

        FileUtil.setPlayFailTimeInfo(getAppId(), getAdNetworkKey())
    }

    open fun notifyAdClose() {
        // Guards against repeated close callbacks from the network; only the first after each play
        // sends the event and dispatch.
        if (!closed) {
            closed = true
            LogUtil.debug_i("adfurikun", "onAdClose: [コールバック]広告を閉じた(アドネットワーク:${mOriginalAdNetworkName}, アドネットワークキー:${getAdNetworkKey()})")
            AdfurikunEventTracker.sendVideoClose(adNetworkKey = getAdNetworkKey(), customParams = customParams, getInfo = mGetInfo, lookupId = mImpressionLookupId)

            AdfurikunSdk.getMainThreadHandler()?.post { dispatchAdClose(this@AppOpenAdWorker) }

            FileUtil.setCloseTimeInfo(getAppId(), getAdNetworkKey())
        }
    }
}
