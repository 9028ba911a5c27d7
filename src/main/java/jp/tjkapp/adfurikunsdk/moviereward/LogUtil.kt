package jp.tjkapp.adfurikunsdk.moviereward

import android.util.Log

/**
 * Debug lines only when the manifest's test flag is on, detail lines only when the manifest's
 * detail-log flag is on; severe lines always.
 */
object LogUtil {
    private fun isDebug(): Boolean =
        AdfurikunSdk.getAppContext()?.let { AdrurikunBuildConfig.isDebugMode(it) } ?: false

    private fun isDetail(): Boolean =
        AdfurikunSdk.getAppContext()?.let { AdrurikunBuildConfig.isDetailLog(it) } ?: false

    @JvmStatic
    fun debug(tag: String, message: String?) {
        if (isDebug()) Log.d(tag, message ?: "")
    }

    @JvmStatic
    fun debug_i(tag: String, message: String?) {
        if (isDebug()) Log.i(tag, message ?: "")
    }

    @JvmStatic
    fun debug_w(tag: String, message: String?) {
        if (isDebug()) Log.w(tag, message ?: "")
    }

    @JvmStatic
    fun debug_e(tag: String, message: String?) {
        if (isDebug()) Log.e(tag, message ?: "")
    }

    @JvmStatic
    fun debug_e(tag: String, e: Throwable?) {
        if (isDebug()) Log.e(tag, e?.message ?: "", e)
    }

    @JvmStatic
    fun debug_severe(message: String?) {
        Log.e(Constants.TAG, message ?: "")
    }

    @JvmStatic
    fun detail(tag: String, message: String?) {
        if (isDetail()) Log.d(tag, message ?: "")
    }

    @JvmStatic
    fun detail_i(tag: String, message: String?) {
        if (isDetail()) Log.i(tag, message ?: "")
    }

    @JvmStatic
    fun detail_e(tag: String, message: String?) {
        if (isDetail()) Log.e(tag, message ?: "")
    }
}
