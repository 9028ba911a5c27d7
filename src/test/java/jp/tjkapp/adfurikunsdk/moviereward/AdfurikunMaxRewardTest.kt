/*
 * Drives AdfurikunMaxReward the way the AppLovin MAX host would: initialize, then loadRewardedAd
 * and showRewardedAd with response parameters carrying the app id, and a
 * MaxRewardedAdapterListener that writes each callback into calls. The settings served for each
 * app id name one network, key 6006, with Vungle parameters, so loading and showing go through
 * VungleAds, whose noFill and failPlay flags force the failure paths. Each test then compares
 * calls with the exact sequence it expects. tearDown stops the server and clears both flags so
 * that later tests load and play normally.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import com.applovin.mediation.MaxReward
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters
import com.applovin.sdk.AppLovinSdk
import com.vungle.ads.VungleAds
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The MAX host's part: the adapter it loads, with the listener it hands over. */
@RunWith(RobolectricTestRunner::class)
class AdfurikunMaxRewardTest {
    private val server = TestAds.startServer()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val calls = mutableListOf<String>()
    /**
     * Errors are kept in their toString form, so the tests compare them with MaxAdapterError
     * constants put into strings the same way.
     */
    private val host = object : MaxRewardedAdapterListener {
        override fun onRewardedAdLoaded() { calls.add("loaded") }
        override fun onRewardedAdLoadFailed(error: MaxAdapterError) { calls.add("loadFailed:$error") }
        override fun onRewardedAdDisplayed() { calls.add("displayed") }
        override fun onRewardedAdDisplayFailed(error: MaxAdapterError) { calls.add("displayFailed:$error") }
        override fun onUserRewarded(reward: MaxReward) { calls.add("rewarded") }
        override fun onRewardedAdHidden() { calls.add("hidden") }
    }

    @After fun tearDown() { server.stop(); TestAds.resetNoFill(); VungleAds.failPlay = false }

    private fun vungleApp(appId: String) = server.setSettings(appId, TestAds.settings(server, 12, listOf(
        TestAds.network("6006", mapOf("application_id" to "vapp", "placement_reference_id" to "vplace")))))

    /**
     * The first argument is the app id; the optional extras are passed at show time as custom
     * parameters.
     */
    private fun params(appId: String, extras: Map<String, Any>? = null) = MaxAdapterResponseParameters(appId, extras)

    @Test fun hostInitializesLoadsAndShowsWithCustomParams() {
        vungleApp("max1")
        val adapter = AdfurikunMaxReward(AppLovinSdk())
        adapter.initialize(MaxAdapterInitializationParameters(), activity) { status, _ -> calls.add("init:$status") }
        adapter.loadRewardedAd(params("max1"), activity, host)
        // A load may take up to 20 s before the host hears "loaded".
        TestAds.waitFor("loaded", 20000) { "loaded" in calls }
        // The extras given at show, user u1, must reach the server as custom_params of the
        // impression and close events.
        adapter.showRewardedAd(params("max1", mapOf("user" to "u1")), activity, host)
        TestAds.waitFor("hidden") { "hidden" in calls }
        // The exact order matters: the init callback first, then one of each play callback and no
        // extra call.
        assertEquals(listOf("init:INITIALIZED_SUCCESS", "loaded", "displayed", "rewarded", "hidden"), calls)
        TestAds.waitFor("impression and close events with the custom params") {
            server.events().map { JSONObject(it) }.filter { it.optJSONObject("custom_params")?.optString("user") == "u1" }
                .map { it.optString("event") }.containsAll(listOf("impression", "close"))
        }
    }

    @Test fun blankPlacementNotReadyAndPlayFailureReachTheHost() {
        // The blank app id is refused in the call itself: the assertion follows with no wait.
        AdfurikunMaxReward(null).loadRewardedAd(params(" "), activity, host)
        assertEquals(listOf("loadFailed:${MaxAdapterError.BAD_REQUEST}"), calls)
        vungleApp("max2")
        val adapter = AdfurikunMaxReward(null)
        adapter.loadRewardedAd(params("max2"), activity, host)
        // Shown right after the load starts, before "loaded", so the host gets AD_NOT_READY at
        // once.
        adapter.showRewardedAd(params("max2"), activity, host)
        assertEquals("displayFailed:${MaxAdapterError.AD_NOT_READY}", calls.last())
        TestAds.waitFor("loaded", 20000) { "loaded" in calls }
        VungleAds.failPlay = true
        adapter.showRewardedAd(params("max2"), activity, host)
        // Four calls by now: the BAD_REQUEST load failure, the AD_NOT_READY display failure,
        // "loaded", and this display failure.
        TestAds.waitFor("display failed") { calls.size == 4 }
        assertEquals("displayFailed:${MaxAdapterError.INTERNAL_ERROR}", calls.last())
    }

    @Test fun failedLoadsReachTheHost() {
        VungleAds.noFill = true
        vungleApp("max3")
        AdfurikunMaxReward(null).loadRewardedAd(params("max3"), activity, host)
        TestAds.waitFor("no fill", 20000) { calls.isNotEmpty() }
        // An app id with no settings on the server ends in INTERNAL_ERROR, not BAD_REQUEST as the
        // blank one did.
        AdfurikunMaxReward(null).loadRewardedAd(params("bad id!"), activity, host)
        TestAds.waitFor("refused", 20000) { calls.size == 2 }
        assertEquals(listOf("loadFailed:${MaxAdapterError.NO_FILL}", "loadFailed:${MaxAdapterError.INTERNAL_ERROR}"), calls)
    }
}
