package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Handler
import android.os.HandlerThread
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

/**
 * The event layer: posts event JSON on its own thread to the URL the app id's settings give for
 * the event's type, and keeps what cannot be sent in a file queue until sendDiscardedEvent.
 */
object GlossomAdsEventTracker {
    private const val QUEUE_NAME = "adfurikun_event_queue"

    // The background thread of the event layer; GlossomAdsLoader also runs its forced timeouts here.
    val eventHandler: Handler? by lazy {
        // Started once, on first use of eventHandler, and never quit; every post of the event
        // layer runs in order on this one thread.
        val thread = HandlerThread("glossom_ads_event_tracker")
        thread.start()
        Handler(thread.looper)
    }

    // The latest settings of each app id, for events that come without a GetInfo.
    private val adInfos = ConcurrentHashMap<String, AdInfo>()

    private fun queue() = GlossomAdsFileBasedQueue.getInstance(QUEUE_NAME, AdfurikunSdk.getAppContext(), eventHandler)

    // Keeps an event for later; past DEFAULT_EVENT_QUEUING_EVENT_COUNT the oldest ones go.
    private fun keep(event: JSONObject) {
        val queue = queue() ?: return
        queue.offer(event)
        // Trims from the head after adding, so the queue never holds more than the limit.
        while (queue.size > Constants.DEFAULT_EVENT_QUEUING_EVENT_COUNT) queue.poll()
    }

    /**
     * Sends when the event's type is on and its level is within the current event level (force
     * skips both checks); an event whose app id has no settings yet waits in the queue.
     */
    internal fun send(event: JSONObject, getInfo: GetInfo?, force: Boolean = false) {
        // Recorded on the caller's thread before the post, so this event and any posted later find
        // the settings.
        getInfo?.adInfo?.let { adInfos[getInfo.appId] = it }
        // The queue is made before the post, so a queue read back from its file is loaded first.
        queue()
        eventHandler?.post {
            // An event of unknown type is dropped, not kept.
            val type = AdInfoEvent.EventType.of(event.optString("event")) ?: return@post
            // A severe error of an unknown app id goes where any app's severe errors go.
            val adInfo = adInfos[event.optString("app_id")]
                ?: adInfos.values.firstOrNull()?.takeIf { type == AdInfoEvent.EventType.SEVERE }
            if (adInfo == null) {
                keep(event)
                return@post
            }
            val setting = adInfo.adInfoEventMap[type.key]
            // With no setting or no URL for the type, the event is dropped, not kept.
            if (setting == null || setting.url.isBlank()) return@post
            if (!force && (setting.isValid != 1 || type.level < AdfurikunEventTracker.currentEventLevel)) return@post
            val listener = object : GlossomAdsLoader.OnLoaderFinishListener {
                override fun finishLoad(response: GlossomAdsResponse) {
                    // Only a 200 counts as sent. Any other answer keeps the event, on the event
                    // thread like every other queue access.
                    if (response.responseCode != HttpStatusCode.OK.value) eventHandler?.post { keep(event) }
                }
            }
            val loader = GlossomAdsDataLoader(listener, setting.url, GlossomAdsLoader.HttpMethod.POST, event.toString(),
                bodyCompression = GlossomAdsLoader.EVENT_BODY_GZIP)
            if (!loader.load()) keep(event)
        }
    }

    // Sends again what was kept, now that these settings are known.
    fun sendDiscardedEvent(getInfo: GetInfo) {
        getInfo.adInfo?.let { adInfos[getInfo.appId] = it }
        // Made before the post, so a queue read back from its file is loaded first.
        val queue = queue() ?: return
        eventHandler?.post {
            // The whole queue is drained first, so an event kept again during these sends waits
            // for the next call.
            val events = generateSequence { queue.poll() }.toList()
            LogUtil.detail("adfurikun", "sendDiscardedEvent: ${events.size} events")
            events.forEach { send(it, null) }
        }
    }
}
