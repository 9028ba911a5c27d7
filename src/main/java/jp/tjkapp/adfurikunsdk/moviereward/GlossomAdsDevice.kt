package jp.tjkapp.adfurikunsdk.moviereward

import android.content.Context
import android.webkit.WebSettings

object GlossomAdsDevice {
    // The WebView's user agent, or the system's http.agent when no WebView can be had.
    @JvmStatic
    fun getUserAgent(context: Context?): String {
        // Any exception from the WebView lookup falls back to http.agent, and to an empty string
        // if that is unset.
        try {
            if (context != null) return WebSettings.getDefaultUserAgent(context)
        } catch (e: Exception) {
        }
        return System.getProperty("http.agent") ?: ""
    }
}
