/*
 * Reads two boolean flags from the app's metadata bundle on first request and caches them, so
 * later calls skip the lookup; a missing bundle yields false and leaves the next call to retry.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.content.Context

class AdrurikunBuildConfig {
    companion object {
        private var testMode: Boolean? = null
        private var detailLog: Boolean? = null
        var serverType: Int = 4
        fun isDebugMode(context: Context): Boolean {
            if (testMode == null) {
                val bundle = Util.getBundle(context)
                testMode = bundle?.getBoolean("adfurikun_test", false)
            }
            return testMode ?: false
        }
        fun isDetailLog(context: Context): Boolean {
            if (detailLog == null) {
                val bundle = Util.getBundle(context)
                detailLog = bundle?.getBoolean("adfurikun_detail_log", false)
            }
            return detailLog ?: false
        }
    }
}
