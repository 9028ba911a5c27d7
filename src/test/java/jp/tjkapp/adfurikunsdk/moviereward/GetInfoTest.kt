/*
 * Tests how GetInfo fetches settings, saves and reads them back from a file, refreshes an expired
 * cache, retries, times out and filters networks. The listener writes "success:" followed by each
 * network key joined with its weight map, or "fail:" with return code and message. fetch clears
 * calls, forces an update on a fresh GetInfo and returns the single answer. The server counts
 * settings requests by their query and shapes failures and delays with answerNext and holdAnswers,
 * while timeouts and periodic sends are reached by advancing the main looper.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import java.io.File
import java.util.Collections
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class GetInfoTest {
    private val server = TestAds.startServer()
    private val calls = Collections.synchronizedList(mutableListOf<String>())

    /**
     * The families option is static, so it is cleared after each test.
     */
    @After fun tearDown() { server.stop(); TestAds.resetNoFill(); AdfurikunMovieOptions.isGoogleFamiliesPolicy = null }

    private fun getInfo(appId: String, adType: Int = Constants.MOVIE_REWARD_TYPE) = GetInfo(appId, null, adType, "s-$appId").apply {
        setGetInfoListener(object : GetInfo.GetInfoListener {
            override fun updateSuccess(adInfo: AdInfo) {
                // The weight prints as its map, giving for example "6006{ja=100, en=100}".
                calls.add("success:" + adInfo.adInfoDetailArray.joinToString(",") { "${it.adNetworkKey}${it.weight}" })
            }
            override fun updateFail(returnCode: Int, resultMessage: String?, exception: Exception?) { calls.add("fail:$returnCode:$resultMessage") }
        })
    }

    private fun serve(appId: String, vararg keys: String, config: JSONObject = JSONObject()) = server.setSettings(appId,
        TestAds.settings(server, Constants.MOVIE_REWARD_TYPE, keys.map { TestAds.network(it, mapOf("app_id" to "a")) }, config))

    /**
     * Counts only requests whose query is exactly app_id=<id>.
     */
    private fun requests(appId: String) = server.settingsRequests().count { it == "app_id=$appId" }

    // Starts a fetch and waits for the listener's call.
    private fun fetch(appId: String, adType: Int = Constants.MOVIE_REWARD_TYPE): String {
        calls.clear()
        getInfo(appId, adType).forceUpdate()
        TestAds.waitFor("$appId answered") { calls.isNotEmpty() }
        return calls.single()
    }

    @Test fun fetchesSavesAndReadsBackFromCache() {
        serve("gi_job", "6006")
        // No cache yet: getAdInfo answers null and starts the fetch, whose result reaches the
        // listener.
        assertNull(getInfo("gi_job").getAdInfo(GetInfo.CacheExpirationSettings.SERVER_SETTINGS))
        TestAds.waitFor("fetched") { calls.isNotEmpty() }
        assertEquals(listOf("success:6006{ja=100, en=100}"), calls)
        assertTrue(File(FileUtil.getGetInfoFilePath("gi_job")!!).isFile)
        // A new GetInfo reads the saved file: still one request in all.
        val cached = getInfo("gi_job").getAdInfo(GetInfo.CacheExpirationSettings.SERVER_SETTINGS)
        assertEquals(listOf("6006"), cached!!.adInfoDetailArray.map { it.adNetworkKey })
        assertEquals(1, requests("gi_job"))
    }

    @Test fun expiredCacheRefreshesAndAnotherAdTypeCancels() {
        serve("gi_cache", "6006")
        fetch("gi_cache")
        calls.clear()
        // An update time 3601 s before now counts as expired here, so getAdInfo answers null and
        // fetches again, a second request.
        FileUtil.saveGetInfoUpdateTime("gi_cache", System.currentTimeMillis() - 3601_000L)
        assertNull(getInfo("gi_cache").getAdInfo(GetInfo.CacheExpirationSettings.SERVER_SETTINGS))
        TestAds.waitFor("refreshed") { calls.isNotEmpty() }
        assertEquals(2, requests("gi_cache"))

        // The saved settings are a reward's; an interstitial's GetInfo gets nothing from the file, and from the
        // server only the failure of its timeout.
        calls.clear()
        val other = getInfo("gi_cache", Constants.MOVIE_INTER_TYPE)
        assertNull(other.getAdInfo(GetInfo.CacheExpirationSettings.SERVER_SETTINGS))
        assertTrue(other.isGetInfoCanceled)
        val fetched = getInfo("gi_cache", Constants.MOVIE_INTER_TYPE)
        fetched.forceUpdate()
        TestAds.waitFor("cancelled") { fetched.isGetInfoCanceled }
        assertEquals(listOf<String>(), calls)
        ShadowLooper.idleMainLooper(16, TimeUnit.SECONDS) // past the 15 s timeout
        TestAds.waitFor("timed out") { calls.isNotEmpty() }
        assertEquals(listOf("fail:200:getInfo is saved"), calls)
    }

    @Test fun failedAnswersRetryOnceOrFailAtOnce() {
        serve("gi_400", "6006"); server.answerNext(400)
        // A 400 fails at once, with the server's body as the message and no retry.
        assertEquals("fail:400:{\"result\":\"error\",\"values\":{\"message\":\"status 400\"}}", fetch("gi_400"))
        assertEquals(1, requests("gi_400"))
        serve("gi_500", "6006"); server.answerNext(500)
        // A single 500 is retried once, and the retry succeeds.
        assertEquals("success:6006{ja=100, en=100}", fetch("gi_500"))
        serve("gi_503", "6006"); server.answerNext(500, 503)
        // A 500 followed by a 503: the retry fails too and the 503's body is reported; each case
        // made two requests.
        assertEquals("fail:503:{\"result\":\"error\",\"values\":{\"message\":\"status 503\"}}", fetch("gi_503"))
        assertEquals(listOf(2, 2), listOf(requests("gi_500"), requests("gi_503")))

        // No answer within 15 s: one failure with the timeout message, and nothing when the answer comes late.
        serve("gi_slow", "6006")
        server.holdAnswers(true)
        calls.clear()
        getInfo("gi_slow").forceUpdate()
        TestAds.waitFor("asked") { requests("gi_slow") == 1 }
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS)
        TestAds.waitFor("timed out") { calls.isNotEmpty() }
        server.holdAnswers(false)
        // Gives the late answer time to arrive; it must add nothing to calls.
        Thread.sleep(300)
        assertEquals(listOf("fail:0:getInfo failed because HttpStatus.SC_REQUEST_TIMEOUT"), calls)
    }

    @Test fun familiesPolicyAndDebugWeightsChooseTheNetworks() {
        AdfurikunMovieOptions.isGoogleFamiliesPolicy = true
        serve("gi_fam", "6006", "6008", "6019")
        // With the families policy on, 6008 is left out and 6006 and 6019 stay.
        assertEquals("success:6006{ja=100, en=100},6019{ja=100, en=100}", fetch("gi_fam"))
        AdfurikunMovieOptions.isGoogleFamiliesPolicy = null
        // Debug weights for gi_dbg: 6019 at 7 and 6777, which the server does not serve, at 3.
        AdfurikunDebugUtility.setAdNetworkInfo("gi_dbg", mapOf("6019" to 7, "6777" to 3))
        serve("gi_dbg", "6006", "6019")
        // Only 6019 is kept, with the debug weight under ja alone; 6006, having no debug weight,
        // is dropped.
        assertEquals("success:6019{ja=7}", fetch("gi_dbg"))
    }

    @Test fun fetchesWithDebugLogsOffLeaveNoThreadRunning() {
        // Counts the live threads named after the getinfo timeout and the debug log manager.
        fun running() = Thread.getAllStackTraces().keys.count { it.isAlive && it.name in listOf("getinfo_timeout_thread_name", "AdfurikunDebugLogEventManager") }
        val before = running()
        val settings = JSONObject(TestAds.settings(server, Constants.MOVIE_REWARD_TYPE, listOf(TestAds.network("6006", mapOf("app_id" to "a")))))
        // Turns debug events off in the served settings.
        settings.getJSONObject("values").getJSONObject("events").getJSONObject("debug").put("isValid", 0)
        server.setSettings("gi_threads", settings.toString())
        repeat(3) { assertEquals("success:6006{ja=100, en=100}", fetch("gi_threads")) }
        // After three fetches, no more such threads run than before.
        TestAds.waitFor("threads ended") { running() <= before }
    }

    @Test fun debugLinesGoInChunksWithinTheMaximumOnceTurnedOn() {
        // Chunks may be at most 120 long, and are sent on any connection, not only on wifi.
        serve("gi_log", "6006", config = JSONObject().put("debugLogMaxLength", 120).put("debugLogSendOnlyWifi", 0))
        fetch("gi_log")
        // Sends first what the fetch logged, so those lines do not join the chunks checked below.
        AdfurikunDebugLogEventManager.sendDebugLogEvent() // what the fetch itself logged
        // With the 24 characters of time, the lines are 154, 54, 54 and 54 long: v exceeds 120 and
        // goes alone, x and y come to about 108 together, and z would pass 120, so it starts a
        // third chunk.
        val lines = listOf("v".repeat(130), "x".repeat(30), "y".repeat(30), "z".repeat(30)) // 24 more bytes of time each
        lines.forEach { AdfurikunDebugLogEventManager.addDebugLogEvent("gi_log", it) }
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS) // the periodic send
        fun chunks() = server.events().map { JSONObject(it) }
            .filter { it.optString("event") == "debug" && it.optString("app_id") == "gi_log" && !it.optString("message").contains("getinfo") }
            .map { it.optString("message") }
        // Lines longer than 24 have text after the time, so four such lines mean every line was
        // sent.
        TestAds.waitFor("sent") { chunks().flatMap { it.lines() }.count { it.length > 24 } == 4 }
        assertTrue(chunks().none { it.isBlank() })
        // substring(24) strips the time so lines compare with what was added; the chunks are {v},
        // {x, y} and {z}.
        assertEquals(setOf(lines.take(1), lines.subList(1, 3), lines.takeLast(1)),
            chunks().map { c -> c.trim().lines().map { it.substring(24) } }.toSet())
    }
}
