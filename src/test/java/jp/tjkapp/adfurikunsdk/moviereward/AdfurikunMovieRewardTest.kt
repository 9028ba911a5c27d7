package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdfurikunMovieRewardTest {
    private val server = TestAds.startServer()

    @After fun tearDown() { server.stop(); TestAds.resetNoFill() }

    @Test fun vungleRewardPreparesPlaysRewardsAndCloses() {
        server.setSettings("movie1", TestAds.settings(server, 12, listOf(
            TestAds.network("6006", mapOf("application_id" to "vapp", "placement_reference_id" to "vplace")))))
        val calls = mutableListOf<String>()
        val reward = AdfurikunMovieReward("movie1", Robolectric.buildActivity(Activity::class.java).setup().get(), true)
        reward.setAdfurikunMovieRewardListener(object : AdfurikunMovieRewardListener {
            override fun onPrepareSuccess(isTestModeNetworkFailed: Boolean) { calls.add("prepared") }
            override fun onPrepareFailure(error: AdfurikunMovieError?) { calls.add("failure:${error?.errorType}") }
            override fun onStartPlaying(data: MovieRewardData) { calls.add("start:${data.adNetworkKey}") }
            override fun onFinishedPlaying(data: MovieRewardData) { calls.add("finish:${data.getAdfurikunAppId()}") }
            override fun onAdClose(data: MovieRewardData) { calls.add("close") }
            override fun onFailedPlaying(data: MovieRewardData, error: AdfurikunMovieError?) { calls.add("failed") }
        })
        reward.load()
        TestAds.waitFor("prepared", 20000) { calls.isNotEmpty() }
        assertEquals(listOf("prepared"), calls)
        assertTrue(reward.isPrepared)
        reward.play()
        TestAds.waitFor("closed") { "close" in calls }
        assertEquals(listOf("prepared", "start:6006", "finish:movie1", "close"), calls)
        TestAds.waitFor("impression and close events") { TestAds.eventNames(server).containsAll(listOf("impression", "close")) }
    }
}
