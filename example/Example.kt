/*
 * Walks an app and a MAX host through the SDK under Robolectric, against settings registered on a
 * StandInAdServer. It registers one settings document per app id, points the app's manifest
 * metadata adfurikun_api_url at the server, initializes AdfurikunSdk, then drives an app-open ad,
 * a rewarded ad through AdfurikunMaxReward and three native workers through showWorker. Every
 * listener callback adds a marker string to done, and runUntil pumps the main looper until that
 * marker shows up or 20 s pass; this is what puts the asynchronous steps in order. At the end it
 * prints the events the server recorded, grouped by app id, and stops the server.
 */
package example

import adserver.StandInAdServer
import android.app.Activity
import android.os.Bundle
import android.widget.LinearLayout
import com.applovin.mediation.MaxReward
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters
import java.util.UUID
import java.util.concurrent.TimeUnit
import jp.tjkapp.adfurikunsdk.moviereward.*
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * The example (not a test): an app's part and the MAX host's part, with Robolectric as the Android
 * host, against the stand-ins in stubs/. Run it with `mvn -B test -Pexample`.
 */
@RunWith(RobolectricTestRunner::class)
class Example {
    private val server = StandInAdServer()
    /**
     * Markers added by the listener callbacks and polled by runUntil; each failure callback adds
     * the same marker as its success callback, so a wait ends on either outcome.
     */
    private val done = mutableSetOf<String>()
    /**
     * Assigned in run before any showWorker call; showWorker adds views to it, so calling
     * showWorker earlier would throw.
     */
    private lateinit var screen: LinearLayout

    /**
     * Indents each callback line by two spaces under the section headings.
     */
    private fun say(line: String) = println("  $line")

    /** Settings for one app id (stubs/adserver/README.md): one ad network, every event sent here. */
    private fun settings(bannerKind: Int, key: String, vararg params: Pair<String, String>): String {
        // One entry per event type, each as {"url": server.eventUrl(type), "isValid": 1}, which is
        // the form AdInfo reads into AdInfoEvent.
        val events = JSONObject()
        listOf("app_init", "ad_load", "ad_lookup", "ad_ready", "ad_fill", "impression", "close", "error", "information")
            .forEach { events.put(it, JSONObject().put("url", server.eventUrl(it)).put("isValid", 1)) }
        // A single network weighted 100 for both "ja" and "en"; the vararg pairs become its params
        // object.
        val network = JSONObject().put("adNetworkKey", key).put("weight", JSONObject().put("ja", 100).put("en", 100))
            .put("params", JSONObject(mapOf(*params)))
        // AdInfo.convertAdInfo returns null unless "result" is "ok", so the wrapper is required
        // for the settings to be accepted.
        return JSONObject().put("result", "ok").put("values", JSONObject().put("bannerKind", bannerKind)
            .put("events", events).put("adNetworks", JSONArray().put(network))).toString()
    }

    /** Runs the main looper until [what] has been seen (or 20 s pass). */
    private fun runUntil(what: String) {
        val end = System.currentTimeMillis() + 20000
        // Each pass advances the main looper by 100 ms, then sleeps 20 ms of real time so work on
        // background threads can progress.
        while (what !in done && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
        // A timeout only prints a line; run carries on with the next step.
        if (what !in done) say("(no $what within 20 s)")
    }

    @Test fun run() {
        // Started before setSettings and before url() is read for the manifest.
        server.start()
        // The bannerKind given here matches the adType that showWorker later passes for the same
        // app id (21, 26, 15).
        server.setSettings("example_appopen", settings(27, "6019", "ad_unit_id" to "admob-appopen"))
        server.setSettings("example_reward", settings(12, "6006", "application_id" to "vungle-app", "placement_reference_id" to "vungle-place"))
        server.setSettings("example_banner", settings(21, "6110", "app_key" to "is-app", "instance_id" to "is-banner"))
        server.setSettings("example_rect", settings(26, "6190", "account_id" to "inmobi-account", "placement_id" to "1234"))
        server.setSettings("example_native", settings(15, "6010", "sid" to "amoad-sid"))

        // The app's manifest: adfurikun_api_url points at the stand-in server.
        val app = RuntimeEnvironment.getApplication()
        // Set before AdfurikunSdk.init so the metadata is already in place when init runs.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData =
            Bundle().apply { putString("adfurikun_api_url", server.url()) }
        AdfurikunSdk.init(app)
        // setup() takes the activity through its lifecycle to the resumed state before any ad uses
        // it.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        screen = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        activity.setContentView(screen)

        println("== App-open ad (AdfurikunAppOpenAd, app id example_appopen)")
        val appOpen = AdfurikunAppOpenAd("example_appopen", activity)
        appOpen.setAdfurikunAppOpenAdListener(object : AdfurikunAppOpenAdListener {
            override fun onPrepareSuccess(appId: String?) { say("onPrepareSuccess($appId)"); done += "appopen prepared" }
            override fun onPrepareFailure(appId: String?, error: AdfurikunMovieError) {
                say("onPrepareFailure($appId, ${error.errorType})"); done += "appopen prepared"
            }
            override fun onStartPlaying(data: AppOpenAdData) { say("onStartPlaying from ${data.adnetworkName} (${data.adnetworkKey})") }
            override fun onAdClose(data: AppOpenAdData) { say("onAdClose from ${data.adnetworkName} (${data.adnetworkKey})"); done += "appopen closed" }
            override fun onFailedPlaying(data: AppOpenAdData, error: AdfurikunMovieError?) {
                say("onFailedPlaying from ${data.adnetworkName}: ${error?.errorType}"); done += "appopen closed"
            }
        })
        // initialize comes before load; load(5000) then starts the app-open ad's preparation.
        appOpen.initialize()
        appOpen.load(5000)
        runUntil("appopen prepared")
        // play is called only when the ad is prepared; after a prepare failure there is no close
        // to wait for.
        if (appOpen.isPrepared()) { appOpen.play(activity); runUntil("appopen closed") }

        println("== Rewarded video through the MAX adapter (AdfurikunMaxReward, placement example_reward)")
        val max = AdfurikunMaxReward(null)
        max.initialize(null, activity) { status, _ -> say("initialize: $status") }
        // The same parameters object serves both loadRewardedAd and showRewardedAd.
        val parameters = MaxAdapterResponseParameters("example_reward", emptyMap())
        val host = object : MaxRewardedAdapterListener {
            override fun onRewardedAdLoaded() { say("onRewardedAdLoaded"); done += "max loaded" }
            override fun onRewardedAdLoadFailed(error: MaxAdapterError) { say("onRewardedAdLoadFailed($error)"); done += "max loaded" }
            override fun onRewardedAdDisplayed() { say("onRewardedAdDisplayed") }
            override fun onRewardedAdDisplayFailed(error: MaxAdapterError) { say("onRewardedAdDisplayFailed($error)"); done += "max hidden" }
            override fun onUserRewarded(reward: MaxReward) { say("onUserRewarded") }
            override fun onRewardedAdHidden() { say("onRewardedAdHidden"); done += "max hidden" }
        }
        max.loadRewardedAd(parameters, activity, host)
        runUntil("max loaded")
        // Reached after either load callback, or after the 20 s timeout.
        max.showRewardedAd(parameters, activity, host)
        runUntil("max hidden")

        // Banner, rectangle and native video: the app fetches the settings, makes the worker with
        // the public constructor and shows the ad's view on its screen.
        showWorker("Banner (BannerWorker_IronSource)", "example_banner", 21) { BannerWorker_IronSource(it) }
        // Each factory receives the adNetworkKey of the first network in that app id's settings.
        showWorker("Rectangle (BannerWorker_InMobi)", "example_rect", 26) { BannerWorker_InMobi(it) }
        showWorker("Native video (NativeAdWorker_AmoAd)", "example_native", 15) { NativeAdWorker_AmoAd(it) }

        Thread.sleep(1000) // the last events are posted from a background thread
        ShadowLooper.idleMainLooper()
        println("== Events the stand-in server got")
        // Each recorded event string is parsed as JSON and grouped by app_id; an event prints as
        // its name followed by the key in parentheses when adnetwork_key is present, for example
        // "ad_ready(6006)".
        server.events().map { JSONObject(it) }.groupBy { it.optString("app_id") }.forEach { (appId, events) ->
            say("$appId: " + events.joinToString(", ") { e -> e.optString("event") + e.optString("adnetwork_key").let { if (it.isEmpty()) "" else "($it)" } })
        }
        server.stop()
    }

    /**
     * Fetches the settings with GetInfo, takes the first network, builds its worker with create,
     * preloads it, then adds its view to screen, plays it and clicks it.
     */
    private fun showWorker(title: String, appId: String, adType: Int, create: (String) -> NativeAdWorker) {
        println("== $title, app id $appId")
        // A new random UUID string is used on every call.
        val getInfo = GetInfo(appId, null, adType, UUID.randomUUID().toString())
        getInfo.setGetInfoListener(object : GetInfo.GetInfoListener {
            // adInfo is stored on getInfo before the marker is set, because the code after the
            // wait reads getInfo.adInfo.
            override fun updateSuccess(adInfo: AdInfo) { getInfo.adInfo = adInfo; done += "$appId settings" }
            override fun updateFail(returnCode: Int, resultMessage: String?, exception: Exception?) {
                say("settings failed: $returnCode $resultMessage"); done += "$appId settings"
            }
        })
        getInfo.forceUpdate()
        runUntil("$appId settings")
        // Returns with no worker when the settings failed or list no network.
        val detail = getInfo.adInfo?.adInfoDetailArray?.firstOrNull() ?: return
        val worker = create(detail.adNetworkKey)
        // init runs first; the listener is assigned before preload, so load callbacks already have
        // a receiver.
        worker.init(detail, getInfo)
        worker.workerListener = object : NativeAdWorker.WorkerListener {
            override fun onLoadSuccess(adInfo: AdfurikunNativeAdInfo) {
                say("onLoadSuccess from ${adInfo.worker.getAdNetworkName()} (${adInfo.adNetworkKey}): ${adInfo.javaClass.simpleName}, ${adInfo.getMediaTypeStatus()}")
                done += "$appId loaded"
            }
            override fun onLoadFail(adNetworkError: AdNetworkError) { say("onLoadFail $adNetworkError"); done += "$appId loaded" }
            override fun onClick(adNetworkKey: String) { say("onClick from $adNetworkKey") }
            override fun onMovieStart(adNetworkKey: String) { say("onMovieStart from $adNetworkKey") }
            override fun onMovieFinish(adNetworkKey: String, isSuccess: Boolean) { say("onMovieFinish from $adNetworkKey, success=$isSuccess") }
            override fun onMovieFailed(adNetworkKey: String, error: AdfurikunMovieError) { say("onMovieFailed from $adNetworkKey: ${error.errorType}") }
        }
        worker.preload()
        runUntil("$appId loaded")
        // Without a view, nothing is shown or played.
        val view = worker.getNativeAdView() ?: return
        worker.setup(320, 180)
        screen.addView(view)
        worker.play()
        // Advances the main looper by 1 s so callbacks posted during playback are delivered before
        // the click.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        view.performClick()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
    }
}
