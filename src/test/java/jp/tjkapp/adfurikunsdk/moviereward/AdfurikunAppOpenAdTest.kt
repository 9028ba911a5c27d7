/*
 * Checks AdfurikunAppOpenAd against the local settings and event server, using AdMob, Mintegral
 * and Pangle details under keys 6160, 6120 and 6090. appOpen() publishes settings for an app id
 * and builds an initialized ad whose listener records each callback as a string in calls;
 * loadAndWait and playAndWait block until a new callback or a close arrives. The tests check the
 * callback order and the events sent, fall-through on bad parameters and no fill, timeouts and the
 * playback caps.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class AdfurikunAppOpenAdTest {
    private val server = TestAds.startServer()
    private val calls = mutableListOf<String>()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @After fun tearDown() { server.stop(); TestAds.resetNoFill() }

    private fun admob(w: Int = 100) = TestAds.network("6160", mapOf("ad_unit_id" to "unit"), w)
    private fun mintegral(w: Int = 100) =
        TestAds.network("6120", mapOf("app_key" to "k", "app_id" to "a", "placement_id" to "p", "unit_id" to "u"), w)
    private fun pangle(w: Int = 100) = TestAds.network("6090", mapOf("appid" to "a", "ad_slot_id" to "s"), w)

    /**
     * config carries extra settings fields, such as the playback caps used in
     * playbackFrequencyAndIntervalCaps.
     */
    private fun appOpen(appId: String, networks: List<JSONObject>, config: JSONObject = JSONObject()): AdfurikunAppOpenAd {
        server.setSettings(appId, TestAds.settings(server, 27, networks, config))
        val ad = AdfurikunAppOpenAd(appId, RuntimeEnvironment.getApplication())
        ad.setAdfurikunAppOpenAdListener(object : AdfurikunAppOpenAdListener {
            override fun onPrepareSuccess(appId: String?) { calls.add("prepared:$appId") }
            override fun onPrepareFailure(appId: String?, error: AdfurikunMovieError) {
                // A failure is written as its type plus each network's key/code when the error has
                // a list, for example NO_AD[6160/3, 6120/1].
                calls.add("failure:${error.errorType}" + (error.getAdNetworkErrorList()?.map { "${it.adNetworkKey}/${it.errorCode}" } ?: ""))
            }
            override fun onStartPlaying(data: AppOpenAdData) { calls.add("start:${data.adnetworkKey}") }
            override fun onAdClose(data: AppOpenAdData) { calls.add("close:${data.adnetworkKey}") }
            override fun onFailedPlaying(data: AppOpenAdData, error: AdfurikunMovieError?) { calls.add("playFailed") }
        })
        ad.initialize()
        return ad
    }

    private fun loadAndWait(ad: AdfurikunAppOpenAd, timeoutMs: Long = 10000) {
        val before = calls.size
        ad.load(timeoutMs)
        // Ends at the first new callback, whether it reports success or failure.
        TestAds.waitFor("load answered", 20000) { calls.size > before }
    }

    /** Plays the prepared ad; Mintegral's activity, started by the worker, is built here. True if it was. */
    private fun playAndWait(ad: AdfurikunAppOpenAd): Boolean {
        ad.play(activity)
        // Only Mintegral's worker starts an activity, as eachNetworkAlonePreparesAndPlays asserts;
        // the others close without one.
        TestAds.waitFor("closed or started activity") {
            calls.any { it.startsWith("close") } || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null
        }
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        if (intent != null) {
            // Building the started activity lets the Mintegral ad show and close; that activity
            // must then be finishing.
            val shown = Robolectric.buildActivity(AdfurikunAppOpenAdActivity::class.java, intent).setup().get()
            TestAds.waitFor("splash closed") { calls.any { it.startsWith("close") } }
            assertTrue(shown.isFinishing)
        }
        return intent != null
    }

    @Test fun preparesPlaysAndClosesWithEvents() {
        val ad = appOpen("appopen1", listOf(admob(), mintegral(50), pangle(10)))
        loadAndWait(ad, 3000)
        assertEquals(listOf("prepared:appopen1"), calls)
        assertTrue(ad.isPrepared())
        playAndWait(ad)
        // Only AdMob's detail starts and closes, and after the close the ad is no longer prepared.
        assertEquals(listOf("prepared:appopen1", "start:6160", "close:6160"), calls)
        assertFalse(ad.isPrepared())
        val kinds = listOf("ad_ready", "impression", "close")
        TestAds.waitFor("ready, impression and close events") { TestAds.eventNames(server).containsAll(kinds) }
        val sent = server.events().map { JSONObject(it) }.filter { it.optString("event") in kinds }
        // Every ready, impression and close event carries this app id and AdMob's key.
        assertEquals(setOf("appopen1/6160"), sent.map { "${it.optString("app_id")}/${it.optString("adnetwork_key")}" }.toSet())
    }

    @Test fun eachNetworkAlonePreparesAndPlays() {
        for ((key, network) in listOf("6160" to admob(), "6120" to mintegral(), "6090" to pangle())) {
            calls.clear()
            val ad = appOpen("alone$key", listOf(network))
            loadAndWait(ad)
            assertEquals(listOf("prepared:alone$key"), calls)
            // playAndWait returns true only for Mintegral, the one network that opens an activity.
            assertEquals(key == "6120", playAndWait(ad))
            assertEquals(listOf("prepared:alone$key", "start:$key", "close:$key"), calls)
        }
    }

    /** A detail failing isCheckParams is skipped, a no-fill network falls through to the next one. */
    @Test fun skipsBadParamsAndFallsThroughOnNoFill() {
        com.google.android.gms.ads.MobileAds.noFill = true
        // This Mintegral detail lacks unit_id, so isCheckParams rejects it; with AdMob on no fill,
        // Pangle is the network that plays.
        val badMintegral = TestAds.network("6120", mapOf("app_key" to "k", "app_id" to "a", "placement_id" to "p"), 300)
        val ad = appOpen("fallthrough", listOf(badMintegral, admob(200), pangle(100)))
        loadAndWait(ad)
        assertEquals(listOf("prepared:fallthrough"), calls)
        playAndWait(ad)
        assertEquals(listOf("prepared:fallthrough", "start:6090", "close:6090"), calls)
    }

    @Test fun allFailingTimeoutAndSecondLoadFail() {
        com.google.android.gms.ads.MobileAds.noFill = true
        com.mbridge.msdk.out.MBridgeSDKFactory.noFill = true
        com.bytedance.sdk.openadsdk.api.init.PAGSdk.noFill = true
        val ad = appOpen("allfail", listOf(admob(300), mintegral(200), pangle(100)))
        ad.load(10000)
        // A second load while the first is still running fails at once with LOADING, before the
        // first ends in NO_AD.
        ad.load(10000)
        TestAds.waitFor("both loads answered", 20000) { calls.size == 2 }
        // NO_AD lists each network's error in turn, AdMob, Mintegral and then Pangle, each with
        // its SDK's code.
        assertEquals(listOf("failure:LOADING", "failure:NO_AD[6160/3, 6120/1, 6090/20001]"), calls)
        // No settings answer before the deadline: the background check reports NO_AD.
        calls.clear()
        // With settings held back, the 250 load timeout passes before any network is asked, so
        // NO_AD carries no network errors.
        server.holdAnswers(true)
        val slow = appOpen("slow", listOf(admob()))
        slow.load(250)
        // Runs what is queued on the main looper, then sleeps past the 250 timeout before waiting
        // for the failure.
        ShadowLooper.idleMainLooper()
        Thread.sleep(400)
        TestAds.waitFor("timed out") { calls.isNotEmpty() }
        server.holdAnswers(false)
        assertEquals(listOf("failure:NO_AD[]"), calls)
    }

    @Test fun playbackFrequencyAndIntervalCaps() {
        val capped = appOpen("freq", listOf(admob()), JSONObject().put("playbackFrequency", 1))
        loadAndWait(capped)
        playAndWait(capped)
        loadAndWait(capped)
        // With playbackFrequency 1, the load after one play fails with PLAYBACK_FREQUENCY_FAILURE.
        assertEquals(listOf("prepared:freq", "start:6160", "close:6160", "failure:PLAYBACK_FREQUENCY_FAILURE[]"), calls)
        // Interval 2: after one play the next load is skipped, the one after may play.
        calls.clear()
        val spaced = appOpen("interval", listOf(admob()), JSONObject().put("playbackFrequencyInterval", 2))
        loadAndWait(spaced)
        playAndWait(spaced)
        loadAndWait(spaced)
        loadAndWait(spaced)
        assertEquals(listOf("prepared:interval", "start:6160", "close:6160",
            "failure:PLAYBACK_FREQUENCY_INTERVAL_FAILURE[]", "prepared:interval"), calls)
    }
}
