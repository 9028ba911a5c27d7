/*
 * Runs AdfurikunMovieReward and single network workers through load, play and close against
 * settings served for one app id per case. Five networks, keyed 6190, 6110, 6004, 6120 and 6006,
 * are built once with TestAds.network; the app listener and interstitialOwner both turn callbacks
 * into strings in calls, so each test compares exact sequences. Interstitial workers are made
 * directly with createWorker and an interstitial-type GetInfo. Failures come from the noFill flags
 * of the network SDK classes and from their private initialized field, and timed paths advance the
 * main looper.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import com.inmobi.sdk.InMobiSdk
import com.vungle.ads.VungleAds
import java.util.concurrent.TimeUnit
import jp.maio.sdk.android.v2.request.MaioRequest
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class AdfurikunMovieRewardTest {
    private val server = TestAds.startServer()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val calls = mutableListOf<String>()
    private val inMobi = TestAds.network("6190", mapOf("account_id" to "acc", "placement_id" to "1001"))
    private val maio = TestAds.network("6004", mapOf("media_id" to "media", "spot_id" to "spot"), 200)
    private val vungle = TestAds.network("6006", mapOf("application_id" to "vapp", "placement_reference_id" to "vplace"))
    private val networks = listOf(inMobi, TestAds.network("6110", mapOf("app_key" to "key", "instance_id" to "inst")), maio,
        TestAds.network("6120", mapOf("app_key" to "key", "app_id" to "app", "placement_id" to "pl", "unit_id" to "unit")), vungle)

    private val app = object : AdfurikunMovieRewardListener {
        override fun onPrepareSuccess(isTestModeNetworkFailed: Boolean) { calls.add("prepared") }
        override fun onPrepareFailure(error: AdfurikunMovieError?) {
            // Records the error type and the keys of the networks in its error list, as in
            // "failure:NO_AD[6004, 6006]".
            calls.add("failure:${error?.errorType}${error?.getAdNetworkErrorList()?.map { it.adNetworkKey }}")
        }
        override fun onStartPlaying(data: MovieRewardData) { calls.add("start:${data.adNetworkKey}") }
        override fun onFinishedPlaying(data: MovieRewardData) { calls.add("finish") }
        override fun onAdClose(data: MovieRewardData) { calls.add("close") }
        override fun onFailedPlaying(data: MovieRewardData, error: AdfurikunMovieError?) { calls.add("failed") }
    }

    // What an interstitial ad object would listen with: AdfurikunMovieReward's GetInfo is always of the reward type.
    private fun interstitialOwner(tag: String = "") = object : AdNetworkWorker.WorkerListener {
        override fun onPrepareSuccess(worker: AdNetworkWorker) { calls.add("${tag}prepared") }
        override fun onLoadFail(worker: AdNetworkWorker, adNetworkError: AdNetworkError) { calls.add("${tag}failure") }
        override fun onStartPlaying(worker: AdNetworkWorker) { calls.add("${tag}start:${worker.getAdNetworkKey()}") }
        override fun onFinishPlaying(worker: AdNetworkWorker) { calls.add("${tag}finish") }
        override fun onAdClose(worker: AdNetworkWorker) { calls.add("${tag}close") }
        override fun onFailedPlaying(worker: AdNetworkWorker, adfurikunMovieError: AdfurikunMovieError) { calls.add("${tag}failed") }
    }

    /**
     * The !! fails the test if no worker exists for the key; the app id "i" plus the key keeps
     * these events apart from the reward cases' "w" plus the key.
     */
    private fun interstitial(network: JSONObject, tag: String = "") = AdNetworkWorker.createWorker(key(network))!!.apply {
        init(AdInfoDetail(key(network), null, network.getJSONObject("params")),
            GetInfo("i${key(network)}", "", Constants.MOVIE_INTER_TYPE, "session"), "i${key(network)}")
        workerListener = interstitialOwner(tag)
    }

    @After fun tearDown() { server.stop(); TestAds.resetNoFill() }

    private fun reward(appId: String, vararg nets: JSONObject, config: JSONObject = JSONObject(), values: JSONObject = JSONObject()): AdfurikunMovieReward {
        server.setSettings(appId, TestAds.settings(server, 12, nets.toList(), config, values))
        return AdfurikunMovieReward(appId, activity, false).also { it.setAdfurikunMovieRewardListener(app) }
    }

    private fun key(network: JSONObject) = network.getString("adNetworkKey")

    // The stand-ins keep the SDK's "initialized" answer in a private static field: reached here by reflection.
    private fun initialized(sdk: Class<*>) = sdk.getDeclaredField("initialized").apply { isAccessible = true }

    @Test fun eachWorkerPreparesPlaysRewardsAndCloses() {
        for (network in networks) {
            calls.clear()
            // Each network gets its own app id, so its events are counted alone.
            val reward = reward("w${key(network)}", network)
            reward.load()
            TestAds.waitFor("${key(network)} prepared", 20000) { calls.isNotEmpty() }
            assertTrue(reward.isPrepared)
            reward.play()
            TestAds.waitFor("${key(network)} closed") { "close" in calls }
            assertEquals(listOf("prepared", "start:${key(network)}", "finish", "close"), calls)
            // Ready by callback or, for ironSource, by polling: ad_ready and ad_fill once per load.
            TestAds.waitFor("${key(network)} ready events") { listOf("ad_ready", "ad_fill").all { eventsOf(server, "w${key(network)}", it).size == 1 } }
        }
        // Interstitial: the reward comes on close.
        for (network in networks) {
            calls.clear()
            val worker = interstitial(network)
            // A worker is loaded with preload, not with load as AdfurikunMovieReward is.
            worker.preload()
            TestAds.waitFor("${key(network)} interstitial prepared") { calls.isNotEmpty() }
            worker.play()
            TestAds.waitFor("${key(network)} interstitial closed") { "close" in calls }
            assertEquals(listOf("prepared", "start:${key(network)}", "finish", "close"), calls)
            worker.destroy()
        }
    }

    @Test fun ironSourceCallbacksReachTheirOwnWorkerAfterAnotherShows() {
        // Both workers use key 6110 and differ only in instance_id; the instance name prefixes
        // each call, as in "a:prepared".
        fun ironSource(instance: String) = interstitial(TestAds.network("6110", mapOf("app_key" to "key", "instance_id" to instance)), "$instance:")
        val (a, b) = listOf(ironSource("a"), ironSource("b"))
        a.preload(); b.preload()
        TestAds.waitFor("both prepared") { calls.containsAll(listOf("a:prepared", "b:prepared")) }
        a.play()
        TestAds.waitFor("a closed") { "a:close" in calls }
        calls.clear()
        b.preload()
        TestAds.waitFor("b answered") { calls.isNotEmpty() }
        // After a has shown, b's new load is answered to b alone: no call of a's comes with it.
        assertEquals(listOf("b:prepared"), calls)
        a.destroy(); b.destroy()
    }

    @Test fun noFillFallsThroughAndAllFailingIsNoAd() {
        MaioRequest.noFill = true
        // maio is listed first and has no fill, so the load falls through to Vungle, key 6006.
        val reward = reward("fall1", maio, vungle)
        reward.load()
        TestAds.waitFor("prepared", 20000) { calls.isNotEmpty() }
        reward.play()
        TestAds.waitFor("closed") { "close" in calls }
        assertEquals(listOf("prepared", "start:6006", "finish", "close"), calls)
        calls.clear()
        VungleAds.noFill = true
        reward("fall2", maio, vungle).load()
        TestAds.waitFor("failed", 20000) { calls.isNotEmpty() }
        // Both networks were tried, in the settings' order, before NO_AD was reported.
        assertEquals(listOf("failure:NO_AD[6004, 6006]"), calls)
    }

    @Test fun networksAreTriedInTheOrderOfTheirWeights() {
        // Works on a copy, so the shared network objects keep no weight; the same weight is set
        // for ja and en.
        fun weighted(network: JSONObject, weight: Int) = JSONObject(network.toString()).put("weight", JSONObject().put("ja", weight).put("en", weight))
        fun firstStarted(appId: String, mode: String, vararg nets: JSONObject): List<String> {
            calls.clear()
            val reward = reward(appId, *nets, values = JSONObject().put("deliveryWeightMode", mode))
            reward.load()
            TestAds.waitFor("$appId answered", 20000) { calls.isNotEmpty() }
            if (reward.isPrepared) {
                reward.play()
                TestAds.waitFor("$appId closed") { "close" in calls }
            }
            // The first two calls: "prepared" and the first start, or the lone failure.
            return calls.take(2)
        }
        // Waterfall: the heavier one first, whatever the settings' order.
        assertEquals(listOf("prepared", "start:6190"), firstStarted("wf1", "waterfall", weighted(vungle, 25), weighted(inMobi, 85)))
        // Random: a weighted draw, in which a zero weight never takes part.
        assertEquals(listOf("prepared", "start:6006"), firstStarted("rnd1", "random", weighted(inMobi, 0), weighted(vungle, 10)))
        // With every weight zero no network takes part, so NO_AD comes with an empty key list.
        assertEquals(listOf("failure:NO_AD[]"), firstStarted("rnd2", "random", weighted(inMobi, 0), weighted(vungle, 0)))
    }

    @Test fun preloadBeforeSdkInitRetriesEvery3sThenGivesUpAfterAdnwTimeout() {
        for ((network, sdk) in listOf(inMobi to InMobiSdk::class.java, vungle to VungleAds::class.java)) {
            for (timeout in listOf(10, 3)) {
                calls.clear()
                val reward = reward("late${key(network)}-$timeout", network, config = JSONObject().put("adnwTimeout", timeout))
                // Marked not ready before the load, so the load has to ask the SDK to initialize.
                initialized(sdk).setBoolean(null, false)
                reward.load()
                // The initialize call sets the field to true, showing that it was asked.
                TestAds.waitFor("${key(network)} init asked", 20000) { initialized(sdk).getBoolean(null) }
                initialized(sdk).setBoolean(null, false)   // the SDK has not answered yet
                ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS)   // the retry at 3 s finds it not ready
                initialized(sdk).setBoolean(null, true)
                // 3500 plus 2300 ms makes 5.8 s in all, still before the next retry, so no
                // callback yet.
                ShadowLooper.idleMainLooper(2300, TimeUnit.MILLISECONDS)
                assertEquals(emptyList<String>(), calls)
                // Timeout 10 adds 300 ms, reaching 6.1 s, just past the 6 s retry; timeout 3 adds
                // 10 s, reaching 15.8 s, past the 15 s end.
                ShadowLooper.idleMainLooper(if (timeout == 10) 300L else 10000L, TimeUnit.MILLISECONDS)
                // adnwTimeout 10: loads at the 6 s retry; 3: gave up after 3 s, NO_AD when the polls run out at 15 s.
                assertEquals(listOf(if (timeout == 10) "prepared" else "failure:NO_AD[${key(network)}]"), calls)
            }
        }
    }
}
