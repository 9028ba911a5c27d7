package jp.tjkapp.adfurikunsdk.moviereward

import adserver.StandInAdServer
import android.os.Bundle
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * Shared test set-up: the stand-in ad server with the manifest setting pointed at it, settings
 * JSON in the layout of stubs/adserver/README.md, the stand-ins' no-fill switches and a wait that
 * drives the main looper.
 */
object TestAds {
    /**
     * settings() gives each of these a URL on the server, so an event type missing here is never
     * received.
     */
    val EVENT_TYPES = listOf(
        "app_init", "ad_load", "ad_lookup", "ad_ready", "ad_fill", "impression", "close", "error",
        "information", "severe", "debug"
    )

    /** Starts the server, points `adfurikun_api_url` at it (plus any other meta-data) and inits the SDK. */
    fun startServer(metaData: Bundle = Bundle()): StandInAdServer {
        val server = StandInAdServer()
        server.start()
        val app = RuntimeEnvironment.getApplication()
        // Written into the manifest meta-data ahead of AdfurikunSdk.init, so the init that follows
        // runs with it.
        metaData.putString("adfurikun_api_url", server.url())
        // Replaces the whole bundle: meta-data a test set before is gone unless it is passed in
        // again.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData = metaData
        AdfurikunSdk.init(app)
        return server
    }

    /** One ad network of the settings: its key, its parameters and its weight for both countries. */
    fun network(key: String, params: Map<String, String>, weight: Int = 100): JSONObject =
        JSONObject().put("adNetworkKey", key).put("weight", JSONObject().put("ja", weight).put("en", weight))
            .put("params", JSONObject(params))

    /** Settings with every event type sent to the server, the given networks and extra values. */
    fun settings(
        server: StandInAdServer,
        bannerKind: Int,
        networks: List<JSONObject>,
        config: JSONObject = JSONObject(),
        values: JSONObject = JSONObject()
    ): String {
        val events = JSONObject()
        EVENT_TYPES.forEach { events.put(it, JSONObject().put("url", server.eventUrl(it)).put("isValid", 1)) }
        // The caller's values object is changed in place; passing one object to two calls
        // overwrites these keys.
        values.put("bannerKind", bannerKind).put("config", config).put("events", events).put("adNetworks", JSONArray(networks))
        return JSONObject().put("result", "ok").put("values", values).toString()
    }

    /** The names of the events the server has received. */
    fun eventNames(server: StandInAdServer): List<String> = server.events().map { JSONObject(it).optString("event") }

    /** Runs the main looper (moving its clock 100 ms a turn) until [cond] holds or [timeoutMs] of real time pass. */
    fun waitFor(what: String, timeoutMs: Long = 10000, cond: () -> Boolean) {
        // The deadline is real time. Each turn also moves the looper clock by 100 ms, so 10000 ms
        // allows up to about 500 turns, or roughly 50 s of posted delays.
        val end = System.currentTimeMillis() + timeoutMs
        while (!cond() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
        // Checked once more after the loop, so a condition met on the last turn still passes.
        assertTrue(what, cond())
    }

    /** Turns every stand-in network's no-fill switch off again. */
    fun resetNoFill() {
        // These switches are static and outlive a test.
        com.google.android.gms.ads.MobileAds.noFill = false
        com.mbridge.msdk.out.MBridgeSDKFactory.noFill = false
        com.bytedance.sdk.openadsdk.api.init.PAGSdk.noFill = false
        com.inmobi.sdk.InMobiSdk.noFill = false
        com.ironsource.mediationsdk.IronSource.noFill = false
        com.vungle.ads.VungleAds.noFill = false
        jp.maio.sdk.android.v2.request.MaioRequest.noFill = false
        com.amoad.AMoAdNativeViewManager.noFill = false
    }
}
