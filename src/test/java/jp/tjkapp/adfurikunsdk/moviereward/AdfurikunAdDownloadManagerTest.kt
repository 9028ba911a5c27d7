/*
 * Checks AdfurikunAdDownloadManager against a local HTTP server that answers every path with 3000
 * zero bytes and records each request path. Managers come from manager(), whose listener appends
 * every Response to answers; download() starts a download, waits for a new answer and reduces it
 * to success, cached, response code, size and error message. The tests cover saving and finding a
 * cached file, URLs with awkward encodings, a cut transfer, the file count limit and an offline
 * device.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.net.ConnectivityManager
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdfurikunAdDownloadManagerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val requests = CopyOnWriteArrayList<String>()
    // Serves 3000 bytes for every path.
    private val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { ex ->
            requests.add(ex.requestURI.path)
            ex.sendResponseHeaders(200, 3000)
            ex.responseBody.use { it.write(ByteArray(3000)) }
        }
        start()
    }
    private val base = "http://127.0.0.1:${http.address.port}"
    private val answers = CopyOnWriteArrayList<AdfurikunAdDownloadManager.Response>()

    /**
     * Gives the SDK the test application before any manager is made.
     */
    init { AdfurikunSdk.init(app) }

    @After fun tearDown() { http.stop(0) }

    /**
     * maxCount defaults to null; only the count-limit test passes one.
     */
    private fun manager(maxCount: Int? = null) = AdfurikunAdDownloadManager().apply {
        init(object : AdfurikunAdDownloadManager.Listener {
            override fun onDownloadFinish(response: AdfurikunAdDownloadManager.Response) { answers.add(response) }
        }, 1, maxCount)
    }

    private fun AdfurikunAdDownloadManager.download(path: String): List<Any> {
        val before = answers.size
        startDownload("$base/$path")
        TestAds.waitFor("download of $path") { answers.size > before }
        return answers.last().let { listOf(it.isSuccess, it.isCached, it.responseCode, it.downloadedContentsSize, it.errorMessage) }
    }

    @Test fun downloadsIntoTheAdFolderThenFindsItCached() {
        val manager = manager()
        assertEquals(listOf(true, false, 200, 3000, ""), manager.download("movie/ad.mp4"))
        val file = manager.existPrepareAdList().single()
        // The file is kept under files/adfurikun/rewardad with the URL's extension and its full
        // 3000 bytes.
        assertEquals(listOf(File(app.filesDir, "adfurikun/rewardad"), "mp4", 3000L), listOf(file.parentFile, file.extension, file.length()))

        // A second download of the same URL sends no request and answers cached, with code -1,
        // size 0 and no error.
        assertEquals(listOf(false, true, -1, 0, ""), manager.download("movie/ad.mp4"))
        assertEquals(1, requests.size)
        // Another manager finds the same file without a request.
        assertEquals(true, manager().setupValidAdCache("$base/movie/ad.mp4"))
    }

    @Test fun aUrlWhoseBase64HoldsASlashIsSavedAndFound() {
        // A '?' at an index of 2 mod 3 gives a '/' in the URL's plain Base64.
        var path = "ad.mp4?v=1"
        // Prefixes "x" until the '?' falls at such an index, which depends on how many digits the
        // port has.
        while ("$base/$path".indexOf('?') % 3 != 2) path = "x$path"
        val manager = manager()
        assertEquals(listOf(true, false, 200, 3000, ""), manager.download(path))
        assertEquals(listOf(false, true, -1, 0, ""), manager.download(path))
        // No extension in the path: the host's dots make no folder of the name.
        assertEquals(listOf(true, false, 200, 3000, ""), manager.download("movie"))
        assertEquals(listOf(false, true, -1, 0, ""), manager.download("movie"))
    }

    @Test fun aBrokenDownloadIsNotTakenAsCached() {
        // Headers and 1000 of 3000 bytes, then the connection is reset.
        val broken = ServerSocket(0, 0, InetAddress.getByName("127.0.0.1"))
        // Serves two connections, one for each download attempt below.
        thread { repeat(2) { broken.accept().use { s ->
            s.getInputStream().read(ByteArray(4096))
            s.getOutputStream().apply { write("HTTP/1.1 200 OK\r\nContent-Length: 3000\r\n\r\n".toByteArray()); write(ByteArray(1000)); flush() }
            Thread.sleep(300)
            // Linger 0 makes close send a reset instead of a normal end, so the client sees the
            // transfer cut.
            s.setSoLinger(true, 0)
        } } }
        val manager = manager()
        repeat(2) {
            val before = answers.size
            manager.startDownload("http://127.0.0.1:${broken.localPort}/cut.mp4")
            TestAds.waitFor("broken download") { answers.size > before }
            // Neither attempt counts as success or as cached, so the first partial file is not
            // reused by the second.
            assertEquals(listOf(false, false), answers.last().let { listOf(it.isSuccess, it.isCached) })
        }
        broken.close()
    }

    @Test fun theCountLimitRemovesTheOldestFile() {
        val manager = manager(2)
        listOf("a", "b", "c").forEachIndexed { i, name ->
            manager.download("$name.mp4")
            // Ascending modification times make a the oldest file, then b, then c.
            manager.existPrepareAdList().last().setLastModified(1_000_000L * (i + 1))
        }
        val (a, b, c) = manager.existPrepareAdList()
        manager.download("d.mp4")
        // With a limit of 2, downloading d removes only a, leaving b, c and d.
        assertEquals(listOf(false, true, true), listOf(a, b, c).map { it.isFile })
        assertEquals(3, manager.existPrepareAdList().size)
    }

    @Test fun offlineAnswers503() {
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        // Null capabilities on the active network make the device offline; the manager then
        // answers 503 with NETWORK_OFFLINE and sends no request.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, null)
        assertEquals(listOf(false, false, 503, 0, AdfurikunAdDownloadManager.NETWORK_OFFLINE), manager().download("ad.mp4"))
        assertEquals(0, requests.size)
    }
}
