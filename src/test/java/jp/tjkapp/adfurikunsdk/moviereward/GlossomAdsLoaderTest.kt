/*
 * Runs GlossomAdsDataLoader against a local HTTP server on a free loopback port and checks both
 * what reaches the server and what the finish listener gets. The handler records each request's
 * method, raw query, Content-Encoding header and body in seen. It can block on the held latch
 * while hold is set, then answers with the current status and a two-line body. The run helper
 * starts one load, drives the main looper until a new answer arrives, and reduces that answer to
 * success, timeout, code, and data or error message.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.net.ConnectivityManager
import android.os.AsyncTask
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.zip.GZIPInputStream
import jp.tjkapp.adfurikunsdk.moviereward.GlossomAdsLoader.HttpMethod
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class GlossomAdsLoaderTest {
    // What the local server was sent: "method query content-encoding" and the body.
    private val seen = CopyOnWriteArrayList<Pair<String, ByteArray>>()
    /**
     * Volatile because the server's pool threads read it while the test thread changes it, as when
     * it is set to 404 mid-test.
     */
    @Volatile private var status = 200
    private val held = CountDownLatch(1)
    /**
     * While true, each request waits on held for up to 30 seconds. A CountDownLatch can't be
     * reset, so after the first countDown every later request passes straight through.
     */
    @Volatile private var hold = false
    private val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { ex ->
            seen.add("${ex.requestMethod} ${ex.requestURI.rawQuery} ${ex.requestHeaders.getFirst("Content-Encoding")}" to ex.requestBody.readBytes())
            if (hold) held.await(30, TimeUnit.SECONDS)
            val out = "answer\nto ${ex.requestMethod}".toByteArray()
            ex.sendResponseHeaders(status, out.size.toLong())
            ex.responseBody.use { it.write(out) }
        }
        // A cached pool lets a second request be served while an earlier one is still blocked on
        // held, which timeoutsAnswerOnce needs.
        executor = Executors.newCachedThreadPool()
        start()
    }
    private val url = "http://127.0.0.1:${http.address.port}/api"
    private val answers = CopyOnWriteArrayList<GlossomAdsResponse>()
    // Keeps a copy: after a forced timeout the loader's thread still writes into the object it handed on.
    private val listener = object : GlossomAdsLoader.OnLoaderFinishListener {
        override fun finishLoad(response: GlossomAdsResponse) { answers.add(response.copy()) }
    }

    init { AdfurikunSdk.init(RuntimeEnvironment.getApplication()) }

    /**
     * Counting down first frees any handler thread still waiting on held before the server stops.
     */
    @After fun tearDown() { held.countDown(); http.stop(0) }

    private fun run(loader: GlossomAdsLoader): List<Any?> {
        // Counting answers from this point means an earlier load's answer can't satisfy the wait.
        val before = answers.size
        assertEquals(true, loader.load())
        TestAds.waitFor("answer") { answers.size > before }
        return answers.last().let { listOf(it.success, it.timeout, it.responseCode, if (it.success) it.data else it.errorMessage) }
    }

    @Test fun getWithParamsAndPostsOfJsonAndGzipReachTheServerAndReadTheAnswer() {
        val get = GlossomAdsDataLoader(listener, url, HttpMethod.GET).apply { mParams = hashMapOf("app_id" to "a b&c") }
        assertEquals(listOf(true, false, 200, "answerto GET"), run(get))
        // Form encoding turns the space into + and the & into %26. A GET carries no
        // Content-Encoding, which shows up as null.
        assertEquals("GET app_id=a+b%26c null", seen[0].first)
        assertEquals("$url?app_id=a+b%26c", answers[0].requestUrl)

        val json = "{\"event\":\"é\"}"
        run(GlossomAdsDataLoader(listener, url, HttpMethod.POST, json))
        run(GlossomAdsDataLoader(listener, url, HttpMethod.POST, json, bodyCompression = GlossomAdsLoader.EVENT_BODY_GZIP))
        assertEquals(listOf("POST null null" to json, "POST null gzip" to json),
            listOf(seen[1].first to String(seen[1].second), seen[2].first to String(GZIPInputStream(seen[2].second.inputStream()).readBytes())))

        // An error status gives its code and the error body as the message.
        status = 404
        // The loader joins the two body lines without their line break, giving "answerto GET".
        assertEquals(listOf(false, false, 404, "answerto GET"), run(GlossomAdsDataLoader(listener, url, HttpMethod.GET)))
    }

    @Test fun offlineAnswers503WithoutARequest() {
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, null)
        assertEquals(listOf(false, false, 503, "network is offline"), run(GlossomAdsDataLoader(listener, url, HttpMethod.GET)))
        assertEquals(0, seen.size)
    }

    @Test fun timeoutsAnswerOnce() {
        hold = true
        // With a 300 ms read timeout the held request gives timeout true and response code -1. The
        // slice keeps only those two values.
        assertEquals(listOf(true, -1), run(GlossomAdsDataLoader(listener, url, HttpMethod.GET, readTimeOut = 300)).slice(1..2))

        // The forced timeout answers before the server does; the late answer, and the first
        // loader's timer (cancelled by its answer), deliver nothing more.
        val loader = GlossomAdsDataLoader(listener, url, HttpMethod.GET)
        loader.load()
        TestAds.waitFor("request sent") { seen.size == 2 }
        // This moves the main looper's clock by FORCE_TIMEOUT_MS while the server still holds the
        // request, so only the forced timeout can answer.
        ShadowLooper.idleMainLooper(GlossomAdsLoader.FORCE_TIMEOUT_MS, TimeUnit.MILLISECONDS)
        TestAds.waitFor("forced timeout") { answers.size == 2 }
        assertEquals(listOf(false, true, "network is timeout"), answers[1].let { listOf(it.success, it.timeout, it.errorMessage) })
        held.countDown()
        // Waiting for FINISHED gives the late server answer its chance to arrive before the count
        // is checked.
        TestAds.waitFor("loader finished") { loader.status == AsyncTask.Status.FINISHED }
        assertEquals(2, answers.size)
    }
}
