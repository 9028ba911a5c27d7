/*
 * Drives NativeAdWorker_AmoAd for network key 6010 against the settings server and the AMoAd view
 * manager, recording each listener callback as a string in calls. Each worker loads the settings
 * of its own app id, so the server's events can be filtered per case. One test covers sizing
 * before and after the load, movie play, impression, click and a second load. The other covers a
 * blank sid and the manager's no-fill switch. tearDown clears every no-fill switch so later tests
 * get fills again.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import android.widget.LinearLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class NativeAdWorkerAmoAdTest {
    private val server = TestAds.startServer()
    private val calls = mutableListOf<String>()

    @After fun tearDown() { server.stop(); TestAds.resetNoFill() }

    private fun worker(appId: String, sid: String): NativeAdWorker_AmoAd {
        // The settings carry one native network with the given sid as its only parameter.
        val (getInfo, detail) = loadSettings(server, appId, Constants.BANNER_NATIVE_TYPE, TestAds.network("6010", mapOf("sid" to sid)))
        return NativeAdWorker_AmoAd("6010").apply { init(detail, getInfo); workerListener = recorder(calls) }
    }

    @Test fun loadsSizesPlaysMovieOnceAndClicks() {
        val worker = worker("amoad1", "sid1")
        val view = worker.getNativeAdView()!!
        worker.setup(100, 50)
        // Sizing before any ad is loaded leaves the view's layoutParams null.
        assertNull("setup before the load is dropped", view.layoutParams)
        worker.preload()
        TestAds.waitFor("loaded") { calls.isNotEmpty() }
        assertTrue(worker.isPrepared())
        worker.setup(300, 200)
        assertEquals(300 to 200, view.layoutParams.width to view.layoutParams.height)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val root = LinearLayout(activity).also { activity.setContentView(it) }
        root.addView(view)
        // Resized while shown: the LinearLayout's own params, only resized.
        worker.setup(240, 135)
        root.measure(0, 0)
        assertEquals(240 to 135, view.layoutParams.width to view.layoutParams.height)
        worker.play()
        TestAds.waitFor("finished") { "finish:6010:true" in calls }
        TestAds.waitFor("impression") { eventsOf(server, "amoad1", "impression").isNotEmpty() }
        view.performClick()
        // The video view plays again when it is attached again: still one start and one finish.
        root.removeView(view)
        root.addView(view)
        // This runs whatever the re-attach posted to the main looper. The check below then proves
        // no second start or finish was reported.
        ShadowLooper.idleMainLooper()
        val once = listOf("loaded:AdfurikunNativeAdInfo:Movie", "start:6010", "finish:6010:true", "click:6010")
        assertEquals(once, calls)
        // A second ad: its load and its movie are reported again.
        worker.preload()
        // Seven calls means the first four plus loaded, start and finish, with no second click.
        TestAds.waitFor("second finish") { calls.size == 7 }
        assertEquals(once + once.dropLast(1), calls)
        worker.destroy()
    }

    @Test fun blankSidFailsInitAndNoFillFailsLoad() {
        // A sid of one space counts as blank, so init fails and no view exists. The preload then
        // only sends a severe event.
        val blank = worker("amoad2", " ")
        assertNull(blank.getNativeAdView())
        blank.preload()
        TestAds.waitFor("severe event") { eventsOf(server, "amoad2", "severe").isNotEmpty() }
        com.amoad.AMoAdNativeViewManager.noFill = true
        val worker = worker("amoad3", "sid3")
        worker.preload()
        TestAds.waitFor("load failed") { calls.isNotEmpty() }
        assertEquals(listOf("loadFail:6010/null/Failure"), calls)
        assertFalse(worker.isPrepared())
    }
}
