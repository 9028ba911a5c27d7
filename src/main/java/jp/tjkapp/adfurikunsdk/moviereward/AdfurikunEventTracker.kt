/*
 * Every public send method funnels into the private send, which fills in the app id (the explicit
 * one or the GetInfo's), session and load ids, and the times recorded for that app id before
 * handing the object to GlossomAdsEventTracker.send. Two pieces of shared state sit in thread-safe
 * collections: the times map, filled by the set…Time methods, and the list of getinfo failures.
 * Failures are queued by setGetInfoFailInfo and sent as one batch by sendGetInfoFailInfo. Only the
 * four names listed in timeNames are ever written into an event's "times".
 */
package jp.tjkapp.adfurikunsdk.moviereward

import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject
import jp.tjkapp.adfurikunsdk.moviereward.AdInfoEvent.EventType

/**
 * The events of an ad's life. Each becomes one JSON object (app id, event, ad network key, lookup
 * id, custom params, error, times, session id, load id) that GlossomAdsEventTracker posts to the
 * URL the settings give for its type.
 */
object AdfurikunEventTracker {
    private val timeNames = listOf("init", "load", "request_getinfo", "response_getinfo")
    /**
     * Keyed like "app1:load"; setting the same name again overwrites the earlier value.
     */
    private val times = ConcurrentHashMap<String, Long>() // "<app id>:<time name>" -> ms
    /**
     * Filled by setGetInfoFailInfo and emptied only by sendGetInfoFailInfo.
     */
    private val failInfos = Collections.synchronizedList(ArrayList<GetInfo.FailInfo>())

    // The settings' event level: 1 sends every event, 2 medium and up, 3 only the low-volume ones.
    internal var currentEventLevel = Constants.EVENT_LEVEL_ALL
        /**
         * Only setCurrentEventLevel changes it.
         */
        private set

    fun setCurrentEventLevel(level: Int) {
        currentEventLevel = level
    }

    private fun setTime(appId: String?, name: String) {
        // A null app id records nothing, so events without an app id carry an empty times object.
        if (appId != null) times["$appId:$name"] = System.currentTimeMillis()
    }

    fun setInitTime(appId: String?) = setTime(appId, "init")
    fun setLoadTime(appId: String?) = setTime(appId, "load")
    fun setRequestGetinfoTime(appId: String?) = setTime(appId, "request_getinfo")
    fun setResponseGetinfoTime(appId: String?) = setTime(appId, "response_getinfo")

    // Builds one event from what the caller gives and hands it to the event layer.
    private fun send(
        type: EventType,
        getInfo: GetInfo?,
        appId: String? = getInfo?.appId,
        adNetworkKey: String? = null,
        lookupId: String? = null,
        customParams: Map<String, Any>? = null,
        error: JSONObject? = null,
        message: String? = null,
        extra: Map<String, Any>? = null
    ) {
        // Any exception raised while building or handing over the event is logged and the event is
        // dropped; callers never see it.
        try {
            // The default argument does not cover an explicit null, so this falls back again;
            // sendSevereError with appId = null still takes the GetInfo's app id.
            val id = appId ?: getInfo?.appId
            // putOpt leaves out null values, so absent fields are missing rather than null.
            // tracking_id is added only for a non-empty map. times holds only the names that were
            // set for this id: with init and load set for "app1", it becomes {"init":…, "load":…}.
            val event = JSONObject()
                .put("event", type.key)
                .putOpt("app_id", id)
                .put("time", System.currentTimeMillis())
                .putOpt("adnetwork_key", adNetworkKey)
                .putOpt("lookup_id", lookupId)
                .putOpt("custom_params", customParams?.let { JSONObject(it) })
                .putOpt("error", error)
                .putOpt("message", message)
                .putOpt("session_id", getInfo?.sessionId)
                .putOpt("load_id", getInfo?.loadId)
                .putOpt("tracking_id", getInfo?.trackingIdInfo?.takeIf { it.isNotEmpty() }?.let { JSONObject(it) })
                .put("times", JSONObject().apply { timeNames.forEach { n -> times["$id:$n"]?.let { put(n, it) } } })
            // Extra entries are written last, so they overwrite any field of the same name.
            extra?.forEach { (key, value) -> event.put(key, value) }
            // The force flag is true only when getInfo is present and its isForceSendEvent is
            // true.
            GlossomAdsEventTracker.send(event, getInfo, getInfo?.isForceSendEvent == true)
        } catch (e: Exception) {
            LogUtil.debug_e("adfurikun", e)
        }
    }

    // An "information" event: application logs, getinfo failures.
    internal fun sendInformation(informationType: String, appId: String?, message: String?, getInfo: GetInfo? = null, error: JSONObject? = null) =
        send(EventType.INFORMATION, getInfo, appId, message = message, error = error, extra = mapOf("information_type" to informationType))

    /**
     * A null type, code or message is left out of the error object.
     */
    private fun errorJson(type: String?, code: Int?, message: String?): JSONObject =
        JSONObject().putOpt("type", type).putOpt("code", code).putOpt("message", message)

    fun sendAppInit(adNetworkKey: String?, getInfo: GetInfo?) = send(EventType.APP_INIT, getInfo, adNetworkKey = adNetworkKey)

    fun sendAdLoad(adNetworkKey: String?, getInfo: GetInfo?) = send(EventType.AD_LOAD, getInfo, adNetworkKey = adNetworkKey)

    fun sendAdLookup(adNetworkKey: String?, getInfo: GetInfo?) = send(EventType.AD_LOOKUP, getInfo, adNetworkKey = adNetworkKey)

    /**
     * AdNetworkWorker.notifyPrepareSuccess passes load_time as whole seconds.
     */
    fun sendAdReady(adNetworkKey: String?, retryCount: Int, loadTime: Long, getInfo: GetInfo?) =
        send(EventType.AD_READY, getInfo, adNetworkKey = adNetworkKey, extra = mapOf("retry_count" to retryCount, "load_time" to loadTime))

    /**
     * AdNetworkWorker calls this without a key, so its fill events carry no adnetwork_key.
     */
    fun sendAdFill(adNetworkKey: String? = null, getInfo: GetInfo?) = send(EventType.AD_FILL, getInfo, adNetworkKey = adNetworkKey)

    fun sendVideoImpression(adNetworkKey: String?, customParams: Map<String, Any>?, getInfo: GetInfo?) =
        send(EventType.IMPRESSION, getInfo, adNetworkKey = adNetworkKey, customParams = customParams)

    /**
     * The caller supplies the lookup id; AdNetworkWorker passes the id it copied at impression
     * time.
     */
    fun sendVideoClose(adNetworkKey: String?, customParams: Map<String, Any>?, getInfo: GetInfo?, lookupId: String?) =
        send(EventType.CLOSE, getInfo, adNetworkKey = adNetworkKey, lookupId = lookupId, customParams = customParams)

    /**
     * The error object is built only when eventErrorInfo is non-null.
     */
    fun sendVideoError(adNetworkKey: String?, eventErrorInfo: EventErrorInfo?, getInfo: GetInfo?, lookupId: String?) =
        send(EventType.ERROR, getInfo, adNetworkKey = adNetworkKey, lookupId = lookupId,
            error = eventErrorInfo?.let { errorJson(it.type, it.errorCode, it.errorMessage) })

    /**
     * The positional arguments line up with send's parameters in order: getInfo, appId,
     * adNetworkKey, lookupId, customParams.
     */
    fun sendSevereError(
        adNetworkKey: String? = null,
        message: String?,
        getInfo: GetInfo? = null,
        appId: String? = null,
        lookupId: String? = null,
        customParams: Map<String, Any>? = null
    ) = send(EventType.SEVERE, getInfo, appId, adNetworkKey, lookupId, customParams, message = message)

    /**
     * A debug event always needs a GetInfo, so it always has session fields to draw on.
     */
    fun sendDebugLog(getInfo: GetInfo, message: String) = send(EventType.DEBUG, getInfo, message = message)

    // Kept until the next successful getinfo, which sends them with sendGetInfoFailInfo.
    fun setGetInfoFailInfo(returnCode: Int, message: String?, exception: Exception?) {
        // The message falls back to the exception's message, then to an empty string; the fail
        // time comes from Util.getUNIXTime().
        failInfos.add(GetInfo.FailInfo(Util.getUNIXTime(), returnCode, message ?: exception?.message ?: ""))
    }

    fun sendGetInfoFailInfo(getInfo: GetInfo) {
        // Copying and clearing happen under the list's own lock, so a failure added at the same
        // moment goes into this batch or the next one and is never lost.
        val infos = synchronized(failInfos) { failInfos.toList().also { failInfos.clear() } }
        infos.forEach {
            // Each queued failure becomes one information event whose error holds type, code,
            // message and fail_time; an empty queue sends nothing.
            sendInformation(Constants.INFORMATION_TYPE_GET_INFO_FAIL, getInfo.appId, null, getInfo,
                errorJson(Constants.INFORMATION_TYPE_GET_INFO_FAIL, it.code, it.message).put("fail_time", it.failTime))
        }
    }

    // False for a blank or malformed app id, which is reported as a severe error.
    fun validateAppIdAndSendIfSevere(appId: String?): Boolean {
        // Valid only when the id is non-blank and Util.isValidText accepts it against letters,
        // digits, underscore and hyphen.
        if (!appId.isNullOrBlank() && Util.isValidText(appId, "[0-9a-zA-Z_-]+")) return true
        LogUtil.debug_severe("invalid app id: $appId")
        // No GetInfo is given, so this severe event has no session or load id.
        sendSevereError(message = "invalid app id: $appId", appId = appId)
        return false
    }
}
