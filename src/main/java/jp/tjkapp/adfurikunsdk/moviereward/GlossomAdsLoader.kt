/*
 * Runs one HTTP request per loader as an AsyncTask on a shared thread pool and hands the resulting
 * GlossomAdsResponse to a listener at most once. load submits the task and schedules a forced
 * timeout on the event tracker's handler. doInBackground builds the response, opens the
 * connection, sends an optional JSON body (plain or gzip) and calls the task hook so subclasses
 * can read the reply. onPostExecute adds timing and speed, and notifyFinished delivers the result.
 * The response, connection and reader fields are shared between the background thread and the
 * timeout path, and notifyFinished clears the listener so whichever path finishes second delivers
 * nothing.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.AsyncTask
import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.io.PrintStream
import java.io.UnsupportedEncodingException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.zip.GZIPOutputStream
import org.json.JSONObject

open class GlossomAdsLoader : AsyncTask<String, Void, GlossomAdsResponse>() {

    // constant values
    companion object {

        /**
         * エラーコード RESPONSE_CODE_UNKNOWN<br></br>
         * 不明なエラー
         */
        const val RESPONSE_CODE_UNKNOWN = -1

        /**
         * エラーコード RESPONSE_CODE_OFFLINE<br></br>
         * ネットワークオフライン
         */
        const val RESPONSE_CODE_OFFLINE = 503

        /**
         * デフォルトでのURL接続タイムアウト[ミリ秒]<br></br>
         * このタイムアウト時間を過ぎても接続が出来ない場合はエラーとなる。
         */
        const val DEFAULT_CONNECTION_TIMEOUT_MS = 15000

        /**
         * デフォルトでのデータ取得タイムアウト[ミリ秒]<br></br>
         * このタイムアウト時間を過ぎてもデータ取得が完了しないとエラーとなる。
         */
        const val DEFAULT_READ_TIMEOUT_MS = 15000

        /**
         * 強制タイムアウト[ミリ秒]
         */
        const val FORCE_TIMEOUT_MS = 45000L

        /**
         * 端末のプロセッサ数
         */
        private val processorCount = Runtime.getRuntime().availableProcessors()

        /**
         * マルチスレッドの数<br></br>
         * イベント送信などで並列にロードを実行できるようにするためのスレッド数
         */
        private val poolCoreSize = (processorCount + 1)

        /**
         * マルチスレッドの数<br></br>
         * イベント送信などで並列にロードを実行できるようにするためのスレッド数
         */
        private val poolMaxSize = poolCoreSize

        /**
         * マルチスレッド利用時のスレッド名
         */
        private const val threadName = "glossom_ads_loader_thread_name"

        /**
         * データをアップロードする際にgzipした形式で行うかどうか
         */
        const val EVENT_BODY_UNCOMPRESSED = 0
        /**
         * mBodyCompression value that makes a POST or PUT body go out gzipped with a
         * Content-Encoding header; any other value sends the JSON text as is.
         */
        const val EVENT_BODY_GZIP = 1

        private var sharedExecutor: ThreadPoolExecutor? = null

        /**
         * Built on first use with processorCount + 1 core and max threads and a queue bounded to
         * 1000 tasks, so 4 processors give 5 threads. A submission beyond that capacity is
         * rejected by the executor and surfaces as the exception caught in executeOnExecutor.
         */
        private fun getExecutor() : ThreadPoolExecutor {
            if (sharedExecutor == null) {
                sharedExecutor = ThreadPoolExecutor(
                    poolCoreSize,
                    poolMaxSize,
                    1,
                    TimeUnit.SECONDS,
                    LinkedBlockingQueue(1000)
                )
            }
            return sharedExecutor!!
        }

        private fun onTimeout(loader: GlossomAdsLoader) {
            // タイムアウトタスクが登録されているリスナがある
            // ⇒ まだ返答が帰ってきていないということでエラーとして処理する
            if (null != loader.mListener) {
                // If doInBackground has not yet stored a response, a new one is built so the
                // listener still gets the request URL.
                val response = loader.response ?: loader.createResponse()
                response.timeout = true
                response.success = false
                response.errorMessage = "network is timeout"
                // Called from the event handler thread; notifyFinished is synchronized and clears
                // the listener, so the later onPostExecute delivers nothing a second time. The
                // connection is closed after it, so the request's own failure can't answer first.
                loader.notifyFinished(response)
                loader.closeConnection()
            }
        }

        /**
         * Returns false instead of throwing when the executor rejects the task or AsyncTask
         * refuses a second execute of the same loader, and load then schedules no timeout.
         */
        @JvmStatic
        fun executeOnExecutor(loader: GlossomAdsLoader): Boolean {
            return try {
                loader.executeOnExecutor(getExecutor())
                true
            }
            catch (e: Exception) {
                false
            }
        }

        /**
         * KVのセットの組合せが含まれる [HashMap] から URL パラメータを生成する。
         *
         * @param params パラメータ付きURLをを構築するためのマップ
         * @return HashMapから出来上がるURLパラメータ
         */
        fun getParameterString(params: HashMap<String, String>?): String? {
            // Null or empty maps give null rather than an empty string; createResponse only calls
            // this for a non-empty map.
            if (null == params || params.isEmpty()) {
                return null
            }

            val paramUrl = StringBuilder()
            try {
                var isFirst = true
                // Pairs follow HashMap iteration order, and only values are URL-encoded, keys are
                // appended raw; {"k":"a b"} gives "k=a+b".
                for (key in params.keys) {

                    val value = params[key]

                    if (isFirst) {
                        isFirst = false
                    } else {
                        paramUrl.append("&")
                    }

                    paramUrl.append(key)
                    paramUrl.append("=")
                    paramUrl.append(URLEncoder.encode(value, "UTF-8"))
                }
            } catch (e: UnsupportedEncodingException) {
                // On an encoding failure the pairs appended so far are still returned.
                LogUtil.detail_e("adfurikun", "*****error is " + e.message)
            }

            return paramUrl.toString()
        }
    }

    interface OnLoaderFinishListener {
        fun finishLoad(response: GlossomAdsResponse)
    }

    enum class HttpMethod {
        GET,
        POST,
        PUT,
        DELETE
    }

    var mUrl : String? = null
    var mHttpMethod : HttpMethod? = null
    var mParams : HashMap<String, String>? = null
    var mParamsString : String? = null
    var mJsonObject : JSONObject? = null
    /**
     * Both timeouts start at 0 until clear() sets the 15000 ms defaults; HttpURLConnection treats
     * 0 as no timeout.
     */
    var mReadTimeout : Int = 0
    var mConnectionTimeout : Int = 0
    var mBodyCompression : Int = EVENT_BODY_UNCOMPRESSED

    var mListener : OnLoaderFinishListener? = null

    private var timeoutRunnable : Runnable? = null
    private var connection : HttpURLConnection? = null
    private var reader : BufferedReader? = null
    private var response : GlossomAdsResponse? = null
    private var startTime : Long = 0L
    private var contentSize : Long = 0L

    private val zoneId = ""
    private val adId = ""

    /**
     * Hook for subclasses, run after any request body is sent and before the connection is closed
     * in doInBackground's finally block; an IOException thrown here takes the error-stream path.
     */
    @Throws(IOException::class)
    open fun task(connection: HttpURLConnection?, response: GlossomAdsResponse?, jsonString: String?) {
        // do nothing
    }

    /**
     * cancel(true) also interrupts the worker; doInBackground checks isCancelled before connecting
     * and again before calling task.
     */
    fun cancel() {
        if (isRunning()) {
            cancel(true)
        }
    }

    fun setOnLoaderFinishListener(listener: OnLoaderFinishListener?) {
        this.mListener = listener
    }

    /**
     * Also run from onCancelled, so a cancelled loader has no listener and a later timeout finds
     * mListener null and does nothing.
     */
    fun clear() {
        mListener = null

        mUrl = null
        mHttpMethod = null

        mParamsString = null
        mParams = null
        mJsonObject = null

        mReadTimeout = DEFAULT_READ_TIMEOUT_MS
        mConnectionTimeout = DEFAULT_CONNECTION_TIMEOUT_MS
    }

    fun load(): Boolean {
        // The forced timeout is scheduled only when the task was accepted by the executor.
        val ret = GlossomAdsLoader.executeOnExecutor(this)
        if (ret) {
            scheduleTimeout()
        }
        return ret
    }

    override fun doInBackground(vararg param: String): GlossomAdsResponse {

        // 開始時間の記録
        startTime = System.currentTimeMillis()

        var statusMessage : String = ""

        val response = createResponse()
        // Stored so onTimeout can fill in and deliver the same object if the request is still
        // running.
        this.response = response
        try {
            val url = URL(response.requestUrl)
            val urlConnection = url.openConnection()

            // A non-HTTP connection leaves this null, so no properties are set, connect is skipped
            // and task receives null.
            connection = when {
                urlConnection is HttpURLConnection -> urlConnection
                else -> null
            }

            var jsonString : String? = null
            var gzipBytes : ByteArray? = null

            if (null != connection) {
                connection!!.readTimeout = mReadTimeout
                connection!!.connectTimeout = mConnectionTimeout
                connection!!.doInput = true

                // HTTPヘッダ
                connection!!.requestMethod = getMethodName()
                connection!!.instanceFollowRedirects = true

                if (mHttpMethod == HttpMethod.POST || mHttpMethod == HttpMethod.PUT) {
                    connection!!.doOutput = true
                    connection!!.useCaches = false
                    connection!!.setRequestProperty("Content-Type", "application/json")

                    // Body source precedence is mParams (as JSON), then a non-blank mParamsString,
                    // then mJsonObject.
                    if (null != mParams && !mParams!!.isEmpty()) {
                        jsonString = GlossomAdsUtils.getJsonString(mParams)
                    } else if (!mParamsString.isNullOrBlank()) {
                        jsonString = mParamsString
                    } else if (null != mJsonObject) {
                        jsonString = mJsonObject.toString()
                    }

                    // Fixed-length streaming needs the exact byte count: the gzip size, or the
                    // string's bytes; "{}" gives 2, and a blank body gives 0.
                    val length = when {
                        jsonString.isNullOrBlank() -> 0
                        mBodyCompression == EVENT_BODY_GZIP -> {
                            gzipBytes = gzip(jsonString)
                            connection!!.setRequestProperty("Content-Encoding", "gzip")
                            gzipBytes?.size ?: 0
                        }
                        else -> jsonString.byteInputStream().readBytes().size
                    }

                    connection!!.setFixedLengthStreamingMode(length)
                }
            }

            if (isCancelled) {
                return response
            }

            // フライト・機内モードの場合の対応
            val isConnected = GlossomAdsUtils.isConnected(AdfurikunSdk.getAppContext())

            // When offline no connection is made and the response gets code 503 with an offline
            // message.
            if(isConnected) {
                connection?.connect()

                if (mHttpMethod == HttpMethod.POST || mHttpMethod == HttpMethod.PUT ) {
                    if (!jsonString.isNullOrBlank()) {
                        val printStream = PrintStream(connection?.outputStream)

                        when (mBodyCompression) {
                            EVENT_BODY_GZIP -> printStream.write(gzipBytes)
                            else -> printStream.print(jsonString)
                        }

                        printStream.flush()
                        printStream.close()
                    }
                }

                if (isCancelled) {
                    return response
                }

                // downloadedSize is read after task so it reflects the reply; contentLength is -1
                // when unknown, which onPostExecute clamps to 0.
                task(connection, response, jsonString)

                // 取得したデータのサイズを取得
                response.downloadedSize = connection?.contentLength ?: 0

                // This early return leaves errorMessage unset; success stays false unless task
                // changed it.
                return response
            }
            else {
                // ネットワークがつながっていません
                response.success = false
                response.responseCode = RESPONSE_CODE_OFFLINE
                statusMessage = "network is offline"
            }
        }
        catch (e: SocketTimeoutException) {
            // Raised by the connect or read timeouts, not by the 45 s forced timeout, which works
            // from the handler instead.
            response.timeout = true
            statusMessage = "network is timeout"
        }
        catch (e: StackOverflowError) {
            e.message?.let { statusMessage = it }
        }
        catch (e: OutOfMemoryError) {
            e.message?.let { statusMessage = it }
        }
        catch (e: Exception) {
            // For other failures, such as an error status surfacing when task reads the reply, the
            // status code and the server's error body replace the stack trace as the message.
            statusMessage = GlossomAdsUtils.printStackTrace(e)

            if (null != connection) {
                try {
                    response.downloadedSize = connection!!.contentLength
                    response.responseCode = connection!!.responseCode

                    reader = BufferedReader(InputStreamReader(connection!!.errorStream))

                    val sb = StringBuilder()

                    var line = reader!!.readLine()
                    while (null != line) {
                        sb.append(line)
                        line = reader!!.readLine()
                    }
                    statusMessage = sb.toString()
                }
                catch (e: Exception) {
                    statusMessage =GlossomAdsUtils.printStackTrace(e)
                }
            }
        } finally {
            // Runs on every path, including the early returns, so the connection and reader never
            // outlive the task.
            closeConnection()
        }

        response.errorMessage = statusMessage
        return response
    }

    override fun onPostExecute(response: GlossomAdsResponse) {

        // Elapsed time is in seconds and speed in MB per second: 2,000,000 bytes in 0.5 s is 2 MB
        // and gives 4.0.
        response.elapsedTime = (System.currentTimeMillis() - startTime) / 1000.0f

        if (response.downloadedSize < 0) {
            response.downloadedSize = 0
        }

        if (response.downloadedSize > 0) {
            val downloadedMb = response.downloadedSize / 1000.0f / 1000.0f
            response.speed = 1.0f / response.elapsedTime * downloadedMb
        }

        notifyFinished(response)
    }

    override fun onCancelled() {
        clear()
    }

    /**
     * The same runnable is reused and removed before posting, so calling load again restarts the
     * 45 s window instead of adding a second timeout. Without an event handler no forced timeout
     * exists.
     */
    @Synchronized
    private fun scheduleTimeout() {
        if (null == timeoutRunnable) {
            timeoutRunnable = Runnable { onTimeout(this) }
        }

        timeoutRunnable?.let {
            GlossomAdsEventTracker.eventHandler?.let { handler ->
                handler.removeCallbacks(it)
                handler.postDelayed(it, FORCE_TIMEOUT_MS)
            }
        }
    }

    /**
     * Synchronized on the loader, so the timeout path and onPostExecute cannot deliver at once;
     * the first caller clears the listener and request data and cancels the pending timeout.
     */
    @Synchronized
    private fun notifyFinished(response: GlossomAdsResponse) {
        if (null != mListener) {
            mListener?.finishLoad(response)
        }

        mListener = null
        mJsonObject = null
        mParams?.clear()
        mParams = null
        this.response = null

        cancelTimeout()
    }

    /**
     * Runs in doInBackground and in onTimeout, so for GET the query string is added to the
     * response URL only; mUrl "u" with mParams {"k":"v"} gives "u?k=v".
     */
    private fun createResponse() : GlossomAdsResponse {
        val response = GlossomAdsResponse()
        response.contentSize = contentSize.toInt()
        response.zoneId = zoneId
        response.adId = adId
        response.success = false
        response.responseCode = GlossomAdsLoader.RESPONSE_CODE_UNKNOWN

        // Runs inside doInBackground as well as onTimeout, so for GET the query string is added to
        // the response's URL only, and mUrl stays as it was given.
        var requestUrl = mUrl
        if (mHttpMethod == GlossomAdsLoader.HttpMethod.GET) {
            if (null != mParams && mParams!!.isNotEmpty()) {
                val paramString = GlossomAdsLoader.getParameterString(mParams)
                requestUrl += "?"
                requestUrl += paramString
            } else if (!mParamsString.isNullOrBlank()) {
                requestUrl += "?"
                requestUrl += mParamsString
            }
        }

        response.requestUrl = requestUrl

        return response
    }

    private fun cancelTimeout() {
        timeoutRunnable?.let {
            GlossomAdsEventTracker.eventHandler?.removeCallbacks(it)
        }

        timeoutRunnable = null
    }

    /**
     * Called from both the worker's finally block and the timeout path; failures while closing are
     * ignored.
     */
    private fun closeConnection() {
        try {
            GlossomAdsUtils.close(reader)
            reader = null

            if (null != connection) {
                // HttpURLConnectionのdisconnect
                connection?.disconnect()
                connection = null
            }
        }
        catch (e: Exception) {
            // ignore
        }
    }

    /**
     * Returns null for a blank string or any compression failure; the text is encoded as UTF-8
     * before compressing.
     */
    private fun gzip(param: String?): ByteArray? {
        try {
            if (param.isNullOrBlank()) return null
            val bios = ByteArrayOutputStream()
            val gzos = GZIPOutputStream(bios)
            gzos.write(param.toByteArray())
            gzos.close()
            return bios.toByteArray()
        } catch (e: Exception) {
            // ignore
        }
        return null
    }

    /**
     * A null mHttpMethod gives an empty name, which setRequestMethod rejects, so the request ends
     * in doInBackground's generic exception path.
     */
    private fun getMethodName(): String {
        return when (mHttpMethod) {
            HttpMethod.GET -> "GET"
            HttpMethod.POST -> "POST"
            HttpMethod.PUT -> "PUT"
            HttpMethod.DELETE -> "DELETE"
            else -> ""
        }
    }

    private fun isRunning() : Boolean {
        return (status == Status.RUNNING)
    }
}
