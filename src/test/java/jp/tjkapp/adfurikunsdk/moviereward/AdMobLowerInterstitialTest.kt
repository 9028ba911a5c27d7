/*
 * Checks AdMobLowerInterstitial under Robolectric by recording each listener callback as a string
 * in calls, in arrival order, and comparing that list after waiting for a new entry. One test runs
 * a full load, play and close and checks the consent extra sent with each request; the other runs
 * a load that finds no ad.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdMobLowerInterstitialTest {
    private val calls = mutableListOf<String>()
    private val ad = AdMobLowerInterstitial().apply {
        init(Robolectric.buildActivity(Activity::class.java).setup().get(), "unit")
        setListener(object : AdMobLowerFullScreenListener {
            override fun onPrepareSuccess() { calls.add("prepared") }
            override fun onPrepareFailure(errorCode: Int) { calls.add("failure:$errorCode") }
            override fun onStartPlaying() { calls.add("start") }
            override fun onFinishPlaying() { calls.add("finish") }
            override fun onAdClose() { calls.add("close") }
            override fun onAdClicked() { calls.add("click") }
        })
    }

    @After fun tearDown() { TestAds.resetNoFill() }

    /**
     * Waits until some callback follows the load, then returns the "npa" extra of the last request
     * to the AdMob adapter, or null when there is none.
     */
    private fun loadAndWait(consent: Boolean?): String? {
        val before = calls.size
        ad.load(consent)
        TestAds.waitFor("load answered") { calls.size > before }
        return InterstitialAd.lastRequest.getNetworkExtrasBundle(AdMobAdapter::class.java)?.getString("npa")
    }

    @Test fun loadsWithConsentExtraPlaysAndCloses() {
        assertNull("no npa without consent", loadAndWait(null))
        assertTrue(ad.isPrepared())
        ad.play()
        TestAds.waitFor("closed") { "close" in calls }
        assertEquals(listOf("prepared", "start", "finish", "close"), calls)
        assertFalse(ad.isPrepared())
        // Consent gives personalized ads ("npa" 0), a refusal non-personalized ones ("npa" 1).
        assertEquals("0", loadAndWait(true))
        assertEquals("1", loadAndWait(false))
        // The two later loads add only "prepared", since no play follows them.
        assertEquals(listOf("prepared", "start", "finish", "close", "prepared", "prepared"), calls)
    }

    @Test fun failedLoadReportsTheCode() {
        // Every load now finds no ad: the listener gets code 3 and nothing is prepared.
        MobileAds.noFill = true
        loadAndWait(null)
        assertEquals(listOf("failure:3"), calls)
        assertFalse(ad.isPrepared())
    }
}
