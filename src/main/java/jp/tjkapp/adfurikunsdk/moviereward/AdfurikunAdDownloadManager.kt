/*
 * Downloads one ad file at a time into a folder under the app's files or cache path on a
 * background thread, and evicts the oldest files by count and free space. startDownload records
 * the URL and target file and starts a DownloadImageTask. That task evicts, then downloads unless
 * the file already exists, adds kept files to prepareFiles and reports a Response to the Listener.
 * init should run first so that the listener and limits are set. setupValidAdCache registers a
 * file that is already cached, using the same Base64 name scheme, without any network access.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.util.Base64
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import org.json.JSONException

/**
 * useFilesDir picks the app files path when true and the cache path when false; every directory
 * lookup in this instance passes it to getAdDirectory.
 */
class AdfurikunAdDownloadManager(private val useFilesDir: Boolean = true) {


    /**
     * onDownloadFinish is called on the download thread, not the caller's thread, once per
     * download and only while a listener is set.
     */
    interface Listener {
        @Throws(JSONException::class)
        fun onDownloadFinish(response: Response)
    }

    companion object {
        /**
         * In milliseconds, because HttpURLConnection timeouts take milliseconds. 20 * 1000 gives
         * 20 seconds.
         */
        const val CONNECTION_TIMEOUT_MS = 20 * 1000 // 20s
        /**
         * Same unit as the connect timeout: a read that waits 20 seconds fails with
         * SocketTimeoutException.
         */
        const val READ_TIMEOUT_MS = 20 * 1000

        /**
         * These strings become Response.errorMessage for the offline case and the socket-timeout
         * case.
         */
        const val NETWORK_OFFLINE = "network is offline"
        const val NETWORK_TIMEOUT = "network is timeout"

        const val MAXIMUM_AD_CACHE = 20

        /**
         * Stamps every regular file with the current time, so the oldest-first eviction (sortedBy
         * lastModified) removes them last; a null list does nothing and errors are ignored.
         */
        @JvmStatic
        fun setLastModified(list: ArrayList<File>?) {
            try {
                list?.let {
                    val lastModified = System.currentTimeMillis()
                    for (file in it) {
                        if (file.isFile) {
                            file.setLastModified(lastModified)
                        }
                    }
                }
            } catch (e: Exception) {
                // nothing
            }
        }

        /**
         * Deletes directory entries in listing order and stops at the first delete that returns
         * false, so entries after it stay on disk.
         */
        @JvmStatic
        fun deleteAdCacheAll(useFilesDir: Boolean = true) {
            try {
                val deleteFiles: Array<File>? = getAdDirectory(useFilesDir).listFiles()
                if (null != deleteFiles) {
                    for (i in deleteFiles.indices) {
                        if (!deleteFiles[i].delete()) {
                            break
                        }
                    }
                }
            } catch (e: Exception) {
                // nothing
            }
        }

        /**
         * The path is the base path from getAppInfo, then ADFURIKUN_FOLDER, then "rewardad/"; any
         * exception leaves the builder holding whatever was appended so far.
         */
        @JvmStatic
        private fun getAdDirectory(useFilesDir: Boolean): File {
            val filePath = StringBuilder()
            try {
                filePath.append(
                    if (useFilesDir) {
                        AdfurikunSdk.getAppInfo()?.filesPath
                    } else {
                        AdfurikunSdk.getAppInfo()?.cachePath
                    }
                )
                filePath.append(Constants.ADFURIKUN_FOLDER)
                filePath.append("rewardad")
                filePath.append("/")
            } catch (e: Exception) {
                // nothing
            }
            return File(filePath.toString())
        }

        @JvmStatic
        fun getFileExtensionSuffix(url: String?): String {
            var result = ""
            if (!(null == url || url.isBlank())) {
                // Taken from the last path segment, without the query or fragment.
                val name = url.substringBefore('?').substringBefore('#').substringAfterLast('/')
                val index = name.lastIndexOf(".")
                if (index != -1) {
                    result = name.substring(index + 1)
                }
            }
            return result
        }
    }

    /**
     * Both the download thread and the caller's setupValidAdCache add files here; getPrepareAdList
     * hands out this same list, not a copy.
     */
    private val prepareFiles: ArrayList<File> = ArrayList()
    private var downloadFile: File? = null
    private var listener: Listener? = null
    /**
     * Cleared by the task's own run() when it ends and by destroy().
     */
    private var downloadTask: DownloadImageTask? = null

    private var contentsUrl = ""
    private var cacheDirPath = ""

    /**
     * Defaults are 20 files and 52,428,800 bytes (50 MB); init may replace them. The byte limit is
     * compared with free storage, not with the folder's size.
     */
    private var maxCacheCount: Int = MAXIMUM_AD_CACHE
    private var maxCacheBytes: Long = 1024 * 1024 * 50


    /**
     * contentsSize holds the Content-Length header, -1 when the header is absent; elapsedTime is
     * in seconds and downloadSpeed is in MB per second.
     */
    data class Response(
        var isSuccess: Boolean = false,
        var isCached: Boolean = false,
        var responseCode: Int = -1,
        var contentsUrl: String = "",
        var contentsSize: Int = 0,
        var downloadedContentsSize: Int = 0,
        var elapsedTime: Float = 0f,
        var downloadSpeed: Float = 0f,
        var errorMessage: String = ""
    )

    fun isFiles(): Boolean {
        return useFilesDir
    }

    /**
     * Returns at once; the thread it starts reads contentsUrl and downloadFile, so a second call
     * before the first task ends changes what that task uses.
     */
    fun startDownload(url: String) {
        contentsUrl = url

        val adDirectory = getAdDirectory(useFilesDir)
        if (!adDirectory.exists()) {
            adDirectory.mkdirs()
        }
        createAdDownloadPath()
        cacheDirPath = adDirectory.absolutePath

        val suffix = getFileExtensionSuffix(url)
        // The cache file name is the file-name-safe Base64 of the URL plus its suffix.
        // setupValidAdCache uses the same encoding, so a later lookup finds this file.
        val enName = Base64.encodeToString(url.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP)
        // With an empty suffix the name ends in ".", which matches the name setupValidAdCache
        // builds.
        downloadFile = File("$adDirectory/$enName.$suffix")

        downloadTask = DownloadImageTask()
        downloadTask!!.start()
    }

    inner class DownloadImageTask : Thread() {
        private var startTime: Long = 0

        private fun download() {
            startTime = System.currentTimeMillis()

            val response = Response()
            response.contentsUrl = contentsUrl

            var connection: HttpURLConnection? = null
            var inputStream: InputStream? = null
            var inputBufferStream: BufferedInputStream? = null
            var outputStream: BufferedOutputStream? = null
            try {
                // Before anything else, removes at most one oldest file if the folder holds more
                // than maxCacheCount entries.
                deleteAdCache()
                // When the target file already exists, no request is made and the response is
                // marked cached.
                if (!isDownloaded) {
                    if (AdfurikunSdk.isConnected()) {
                        val url = URL(contentsUrl)
                        connection = url.openConnection() as HttpURLConnection
                        connection.readTimeout = READ_TIMEOUT_MS
                        connection.connectTimeout = CONNECTION_TIMEOUT_MS
                        connection.doInput = true
                        connection.instanceFollowRedirects = true

                        connection.connect()
                        response.responseCode = connection.responseCode
                        response.contentsSize = connection.contentLength

                        // Eviction runs with the announced size before writing; a size of -1 never
                        // meets the "free space <= size" test.
                        deleteAdCacheNotEnoughMemoryOrCountLimit(response.contentsSize.toLong())

                        inputStream = connection.inputStream
                        inputBufferStream = BufferedInputStream(inputStream)
                        // Buffer size scales with the announced size: 5,242,880 bytes gives a
                        // chunk of 5, so 5,120-byte reads; anything under 1 MB, or -1, gives 1,024
                        // bytes.
                        var chunkSize = connection.contentLength / (1024 * 1024)
                        if (0 == chunkSize) {
                            chunkSize = 1
                        }

                        outputStream = BufferedOutputStream(FileOutputStream(downloadFile!!))
                        while (true) {
                            val buffer = ByteArray(1024 * chunkSize)
                            val bufferLength = inputBufferStream.read(buffer)
                            if (bufferLength <= 0) {
                                break
                            }
                            outputStream.write(buffer, 0, bufferLength)
                        }

                        outputStream.flush()

                        // This records the header value, not a count of the bytes written.
                        response.downloadedContentsSize = connection.contentLength
                        response.isSuccess = true

                    } else {
                        response.responseCode = 503
                        response.errorMessage = NETWORK_OFFLINE
                    }
                } else {
                    response.isCached = true
                }
            } catch (e: SocketTimeoutException) {
                response.errorMessage = NETWORK_TIMEOUT
            } catch(e: StackOverflowError) {
                response.errorMessage = e.message ?: ""
            } catch(e: OutOfMemoryError) {
                response.errorMessage = e.message ?: ""
            } catch(e: Exception) {
                // HttpURLConnection.getInputStream throws IOException for 4xx/5xx codes, and this
                // branch then replaces the stack trace with the server's error body. A null
                // errorStream makes the reader throw, so the stack trace is kept.
                response.errorMessage = GlossomAdsUtils.printStackTrace(e)
                connection?.let {
                    var reader: BufferedReader? = null
                    try {
                        response.downloadedContentsSize = it.contentLength
                        response.responseCode = it.responseCode

                        reader = BufferedReader(InputStreamReader(it.errorStream))
                        val sb = StringBuilder()
                        var line = reader.readLine()
                        while (null != line) {
                            sb.append(line)
                            line = reader.readLine()
                        }
                        response.errorMessage = sb.toString()
                    } catch (e: Exception) {
                        response.errorMessage = GlossomAdsUtils.printStackTrace(e)
                    } finally {
                        reader?.close()
                    }
                }
            } finally {
                inputStream?.close()
                inputBufferStream?.close()
                outputStream?.close()
                connection?.disconnect()
            }
            // A download that did not finish leaves no part of its file behind to be taken as cached.
            if (!response.isSuccess && !response.isCached) {
                downloadFile?.delete()
            }

            // Example: 4,000 ms becomes 4.0 seconds.
            response.elapsedTime = (System.currentTimeMillis() - startTime) / 1000f

            // Clamps the -1 from a missing Content-Length to 0, so no speed is computed.
            if (response.downloadedContentsSize < 0) {
                response.downloadedContentsSize = 0
            }

            if (response.downloadedContentsSize > 0) {
                // Example: 2,097,152 bytes in 4.0 seconds gives (1/4) * 2 = 0.5 MB per second.
                response.downloadSpeed = (1 / response.elapsedTime) * (response.downloadedContentsSize / 1024f / 1024f)
            }

            if (response.isCached || response.isSuccess) {
                downloadFile?.let {
                    prepareFiles.add(it)
                }
            }

            // A JSONException thrown by the listener leaves run(), but its finally block still
            // clears downloadTask.
            listener?.onDownloadFinish(response)
        }

        override fun run() {
            try {
                this.download()
            } finally {
                downloadTask = null
            }
        }
    }

    /**
     * True only when the target file exists as a regular file; false before startDownload and
     * after destroy.
     */
    val isDownloaded: Boolean get() = downloadFile?.isFile ?: false

    /**
     * Returns true and records the file when the URL's cached file exists under cacheDirPath; it
     * never downloads.
     */
    fun setupValidAdCache(imageUrl: String): Boolean {
        // ad path の作成
        createAdDownloadPath()

        // filename の取得
        val suffix = getFileExtensionSuffix(imageUrl)
        val enName = Base64.encodeToString(imageUrl.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP)
        val file = File("$cacheDirPath/$enName.$suffix")

        // cache確認
        if (file.isFile) {
            prepareFiles.add(file)
            return true
        }

        return false
    }

    /**
     * Example: maxCacheMb 30 gives 31,457,280 bytes; null arguments keep the current limits. It
     * ends with an eviction pass that assumes no incoming download.
     */
    fun init(listener: Listener?, maxCacheMb: Int?, maxCount: Int?) {
        try {
            maxCacheMb?.let {
                maxCacheBytes = it * 1024L * 1024
            }
            maxCount?.let {
                maxCacheCount = it
            }

            this.listener = listener
            createAdDownloadPath()
            deleteAdCacheNotEnoughMemoryOrCountLimit(0)
        } catch (e: JSONException) {
            // nothing
        }
    }

    /**
     * Filters out entries that eviction or other deletion has removed since they were recorded.
     */
    fun existPrepareAdList(): ArrayList<File> {
        val prepareList = ArrayList<File>()
        try {
            for (file in prepareFiles) {
                if (file.isFile) {
                    prepareList.add(file)
                }
            }
        } catch (e: Exception) {
            // nothing
        }

        return prepareList
    }

    fun getPrepareAdList(): ArrayList<File> {
        return prepareFiles
    }

    fun createAdDownloadPath() {
        val adDirectory = getAdDirectory(useFilesDir)
        if (!adDirectory.exists()) {
            adDirectory.mkdirs()
        }
        cacheDirPath = adDirectory.absolutePath
    }

    /**
     * Removes at most one file per call, so it only trims a folder that is at most one over the
     * limit.
     */
    fun deleteAdCache() {
        try {
            val deleteFiles: Array<File>? = getAdDirectory(useFilesDir).listFiles()
            deleteFiles?.let {
                if (maxCacheCount > 0 && deleteFiles.size > maxCacheCount) {
                    val sortedFiles = deleteFiles.sortedBy { file -> file.lastModified() }
                    sortedFiles.first().delete()
                }
            }
        } catch (e: Exception) {
            // nothing
        }
    }


    /**
     * Recursive: each pass deletes the oldest file and re-lists, until free space is above both
     * maxCacheBytes and downloadSize and the count is within the limit. Example: limit 20 with 23
     * files removes three. An empty folder makes first() throw NoSuchElementException, which is
     * caught and ends the recursion.
     */
    fun deleteAdCacheNotEnoughMemoryOrCountLimit(downloadSize: Long) {
        val availableSize = FileUtil.getDataFreeSpace()

        try {
            val deleteFiles = getAdDirectory(useFilesDir).listFiles()
            if (availableSize <= maxCacheBytes || availableSize <= downloadSize
                || (maxCacheCount > 0 && deleteFiles.size > maxCacheCount)
            ) {
                val sortedFiles = deleteFiles.sortedBy { file -> file.lastModified() }
                sortedFiles.first().delete()

                deleteAdCacheNotEnoughMemoryOrCountLimit(downloadSize)
            }
        } catch (e: Exception) {
            // nothing
        }
    }

    /**
     * Once the listener is null, a task that is still running finds no listener and reports
     * nothing; files on disk are left in place.
     */
    fun destroy() {
        prepareFiles.clear()
        downloadFile = null
        listener = null
        downloadTask?.interrupt()
        downloadTask = null
    }
}
