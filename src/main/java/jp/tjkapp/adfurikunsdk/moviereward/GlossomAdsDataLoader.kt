/*
 * Reads an HTTP response body as text for the inherited loader flow. The constructors only store
 * request settings in inherited fields; task then reads an opened connection and fills the given
 * response object with the body, status code and a success flag.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection

internal class GlossomAdsDataLoader : GlossomAdsLoader {

    constructor(listener: GlossomAdsLoader.OnLoaderFinishListener?,
                urlBase: String?,
                method: GlossomAdsLoader.HttpMethod,
                readTimeOut: Int = DEFAULT_READ_TIMEOUT_MS,
                connectTimeOut: Int = DEFAULT_CONNECTION_TIMEOUT_MS,
                bodyCompression: Int = EVENT_BODY_UNCOMPRESSED) {
        mListener = listener
        mUrl = urlBase
        mHttpMethod = method
        mReadTimeout = readTimeOut
        mConnectionTimeout = connectTimeOut
        mBodyCompression = bodyCompression
    }

    /**
     * Raw string body variant; clears mParams and mJsonObject so only mParamsString carries the
     * body.
     */
    constructor(listener: GlossomAdsLoader.OnLoaderFinishListener?,
                urlBase: String?,
                method: GlossomAdsLoader.HttpMethod,
                paramBody: String?,
                readTimeOut: Int = DEFAULT_READ_TIMEOUT_MS,
                connectTimeOut: Int = DEFAULT_CONNECTION_TIMEOUT_MS,
                bodyCompression: Int = EVENT_BODY_UNCOMPRESSED
    ) {

        mListener = listener
        mUrl = urlBase
        mHttpMethod = method
        mParamsString = paramBody
        mParams = null
        mJsonObject = null
        mReadTimeout = readTimeOut
        mConnectionTimeout = connectTimeOut
        mBodyCompression = bodyCompression
    }

    override fun task(httpURLConnection: HttpURLConnection?,
                             glossomAdsResponse: GlossomAdsResponse?,
                             jsonString: String?) {

        var bufferedReader: BufferedReader? = null
        try {
            httpURLConnection ?: return
            // An IOException from inputStream propagates to the caller before data or responseCode
            // is set.
            bufferedReader = BufferedReader(InputStreamReader(httpURLConnection.inputStream, "UTF-8"))
            val sb = StringBuilder()
            while (true) {
                // readLine strips line terminators, so a body "a\nb" is stored as "ab".
                val line = bufferedReader.readLine() ?: break
                sb.append(line)
            }
            glossomAdsResponse?.data = sb.toString()

            // 結果コードゲット
            glossomAdsResponse?.responseCode = httpURLConnection.responseCode
            // Only exactly 200 sets success; a code such as 204 leaves success unchanged.
            if (glossomAdsResponse?.responseCode == 200) {
                glossomAdsResponse?.success = true
            }
        } finally {
            // Runs on every exit, including the early return while bufferedReader is still null.
            GlossomAdsUtils.close(bufferedReader)
        }
    }
}
