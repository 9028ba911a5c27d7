/*
 * Tests the InMobi and ironSource banner workers at kind 21, a 320x50 banner, and kind 26, a
 * 300x250 rectangle. The top-level helpers are internal so other tests in the package can use
 * them, as AdfurikunMovieRewardTest does with eventsOf: loadSettings serves and fetches one app
 * id's settings, recorder writes NativeAdWorker callbacks into a list, and eventsOf filters the
 * server's received events. Each case builds a worker with the fetched detail, preloads it, then
 * checks the requested view size, the impression event and the callbacks. tearDown stops the
 * server and clears the no-fill flags.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import adserver.StandInAdServer
import android.app.Activity
import android.view.View
import com.inmobi.ads.InMobiBanner
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerLayout
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The settings of [appId] as the stand-in server gives them: the GetInfo and its one network's detail. */
internal fun loadSettings(server: StandInAdServer, appId: String, kind: Int, network: JSONObject): Pair<GetInfo, AdInfoDetail> {
    // The settings hold only this one network, so index 0 below is its detail.
    server.setSettings(appId, TestAds.settings(server, kind, listOf(network)))
    val getInfo = GetInfo(appId, null, kind, "session-$appId")
    // Fetches whatever the cache holds; the wait ends once adInfo is set, and the !! relies on
    // that.
    getInfo.forceUpdate()
    TestAds.waitFor("settings of $appId") { getInfo.adInfo != null }
    return getInfo to getInfo.adInfo!!.adInfoDetailArray[0]
}

/** A worker listener that writes down each call. */
internal fun recorder(calls: MutableList<String>) = object : NativeAdWorker.WorkerListener {
    // The info's class name and its media type status, which the tests expect to be "Image" for
    // InMobi and empty for ironSource.
    override fun onLoadSuccess(adInfo: AdfurikunNativeAdInfo) { calls.add("loaded:${adInfo.javaClass.simpleName}:${adInfo.getMediaTypeStatus()}") }
    override fun onLoadFail(adNetworkError: AdNetworkError) {
        // Key, code and message joined by slashes, such as "6190/null/No fill" when the code is
        // null.
        calls.add("loadFail:${adNetworkError.adNetworkKey}/${adNetworkError.errorCode}/${adNetworkError.errorMessage}")
    }
    override fun onClick(adNetworkKey: String) { calls.add("click:$adNetworkKey") }
    override fun onMovieStart(adNetworkKey: String) { calls.add("start:$adNetworkKey") }
    override fun onMovieFinish(adNetworkKey: String, isSuccess: Boolean) { calls.add("finish:$adNetworkKey:$isSuccess") }
    override fun onMovieFailed(adNetworkKey: String, error: AdfurikunMovieError) { calls.add("failed:${error.errorType}") }
}

internal fun eventsOf(server: StandInAdServer, appId: String, event: String) =
    server.events().map { JSONObject(it) }.filter { it.optString("app_id") == appId && it.optString("event") == event }

@RunWith(RobolectricTestRunner::class)
class BannerWorkerTest {
    private val server = TestAds.startServer()
    private val calls = mutableListOf<String>()
    private lateinit var activity: Activity

    @After fun tearDown() { server.stop(); TestAds.resetNoFill() }

    // The two banner networks: key, parameters, and the size the network was asked for.
    private val inMobi = Triple("6190", mapOf("account_id" to "acc", "placement_id" to "1234")) { v: View ->
        (v as InMobiBanner).layoutParams.let { "${it.width}x${it.height}" } }
    private val ironSource = Triple("6110", mapOf("app_key" to "key", "instance_id" to "inst")) { v: View ->
        (v as ISDemandOnlyBannerLayout).size.let { "${it.width}x${it.height}" } }

    private fun worker(appId: String, kind: Int, net: Triple<String, Map<String, String>, (View) -> String>): BannerWorker {
        // The app's activity: ironSource inits and loads with the current one.
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val (getInfo, detail) = loadSettings(server, appId, kind, TestAds.network(net.first, net.second))
        // Any key other than 6190 gets an ironSource worker.
        val worker = if (net.first == "6190") BannerWorker_InMobi(net.first) else BannerWorker_IronSource(net.first)
        worker.init(detail, getInfo)
        worker.workerListener = recorder(calls)
        return worker
    }

    @Test fun bannerAndRectangleLoadAtTheirSizeAndPlayWithImpressionAndClick() {
        for (net in listOf(inMobi, ironSource)) {
            for ((kind, size, info) in listOf(Triple(21, "320x50", "AdfurikunBannerAdInfo"), Triple(26, "300x250", "AdfurikunRectangleAdInfo"))) {
                val appId = "banner-${net.first}-$kind"
                calls.clear()
                val worker = worker(appId, kind, net)
                worker.preload()
                TestAds.waitFor("$appId loaded") { calls.isNotEmpty() }
                assertEquals(listOf("loaded:$info:" + if (net == inMobi) "Image" else ""), calls)
                val view = worker.getNativeAdView()!!
                // The app id is the failure message, so a failing case names its network and kind.
                assertEquals(appId, size, net.third(view))
                activity.setContentView(view)
                worker.play()
                TestAds.waitFor("$appId impression") { eventsOf(server, appId, "impression").isNotEmpty() }
                // A banner gives a click but no movie start or finish, so calls hold only the load
                // and the click.
                view.performClick()
                assertEquals(listOf("loaded:$info:" + if (net == inMobi) "Image" else "", "click:${net.first}"), calls)
                worker.destroy()
            }
        }
    }

    @Test fun playWithoutBannerAndLoadFailureReachTheListener() {
        for ((net, media, error) in listOf(Triple(inMobi, "Image", "null/No fill"), Triple(ironSource, "", "1/No fill"))) {
            calls.clear()
            val worker = worker("bannerfail-${net.first}", 21, net)
            // Played before any load: the listener hears PLAYER_ITEM_PLAY_FAILURE, and the preload
            // after it still loads.
            worker.play()
            worker.preload()
            TestAds.waitFor("${net.first} loaded") { calls.size == 2 }
            // A reload that fails leaves nothing prepared, whatever loaded before it.
            com.inmobi.sdk.InMobiSdk.noFill = true
            com.ironsource.mediationsdk.IronSource.noFill = true
            worker.preload()
            TestAds.waitFor("${net.first} load failed") { calls.size == 3 }
            // The failure's code differs by network: null for InMobi, 1 for ironSource.
            assertEquals(listOf("failed:PLAYER_ITEM_PLAY_FAILURE", "loaded:AdfurikunBannerAdInfo:$media", "loadFail:${net.first}/$error"), calls)
            assertFalse(worker.isPrepared())
            // Cleared inside the loop so the next network's first load still fills.
            TestAds.resetNoFill()
            worker.destroy()
        }
    }
}
