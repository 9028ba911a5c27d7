/*
 * Supplies the ad configuration (AdInfo) for one app id, either from a JSON file cached on disk or
 * from a network request run on a GetInfoUpdateTask thread. getAdInfo decides between the cache
 * and a background refresh. Both paths run the parsed info through the same families-policy filter
 * and debug weight override, then set the event level. The shared adInfo and updateTask fields are
 * guarded by this object's monitor. Results reach the listener from the task thread or from its
 * 15-second timeout thread, and destroy drops the listener and marks any live task cancelled so it
 * stops notifying.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Handler
import android.os.HandlerThread
import java.util.Date
import java.util.UUID
import org.json.JSONException
import org.json.JSONObject

/**
 * userAgent may be null and is stored as an empty string. An adType of -1 turns off the ad type
 * check in validateAdType.
 */
class GetInfo(
    val appId: String,
    userAgent: String?,
    val adType: Int,
    val sessionId: String
) {
    /**
     * With SERVER_SETTINGS, getAdInfo may serve the disk cache unless caching is disabled. With
     * SDK_SETTINGS, it does so only when the startup cache option is enabled.
     */
    enum class CacheExpirationSettings {
        SDK_SETTINGS,
        SERVER_SETTINGS,
    }

    /**
     * Callbacks run on background threads, not the main thread. updateSuccess comes from the task
     * thread, and updateFail comes from the task thread or the timeout handler thread.
     */
    interface GetInfoListener {
        fun updateSuccess(adInfo: AdInfo)
        fun updateFail(returnCode: Int, resultMessage: String?, exception: Exception?)
    }

    data class FailInfo(
        var failTime: Int,
        var code: Int,
        var message: String
    )

    private var listener: GetInfoListener? = null
    private var updateTask: GetInfoUpdateTask? = null
    /**
     * Filled from the disk cache by getAdInfo or from a saved network response by handleResponse;
     * both sources are already filtered and reweighted.
     */
    var adInfo: AdInfo? = null
    /**
     * Set to true when a fetched or cached banner kind fails validateAdType, either on the cache
     * path or after a network fetch.
     */
    var isGetInfoCanceled: Boolean = false
        private set
    var methodGetInfo: String = Constants.METHOD_GETINFO_NETWORK
    var mUserAgent: String = userAgent ?: ""


    var enableNetworkMonitoring = 0
    var isForceSendEvent = false
    /**
     * Holds "0" until createLoadId assigns a random UUID string.
     */
    var loadId: String = "0"
    /**
     * The setter never replaces the backing map; it empties and refills it. Assigning null
     * therefore leaves an empty map. Entries with empty keys are skipped, keys and values are cut
     * to the maximum lengths, and null values become "". As an example, if the key limit were 5,
     * "trackingA" and "trackingB" would both become "track", and the later value would overwrite
     * the earlier one.
     */
    var trackingIdInfo: Map<String, String>? = mutableMapOf()
        set(dictionary) {
            val cleanDic = field as MutableMap<String, String>?
            cleanDic!!.clear()
            if (dictionary != null) {
                val keyMaxLength = Constants.TRACKING_ID_MAX_KEY_LENGTH
                val valMaxLength = Constants.TRACKING_ID_MAX_VALUE_LENGTH
                for (entry in dictionary.entries) {
                    // The count check runs before each insert, so the map never grows past
                    // TRACKING_ID_MAX_KEY_NUM entries. Extra entries are dropped in the iteration
                    // order of the given map.
                    if (cleanDic.size >= Constants.TRACKING_ID_MAX_KEY_NUM) {
                        break
                    }
                    var key = entry.key
                    var value: String? = entry.value
                    if (key.isNotEmpty()) {
                        if (key.length > keyMaxLength) {
                            key = key.substring(0, keyMaxLength)
                        }
                        if (value != null && value.length > valMaxLength) {
                            value = value.substring(0, valMaxLength)
                        }
                        cleanDic[key] = value ?: ""
                    }
                }
            }
        }

    init {
        AdfurikunEventSender.sendApplicationLog("initialize_appid", appId)
    }

    fun setGetInfoListener(listener: GetInfoListener?) {
        this.listener = listener
    }

    /**
     * A debug override that applies only when the debug utility holds a network map for this
     * appId. The info is left unchanged if that map is empty or has no entry for the appId, if
     * there are no networks, or if debugForceStop is non-zero. Any exception returns the info as
     * it stands at that point.
     */
    private fun applyAdNetworkWeights(adInfo: AdInfo?): AdInfo? {
        try {
            if (adInfo != null) {
                val adfurikunDebugUtility = AdfurikunDebugUtility
                if (adfurikunDebugUtility.getAdNetworkInfoMap().isEmpty()) {
                    return adInfo
                }
                if (!adfurikunDebugUtility.getAdNetworkInfoMap().containsKey(adInfo.appId)) {
                    return adInfo
                }
                if (adInfo.adInfoDetailArray.isEmpty() || adInfo.debugForceStop != 0) {
                    return adInfo
                }
                val debugNetworks = adfurikunDebugUtility.getAdNetworkInfoMap()[adInfo.appId]
                if (debugNetworks == null) {
                    return adInfo
                }
                // Networks missing from the debug map are dropped, and each kept network's weight
                // becomes a single "ja" entry. For example, with debug map {"A": 5}, networks A
                // and B become just A with weight {"ja": 5}; a null debug weight becomes 0.
                val enableNetworks: ArrayList<AdInfoDetail> = ArrayList()
                val adInfoDetailArray = adInfo.adInfoDetailArray
                for (adInfoDetail in adInfoDetailArray) {
                    if (!debugNetworks.containsKey(adInfoDetail.adNetworkKey)) {
                        continue
                    }
                    val weight: MutableMap<String, Int> = HashMap()
                    val debugWeight: Int? = debugNetworks[adInfoDetail.adNetworkKey]
                    weight["ja"] = debugWeight ?: 0
                    adInfoDetail.weight = weight
                    enableNetworks.add(adInfoDetail)
                }
                // The list is replaced in place, so anyone holding this same AdInfo sees the
                // reduced list.
                adInfo.adInfoDetailArray.clear()
                adInfo.adInfoDetailArray.addAll(enableNetworks)
            }
            return adInfo
        } catch (e: Exception) {
            return adInfo
        }
    }

    /**
     * The interval is stored in seconds and falls back to 3600 when adInfo is null, which gives
     * 3,600,000 ms. Multiplying by 1000L keeps the math in Long, so 600 s becomes 600000 ms
     * without Int overflow.
     */
    private val nextLoadIntervalMs: Long
        get() {
            val nextLoadInterval = adInfo?.nextLoadInterval ?: 3600
            return nextLoadInterval * 1000L
        }

    private fun filterGoogleFamiliesPolicy(adInfo: AdInfo?): AdInfo? {
        try {
            // Only runs when the families policy option is exactly true. It keeps just the
            // networks whose key passes isFamiliesPolicyAdNetwork and edits the list in place.
            if (adInfo != null && AdfurikunMovieOptions.isGoogleFamiliesPolicy == true) {
                val enableNetworks: ArrayList<AdInfoDetail> = ArrayList()
                val adInfoDetailArray = adInfo.adInfoDetailArray
                for (adInfoDetail in adInfoDetailArray) {
                    if (isFamiliesPolicyAdNetwork(adInfoDetail.adNetworkKey)) {
                        enableNetworks.add(adInfoDetail)
                    }
                }
                // The list is replaced in place, the same way as in applyAdNetworkWeights.
                adInfo.adInfoDetailArray.clear()
                adInfo.adInfoDetailArray.addAll(enableNetworks)
            }
            return adInfo
        } catch (e: Exception) {
            return adInfo
        }
    }

    /**
     * A plain membership test against a fixed set of key strings; null or any unlisted key returns
     * false.
     */
    private fun isFamiliesPolicyAdNetwork(adNetworkKey: String?): Boolean {
        return when (adNetworkKey) {
            "6000", "6001", "6006", "6019", "6060", "9998", "9999",
            "6011", "6012", "6013", "6014", "6015",
            "6030", "6031", "6032", "6033", "6034", "6035", "6036", "6037", "6038",
            "6110", "6111", "6112", "6113", "6114", "6115", "6116", "6117", "6118", "6119",
            "6140", "6141", "6142", "6143", "6144", "6145", "6146", "6147", "6148", "6149",
            "6160", "6161", "6162", "6163", "6164",
            "6190", "6191", "6192", "6193", "6194", "6195", "6196", "6197", "6198", "6199",
            "6210", "6211", "6212", "6213" -> true

            else -> false
        }
    }

    /**
     * Each debug flag is reset before its severe error is sent, so one setting of a flag produces
     * at most one report. This runs after every saved network response.
     */
    private fun reportDebugSevereErrors() {
        val adfurikunDebugUtility = AdfurikunDebugUtility
        if (adfurikunDebugUtility.isForceSendEventSevere) {
            adfurikunDebugUtility.isForceSendEventSevere = false
            val msg = "force send event is on."
            AdfurikunEventTracker.sendSevereError(null, msg, this, null, null, null)
        }
        if (adfurikunDebugUtility.isAdNetworkInformationSevere) {
            adfurikunDebugUtility.isAdNetworkInformationSevere = false
            val msg = "adnetwork information is set."
            AdfurikunEventTracker.sendSevereError(null, msg, this, null, null, null)
        }
    }

    /**
     * The debug utility's force-send flag is copied, but a server debugForceStop of 1 overrides it
     * to false.
     */
    private fun updateForceSendEvent(adInfo: AdInfo?) {
        isForceSendEvent = AdfurikunDebugUtility.isForceSendEvent
        if (adInfo != null && adInfo.debugForceStop == 1) {
            isForceSendEvent = false
        }
    }

    /**
     * Gives each load a fresh random id and records the load start time for this appId.
     */
    fun createLoadId() {
        loadId = UUID.randomUUID().toString()
        AdfurikunEventTracker.setLoadTime(appId)
    }

    /**
     * The cancel only sets the task's cancelled flag and does not interrupt a running request.
     * With the flag set, a late result is not delivered, and the listener is also cleared.
     */
    fun destroy() {
        if (updateTask != null && updateTask!!.isAlive) {
            updateTask!!.cancelTask()
            updateTask = null
        }
        setGetInfoListener(null)
    }

    fun forceUpdate() {
        startUpdateTask(true)
    }

    /**
     * Returns usable info only from the cache path. It returns null whenever it starts a refresh
     * instead, and the caller then waits for the listener.
     */
    fun getAdInfo(cacheExpirationSettings: CacheExpirationSettings): AdInfo? {
        val disableAdNetworkInfoCache = AdfurikunMovieOptions.disableAdNetworkInfoCache
        // If caching is disabled, the network is used. SERVER_SETTINGS uses the cache.
        // SDK_SETTINGS uses the cache only when isEnableStartupCache is true.
        if (!disableAdNetworkInfoCache && (CacheExpirationSettings.SDK_SETTINGS != cacheExpirationSettings
                    || AdfurikunMovieOptions.isEnableStartupCache)
        ) {
            // The disk file is read at most once while adInfo stays non-null in memory.
            if (adInfo == null) {
                AdfurikunEventTracker.setRequestGetinfoTime(appId)
                adInfo = getAdInfoCache()
            }
            if (adInfo != null) {
                // The expiry is recomputed on every call from the stored update time. For example,
                // an update time of T and an interval of 3600 s give an expiry of T + 3,600,000
                // ms.
                adInfo?.expirationMs = FileUtil.getGetInfoUpdateTime(appId) + nextLoadIntervalMs
                if (adInfo!!.isOverExpiration) {
                    AdfurikunEventTracker.setRequestGetinfoTime(appId)
                    // Expired info is not returned; the refresh result arrives through the
                    // listener instead.
                    startUpdateTask(false)
                    return null
                } else {
                    // If the cached info has a different ad type, the flag is set and null is
                    // returned without starting a request.
                    if (!validateAdType(adInfo!!.bannerKind)) {
                        isGetInfoCanceled = true
                        return null
                    }
                    AdfurikunEventTracker.setResponseGetinfoTime(appId)
                    updateStartupCache()
                }
            } else {
                // There is no cache file or it cannot be parsed, so a fetch is started and the
                // null adInfo is returned below.
                AdfurikunEventTracker.setRequestGetinfoTime(appId)
                startUpdateTask(false)
            }
            return adInfo
        } else {
            AdfurikunEventTracker.setRequestGetinfoTime(appId)
            startUpdateTask(false)
            return null
        }
    }

    /**
     * Reads and parses the cache file, with the last argument true marking cached input. It then
     * applies the same filter, weight override and force-send rule as a network response, so
     * cached and fresh info look alike. It does not assign this.adInfo; callers do that.
     */
    fun getAdInfoCache(): AdInfo? {
        var adInfo: AdInfo?
        val file = FileUtil.getGetInfoFilePath(appId)
        val jsonString = FileUtil.loadStringFile(file)
        adInfo = AdInfo.convertAdInfo(appId, jsonString, true)
        adInfo = filterGoogleFamiliesPolicy(adInfo)
        adInfo = applyAdNetworkWeights(adInfo)
        updateForceSendEvent(adInfo)
        // Event level falls back to EVENT_LEVEL_ALL when there is no cached info.
        AdfurikunEventTracker.setCurrentEventLevel(adInfo?.eventLevel ?: Constants.EVENT_LEVEL_ALL)
        return adInfo
    }

    /**
     * Has the side effect of overwriting the given info's expirationMs before checking it.
     */
    fun isOverExpiration(adInfo: AdInfo): Boolean {
        adInfo.expirationMs = FileUtil.getGetInfoUpdateTime(appId) + nextLoadIntervalMs
        return adInfo.isOverExpiration
    }

    /**
     * Uses the same monitor as the task's updateTask clearing. A forced update starts a second
     * task even while one is alive, and the older one keeps running. Because the check uses
     * isAlive, a finished task left in updateTask does not block a new one.
     */
    @Synchronized
    private fun startUpdateTask(isDemandUpdate: Boolean) {
        // 更新中には重ねて更新をかけない
        if (!isDemandUpdate && updateTask != null && updateTask!!.isAlive) {
            return
        }
        AdfurikunSdk.fetchAdvertisingInfoAsync()
        val task = GetInfoUpdateTask()
        task.start()
        updateTask = task
    }

    @Synchronized
    private fun updateStartupCache() {
        // When this appId's option asks for a startup cache regardless of expiry, a separate
        // refresh is handed off with the current interval in ms.
        val isStartupCache = AdfurikunMovieOptions.isStartupCacheRegardlessOfExpiring(appId)
        if (isStartupCache) {
            AdfurikunGetInfoUpdate.update(appId, mUserAgent, nextLoadIntervalMs)
        }
    }

    // 初期化時の広告種別と取得した広告種別が異なる場合はエラーとする
    private fun validateAdType(newBannerKind: Int): Boolean {
        // A banner kind of BANNER_KIND_UNKNOWN is accepted. Kinds are compared by their type names
        // rather than their raw numbers. A mismatch is reported through validateAppIdError before
        // returning false.
        if (adType != -1) {
            return if (newBannerKind != Constants.BANNER_KIND_UNKNOWN) {
                if (AdfurikunSdk.getAdTypeName(newBannerKind) !=
                    AdfurikunSdk.getAdTypeName(adType)
                ) {
                    AdfurikunSdk.validateAppIdError(appId, adType, newBannerKind)
                    false
                } else true
            } else true
        }
        return true
    }

    /**
     * A single-use worker thread. run calls fetchInfo, which arms a timeout and makes up to two
     * requests. The result is stored in returnCode, resultMessage and exception, and is then
     * delivered once to the listener unless cancelled. The timeout runnable and fetchInfo both
     * check cancelled, and whichever finishes first calls finishTask, which sets it and so
     * silences the other.
     */
    inner class GetInfoUpdateTask : Thread() {
        private val threadName = "getinfo_timeout_thread_name"
        private var handler: Handler? = null
        private var timeoutRunnable: Runnable? = null
        private val timeoutMs = 15000L // タイムアウト時間(ms)

        private var exception: Exception? = null // 何らかのエラーが発生した場合

        private var returnCode = 0 // 受信したステータスコード
        private var resultMessage: String? = null // 成功/エラーメッセージ
        private var cancelled = false

        /**
         * The first request is made with the flag true. A 200 response is parsed, and a 400
         * response fails with no retry. Any other code triggers one retry with the flag false.
         * After the retry, codes other than 200, 400, timeout and -2 leave ret false with whatever
         * message was received.
         */
        private fun fetchInfo() {
            var ret = false
            try {
                startTimeout()
                AdfurikunEventSender.sendApplicationLog("request_getinfo", appId)

                val result = ApiAccessUtil.getInfo(appId, mUserAgent, true)
                returnCode = result.returnCode
                // Only non-blank server messages are stored, so the set*Message helpers later keep
                // them instead of writing their generic text.
                if (result.errorMessage.isNotBlank()) {
                    resultMessage = result.errorMessage
                }

                if (returnCode == HttpStatusCode.OK.value) {
                    ret = handleResponse(result)

                } else if (returnCode == HttpStatusCode.BAD_REQUEST.value) {
                    ret = setBadRequestMessage()

                } else {
                    // 接続先を変えて再取得する
                    val retryResult = ApiAccessUtil.getInfo(appId, mUserAgent, false)
                    returnCode = retryResult.returnCode
                    if (retryResult.errorMessage.isNotBlank()) {
                        resultMessage = retryResult.errorMessage
                    }

                    if (returnCode == HttpStatusCode.OK.value) {
                        ret = handleResponse(retryResult)

                    } else if (returnCode == HttpStatusCode.BAD_REQUEST.value) {
                        ret = setBadRequestMessage()

                    } else if (returnCode == HttpStatusCode.SC_REQUEST_TIMEOUT.value) {
                        ret = setTimeoutMessage()

                    } else if (returnCode == -2) {
                        ret = setExceptionMessage()
                    }
                }
                AdfurikunDebugLogEventManager.addDebugLogEvent(appId, "getinfo response code: $returnCode, message: $resultMessage")
                LogUtil.detail("adfurikun", "StatusCode:$returnCode, Message:$resultMessage")
            } catch (e: Exception) {
                exception = e
            }
            // The severe error is sent on any failure, including a caught exception, and is sent
            // even if the task was already cancelled.
            if (!ret) {
                val eventMessage = "getInfo statusCode: $returnCode, message: $resultMessage"
                AdfurikunEventTracker.sendSevereError(null, eventMessage, null, appId, null, null)
            }

            // キャンセル済みの場合は通知しない
            if (cancelled) {
                return
            }

            // A local copy is taken so the null check and the callback use the same object even if
            // another thread replaces adInfo.
            val currentAdInfo = adInfo
            if (ret && currentAdInfo != null) {
                if (validateAdType(currentAdInfo.bannerKind)) {
                    // finishTask runs before the callback, which marks the task cancelled and
                    // removes the timeout so a late updateFail cannot follow a success.
                    finishTask()
                    listener?.updateSuccess(currentAdInfo) // adInfoが取得できている場合のみ呼び出し
                    AdfurikunEventTracker.sendGetInfoFailInfo(this@GetInfo)
                } else {
                    // On a type mismatch, updateSuccess is not called.
                    isGetInfoCanceled = true
                }
            } else {
                finishTask()
                listener?.updateFail(returnCode, resultMessage, exception)
                AdfurikunEventTracker.setGetInfoFailInfo(returnCode, resultMessage, exception)
            }
        }

        /**
         * Returns true only for a non-empty JSON object whose "result" is "ok". For "error", the
         * "values" field is read as a string, parsed again as an object, and its "message" is
         * logged; the method then returns false. A parse failure is logged, reported as a severe
         * error, and returns false.
         */
        fun isValidFormat(getInfoString: String): Boolean {
            if (getInfoString.isNotEmpty()) {
                try {
                    val jsonObj = JSONObject(getInfoString)
                    if (jsonObj.has("result")) {
                        val statusStr = jsonObj.getString("result")
                        if ("ok" == statusStr) {
                            return true
                        } else if (("error" == statusStr)
                            && jsonObj.has("values")
                        ) {
                            val values = jsonObj.getString("values")
                            val valuesObj = JSONObject(values)
                            if (valuesObj.has("message")) {
                                val message = valuesObj.optString("message")
                                LogUtil.debug_severe(message)
                            }
                        }
                    }
                } catch (e: JSONException) {
                    LogUtil.debug_e("adfurikun", "JSONException")
                    LogUtil.debug_e("adfurikun", e)
                    AdfurikunEventTracker.sendSevereError(
                        null,
                        e.localizedMessage,
                        null,
                        appId,
                        null,
                        null
                    )
                }
            }
            return false
        }

        /**
         * The handler thread is created once per task. Any pending post is removed before
         * re-posting, so calling this again restarts the 15-second window instead of adding a
         * second timeout.
         */
        @Synchronized
        private fun startTimeout() {
            if (handler == null) {
                val handlerThread = HandlerThread(threadName)
                handlerThread.start()
                handler = Handler(handlerThread.looper)
            }
            if (timeoutRunnable == null) {
                // Runs on the handler thread. finishTask sets cancelled first, so fetchInfo later
                // returns without sending a second callback.
                timeoutRunnable = Runnable {
                    // 実行される条件
                    // ・タイムアウト時間内にcancelTimeout()を呼ばれずに送信待ち状態が続く(実行中/結果待ちを含む)
                    // ・正常/異常にかかわらず処理実行完了前
                    if (!cancelled) {
                        finishTask()
                        setTimeoutMessage()
                        listener?.updateFail(returnCode, resultMessage, exception)
                        val message = "timeout_fired"
                        AdfurikunEventSender.sendApplicationLog(message, appId)
                    }
                }
            }
            timeoutRunnable?.let {
                handler?.removeCallbacks(it)
                handler?.postDelayed(it, timeoutMs)
            }
        }

        /**
         * Removing the pending post and quitting the looper ends the timeout thread. Clearing both
         * references makes a later startTimeout build a new one.
         */
        private fun cancelTimeout() {
            timeoutRunnable?. let {
                handler?.removeCallbacks(it)
            }
            // The task's timeout thread ends with it.
            handler?.looper?.quitSafely()
            handler = null
            timeoutRunnable = null
        }

        /**
         * Only sets the flag; the running request is not interrupted.
         */
        internal fun cancelTask() {
            cancelled = true
        }

        /**
         * The order matters. The flag is set first so a racing callback path stops, then the
         * timeout is removed, then the slot is cleared.
         */
        private fun finishTask() {
            cancelTask()
            cancelTimeout()
            // Clearing updateTask lets the next startUpdateTask start a fresh task; a newer task
            // already started stays.
            synchronized(this@GetInfo) { if (updateTask === this) updateTask = null }
        }

        // 取得結果をファイルに保存し、失敗した場合は元の内容に戻す
        private fun saveResponse(message: String, currentTime: Long): Boolean {
            // The old time and contents are read before anything is written, so the catch block
            // can restore both. An exception thrown during that restore goes to fetchInfo's catch.
            val filePath = FileUtil.getGetInfoFilePath(appId)
            val lastUpdateTime = FileUtil.getGetInfoUpdateTime(appId)
            val lastMessage = FileUtil.loadStringFile(filePath)
            return try {
                FileUtil.saveGetInfoUpdateTime(appId, currentTime)
                FileUtil.deleteFile(filePath)
                FileUtil.saveStringFile(filePath, message)
                true
            } catch (e: Exception) {
                FileUtil.saveGetInfoUpdateTime(appId, lastUpdateTime)
                FileUtil.saveStringFile(filePath, lastMessage)
                false
            }
        }

        /**
         * Returns true only when the format is valid, parsing succeeds and the save succeeds;
         * otherwise adInfo stays as it was. For invalid input, a specific message is set first,
         * and setExceptionMessage keeps it because it is not blank.
         */
        private fun handleResponse(result: ApiAccessUtil.WebAPIResult): Boolean {
            var ret = false
            var isException = false
            if (isValidFormat(result.message)) {
                AdfurikunDebugLogEventManager.addDebugLogEvent(appId, "getinfo response. " + result.message)
                val adInfo: AdInfo? = AdInfo.convertAdInfo(appId, result.message, false)
                if (adInfo != null) {
                    // When the server asks for it, the cached data is cleared before the new
                    // response is saved.
                    if (adInfo.initializeCachedData == Constants.ENABLE_INITIALIZE_CACHED_DATA) {
                        FileUtil.clearCacheData();
                    }
                    val now = Date()
                    val currentTime = now.time
                    ret = saveResponse(result.message, currentTime)
                    if (ret) {
                        resultMessage = "getInfo is saved"
                        // The expiry uses the same currentTime written by saveResponse, so
                        // getAdInfo later computes the same value from the file time.
                        adInfo.expirationMs = currentTime + nextLoadIntervalMs
                        // The load mode is persisted per appId: a marker is saved for AUTO_LOAD
                        // and removed otherwise.
                        if (adInfo.loadMode == Constants.AUTO_LOAD) {
                            FileUtil.saveAdfAutoLoadModeCache(appId)
                        } else {
                            FileUtil.removeAdfAutoLoadModeCache(appId)
                        }
                        // start network monitoring
                        AdfurikunNetworkMonitoringUtil.start(AdfurikunSdk.getAppContext(),
                            adInfo.appId,
                            FileUtil.getAdfTrackingId(),
                            Constants.ADFURIKUN_VERSION,
                            adInfo.adInfoConfig.networkMonitoringEnable,
                            adInfo.adInfoConfig.networkMonitoringMinimumVersion ?: "",
                            adInfo.adInfoConfig.networkMonitoringSamplingRate)

                        val maxFileSize = adInfo.adInfoConfig.maxFileSize
                        // Only a positive size is stored; zero or negative values leave the
                        // previous setting.
                        if (maxFileSize > 0) {
                            FileUtil.saveEventMaxFileSize(maxFileSize)
                        }
                        methodGetInfo = Constants.METHOD_GETINFO_NETWORK
                        // The filter and debug weights run here too, matching getAdInfoCache.
                        this@GetInfo.adInfo = filterGoogleFamiliesPolicy(adInfo)
                        this@GetInfo.adInfo = applyAdNetworkWeights(this@GetInfo.adInfo)
                        updateForceSendEvent(this@GetInfo.adInfo)
                        AdfurikunSdk.setTestModeForceStop(
                            this@GetInfo.adInfo?.testModeForceStop ?: 0)
                        GlossomAdsEventTracker.sendDiscardedEvent(this@GetInfo)
                        reportDebugSevereErrors()
                        AdfurikunDebugLogEventManager.setDebugLogEventInfo(this@GetInfo)
                        AdfurikunEventTracker.setCurrentEventLevel(
                            this@GetInfo.adInfo?.eventLevel ?: Constants.EVENT_LEVEL_ALL
                        )
                    }
                } else {
                    isException = true
                    resultMessage = "getInfo failed because invalid format1"
                }
            } else {
                isException = true
                resultMessage = "getInfo failed because invalid format2"
            }
            if (isException) {
                ret = setExceptionMessage()
            }

            return ret
        }

        // BAD_REQUESTの場合のルーチン
        private fun setBadRequestMessage(): Boolean {
            // Keeps any server message and returns false, so callers can assign the result
            // straight to ret.
            if (resultMessage.isNullOrBlank()) {
                resultMessage = "getInfo failed because HttpStatus.SC_BAD_REQUEST(sc400)"
            }
            return false
        }

        // タイムアウトの場合のルーチン
        private fun setTimeoutMessage(): Boolean {
            // Also called by the timeout runnable; it keeps an earlier message if one is present.
            if (resultMessage.isNullOrBlank()) {
                resultMessage = "getInfo failed because HttpStatus.SC_REQUEST_TIMEOUT"
            }
            return false
        }

        // 例外の場合のルーチン
        private fun setExceptionMessage(): Boolean{
            // Covers the -2 return code as well as invalid response formats.
            if (resultMessage.isNullOrBlank()) {
                resultMessage = "getInfo failed because Exception Error"
            }
            return false
        }

        override fun run() {
            try {
                fetchInfo()
            } finally {
                // fetchInfoで例外が発生するとupdateTaskを更新しないため、finallyでnullにする
                synchronized(this@GetInfo) { if (updateTask === this) updateTask = null }
            }
        }
    }
}
