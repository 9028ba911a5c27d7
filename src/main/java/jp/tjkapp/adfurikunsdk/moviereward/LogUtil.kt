/*
 * Sends tagged lines to android.util.Log at a chosen priority, reading the manifest flags through
 * the app context on every call, so before the SDK has a context all debug and detail lines are
 * dropped.
 */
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

    /**
     * A null message is logged as an empty string.
     */
    private fun log(enabled: Boolean, priority: Int, tag: String, message: String?) {
        if (enabled) Log.println(priority, tag, message ?: "")
    }

    @JvmStatic
    fun debug(tag: String, message: String?) = log(isDebug(), Log.DEBUG, tag, message)

    @JvmStatic
    fun debug_i(tag: String, message: String?) = log(isDebug(), Log.INFO, tag, message)

    @JvmStatic
    fun debug_w(tag: String, message: String?) = log(isDebug(), Log.WARN, tag, message)

    @JvmStatic
    fun debug_e(tag: String, message: String?) = log(isDebug(), Log.ERROR, tag, message)

    @JvmStatic
    fun debug_e(tag: String, e: Throwable?) {
        // Unlike the other debug methods this passes the throwable to Log.e, so its stack trace is
        // printed after the message.
        if (isDebug()) Log.e(tag, e?.message ?: "", e)
    }

    /**
     * Takes no tag and checks no flag: the line always goes out under Constants.TAG.
     */
    @JvmStatic
    fun debug_severe(message: String?) = log(true, Log.ERROR, Constants.TAG, message)

    @JvmStatic
    fun detail(tag: String, message: String?) = log(isDetail(), Log.DEBUG, tag, message)

    @JvmStatic
    fun detail_i(tag: String, message: String?) = log(isDetail(), Log.INFO, tag, message)

    @JvmStatic
    fun detail_e(tag: String, message: String?) = log(isDetail(), Log.ERROR, tag, message)
}
