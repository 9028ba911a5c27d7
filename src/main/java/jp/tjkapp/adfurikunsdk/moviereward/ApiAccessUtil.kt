package jp.tjkapp.adfurikunsdk.moviereward

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * The settings request: GET <adfurikun_api_url>/getinfo?app_id=<app id>. The server address is
 * the host app's manifest meta-data "adfurikun_api_url", read on every request.
 */
object ApiAccessUtil {
    /**
     * returnCode is the HTTP status, or -2 when the request threw (errorMessage holds why).
     */
    class WebAPIResult(val returnCode: Int, val message: String, val errorMessage: String)

    // The retry (isPrimary false) goes to the same address.
    fun getInfo(appId: String, userAgent: String?, isPrimary: Boolean): WebAPIResult {
        var connection: HttpURLConnection? = null
        return try {
            val context = AdfurikunSdk.getAppContext() ?: throw IllegalStateException("no context")
            val baseUrl = Util.getBundle(context)?.getString("adfurikun_api_url")
            // A missing address throws here and is returned as -2 by the catch below.
            if (baseUrl.isNullOrBlank()) throw IllegalStateException("adfurikun_api_url is not set")
            // The trailing slash is trimmed so that addresses with and without it give the same
            // URL. The app id is URL-encoded.
            val url = "${baseUrl.trimEnd('/')}/getinfo?app_id=${URLEncoder.encode(appId, "UTF-8")}"
            LogUtil.detail("adfurikun", "getInfo request (primary: $isPrimary): $url")
            connection = (URL(url).openConnection() as HttpURLConnection).apply {
                connectTimeout = GlossomAdsLoader.DEFAULT_CONNECTION_TIMEOUT_MS
                readTimeout = GlossomAdsLoader.DEFAULT_READ_TIMEOUT_MS
                if (!userAgent.isNullOrBlank()) setRequestProperty("User-Agent", userAgent)
            }
            val code = connection.responseCode
            // The body of a 4xx or 5xx answer comes from errorStream, which may be null, and then
            // the body is "".
            val stream = if (code < 400) connection.inputStream else connection.errorStream
            val body = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() } ?: ""
            // errorMessage is empty only for 200. Any other code, even another 2xx, carries the
            // body.
            WebAPIResult(code, body, if (code == HttpStatusCode.OK.value) "" else body)
        } catch (e: Exception) {
            WebAPIResult(-2, "", e.message ?: e.toString())
        } finally {
            // Runs on every path, including failures.
            connection?.disconnect()
        }
    }
}
