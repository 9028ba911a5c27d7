/*
 * Small static helpers for stack-trace text, dp-to-pixel conversion, a close that swallows
 * exceptions, a connectivity check and a map written as JSON; most accept a null argument and give
 * an empty or default result.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.content.Context
import android.net.ConnectivityManager
import java.io.Closeable
import java.io.PrintWriter
import java.io.StringWriter
import org.json.JSONObject

object GlossomAdsUtils {
    // The stack trace as text, for error messages.
    @JvmStatic
    fun printStackTrace(e: Throwable?): String {
        if (e == null) return ""
        val writer = StringWriter()
        e.printStackTrace(PrintWriter(writer))
        return writer.toString()
    }

    @JvmStatic
    fun convertDpToPixel(context: Context?, dp: Int): Float {
        // With no context or metrics the density falls back to 1, so 8 dp gives 8 px; at density
        // 2.5 it gives 20.
        val density = context?.resources?.displayMetrics?.density ?: 1f
        return dp * density
    }

    @JvmStatic
    fun close(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (e: Exception) {
        }
    }

    @JvmStatic
    fun isConnected(context: Context?): Boolean =
        Util.isConnected(context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)

    @JvmStatic
    fun getJsonString(map: Map<String, String>?): String = if (map == null) "" else JSONObject(map).toString()
}
