/*
 * Checks that tracked ad events reach the server as JSON with their fields, and that events which
 * cannot be sent yet wait in a file-backed queue until they can. Each test first fetches settings
 * through a GetInfo, so the tracker has event URLs, then polls the server's received bodies with
 * TestAds.waitFor. The queue named adfurikun_event_queue lives for the whole process and is shared
 * by all tests, so every check filters by app id and event name. The last test drops the queue
 * instance by reflection to start over from what its file holds.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Handler
import android.os.Looper
import java.io.File
import java.util.Collections
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class AdfurikunEventTrackerTest {
    private val server = TestAds.startServer()

    @After fun tearDown() { server.stop(); TestAds.resetNoFill() }

    // A GetInfo whose settings came from the server.
    private fun fetched(appId: String, settings: String): GetInfo {
        server.setSettings(appId, settings)
        // Synchronized because the listener may add to it on another thread while waitFor polls it
        // from the test thread.
        val done = Collections.synchronizedList(mutableListOf<Boolean>())
        return GetInfo(appId, null, Constants.MOVIE_REWARD_TYPE, "session-$appId").apply {
            setGetInfoListener(object : GetInfo.GetInfoListener {
                override fun updateSuccess(adInfo: AdInfo) { done.add(true) }
                override fun updateFail(returnCode: Int, resultMessage: String?, exception: Exception?) { done.add(false) }
            })
            // With no cached settings, this call starts the fetch, and its outcome reaches the
            // listener later.
            getAdInfo(GetInfo.CacheExpirationSettings.SERVER_SETTINGS)
            TestAds.waitFor("settings of $appId") { done.isNotEmpty() }
            // Exactly one call and it is a success: a failure or a second call fails the test
            // here.
            assertEquals(listOf(true), done)
        }
    }

    /**
     * Parses every body the server got and keeps those of this app id and event name, so events
     * left by other tests never match.
     */
    private fun received(appId: String, event: String) =
        server.events().map { JSONObject(it) }.filter { it.optString("app_id") == appId && it.optString("event") == event }

    /**
     * Null context and handler only look up the instance of that name; the !! fails the test at
     * once if getInstance answers null.
     */
    private fun eventQueue() = GlossomAdsFileBasedQueue.getInstance("adfurikun_event_queue", null, null)!!

    @Test fun eventsArriveAsJsonWithTheirFields() {
        val getInfo = fetched("ev_json", TestAds.settings(server, 12, listOf(TestAds.network("6006", mapOf("app_id" to "a")))))
        // Made before the lookup so that the load_id sent in the event can be compared with
        // getInfo.loadId below.
        getInfo.createLoadId()
        AdfurikunEventTracker.sendAdLookup("6006", getInfo)
        AdfurikunEventTracker.sendAdReady("6006", 2, 1500L, getInfo)
        AdfurikunEventTracker.sendVideoImpression("6006", mapOf("user" to "u1"), getInfo)
        // "look1" is the lookup id that the error event must carry as lookup_id.
        AdfurikunEventTracker.sendVideoError("6006", EventErrorInfo("play_error", 5, "broken"), getInfo, "look1")
        // The four sends may arrive in any order, so the wait ends only once each event name has
        // been received at least once.
        TestAds.waitFor("four events") { listOf("ad_lookup", "ad_ready", "impression", "error").all { received("ev_json", it).isNotEmpty() } }
        val lookup = received("ev_json", "ad_lookup").single()
        // The session id is the one given to GetInfo in fetched, "session-ev_json".
        assertEquals(listOf("6006", "session-ev_json", getInfo.loadId), listOf("adnetwork_key", "session_id", "load_id").map { lookup.getString(it) })
        assertTrue(lookup.getJSONObject("times").has("request_getinfo") && lookup.getJSONObject("times").has("load"))
        val ready = received("ev_json", "ad_ready").single()
        // The retry count 2 and the load time 1500 passed to sendAdReady come back unchanged.
        assertEquals(listOf(2, 1500), listOf(ready.getInt("retry_count"), ready.getInt("load_time")))
        assertEquals("u1", received("ev_json", "impression").single().getJSONObject("custom_params").getString("user"))
        val error = received("ev_json", "error").single()
        val detail = error.getJSONObject("error")
        assertEquals(listOf("play_error", 5, "broken", "look1"), listOf(detail["type"], detail["code"], detail["message"], error["lookup_id"]))
        // Logged before the settings were known, kept and sent once they came.
        TestAds.waitFor("initialize_appid") { received("ev_json", "information").any { it.optString("message") == "initialize_appid" } }
    }

    @Test fun anUnsendableEventStaysQueuedUntilItCanBeSent() {
        val good = TestAds.settings(server, 12, listOf(TestAds.network("6006", mapOf("app_id" to "a"))))
        // Event URLs the server answers with 400.
        val getInfo = fetched("ev_queue", good.replace("\\/event\\/", "\\/getinfo?x="))
        AdfurikunEventTracker.sendAdLookup("6006", getInfo)
        // The failed send leaves the event in the queue instead of dropping it.
        TestAds.waitFor("queued") { eventQueue().any { it.optString("event") == "ad_lookup" && it.optString("app_id") == "ev_queue" } }
        assertTrue(received("ev_queue", "ad_lookup").isEmpty())
        // Serving the working URLs again and forcing an update lets the queued event go out.
        server.setSettings("ev_queue", good)
        getInfo.forceUpdate()
        // Sent exactly once, and gone from the queue after that.
        TestAds.waitFor("sent later") { received("ev_queue", "ad_lookup").size == 1 }
        assertTrue(eventQueue().none { it.optString("app_id") == "ev_queue" && it.optString("event") == "ad_lookup" })
    }

    @Test fun anEventAddedBeforeTheStoredOnesAreReadBackKeepsBoth() {
        val app = RuntimeEnvironment.getApplication()
        // The queue's file is its name plus ".q" in the cache dir, entries joined by the
        // #ADFURIKUN_EVENT_QUEUE marker; this one holds a single stored entry.
        File(app.cacheDir, "stored_first.q").writeText("{\"n\":\"stored\"}#ADFURIKUN_EVENT_QUEUE")
        val queue = GlossomAdsFileBasedQueue.getInstance("stored_first", app, Handler(Looper.getMainLooper()))!!
        // Offered before the main looper runs, so before the stored entry has been read back.
        queue.offer(JSONObject().put("n", "new"))
        // Runs what getInstance posted to the main looper, which reads the file.
        ShadowLooper.idleMainLooper()
        // Both entries kept, the new one first, and the file is rewritten in the same order.
        assertEquals(listOf("new", "stored"), queue.map { it.optString("n") })
        assertEquals(listOf("new", "stored"), File(queue.filePath).readText().split("#ADFURIKUN_EVENT_QUEUE")
            .filter { it.isNotBlank() }.map { JSONObject(it).optString("n") })
    }

    @Test fun keptEventsSurviveARestartAndGoOnceTheirSettingsCome() {
        // As at a start or a restart: no queue instance, only what its file holds.
        @Suppress("UNCHECKED_CAST")
        fun restart() = (GlossomAdsFileBasedQueue::class.java.getDeclaredField("instances").apply { isAccessible = true }
            .get(null) as MutableMap<String, Any>?)?.remove("adfurikun_event_queue")
        // orEmpty turns a null answer from getInstance into an empty list; only messages starting
        // with "kept" are counted.
        fun kept() = GlossomAdsFileBasedQueue.getInstance("adfurikun_event_queue", null, null).orEmpty()
            .map { it.optString("message") }.filter { it.startsWith("kept") }
        restart()
        // No settings of these app ids yet: kept.
        AdfurikunEventSender.sendApplicationLog("kept before", "ev_restart")
        TestAds.waitFor("kept") { kept() == listOf("kept before") }
        // The queue's file holds it before the restart, not only the queue in memory.
        val file = File(eventQueue().filePath)
        TestAds.waitFor("written") { file.exists() && file.readText().split("#ADFURIKUN_EVENT_QUEUE")
            .any { runCatching { JSONObject(it).optString("message") == "kept before" }.getOrDefault(false) } }
        restart()
        AdfurikunEventSender.sendApplicationLog("kept after", "ev_other")
        TestAds.waitFor("kept again") { "kept after" in kept() }
        // The entry read back from the file comes before the one added after the restart.
        assertEquals(listOf("kept before", "kept after"), kept())
        // Settings now exist for ev_restart only, so only its kept log is sent; ev_other's stays
        // queued.
        fetched("ev_restart", TestAds.settings(server, 12, listOf(TestAds.network("6006", mapOf("app_id" to "a")))))
        TestAds.waitFor("sent") { received("ev_restart", "information").any { it.optString("message") == "kept before" } }
        // Sent once, not repeated for both copies of the queue.
        assertEquals(1, received("ev_restart", "information").count { it.optString("message") == "kept before" })
        assertEquals(listOf("kept after"), kept())
    }
}
