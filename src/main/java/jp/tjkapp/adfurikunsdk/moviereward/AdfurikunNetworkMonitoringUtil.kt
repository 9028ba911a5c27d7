/*
 * Starts an optional network monitoring library by reflection, at most once per process. start
 * checks the mode, a minimum SDK version and a sampling rate before invoking the library's static
 * initialize. The result is recorded in `initialized`.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.content.Context
import java.util.Random

internal object AdfurikunNetworkMonitoringUtil {
    const val NETWORK_MONITOR_CLASS_NAME = "jp.co.glossom.adfnetworkmonitoring.AdfNetworkMonitoring"

    /**
     * Null means not yet decided; any non-null value makes later start calls return at once. A
     * call with a mode other than enabled leaves it null, so a later call can still start.
     */
    private var initialized: Boolean? = null

    private fun hasMonitorClass(): Boolean {
        return try {
            Class.forName(NETWORK_MONITOR_CLASS_NAME)
            true
        } catch (e: ClassNotFoundException) {
            false
        }
    }

    fun start(
        context: Context?,
        appId: String?,
        userId: String?,
        sdkVersion: String?,
        mode: Int,
        minimumVersion: String,
        samplingRate: Int
    ) {
        if (initialized != null) {
            return
        }
        if (context == null) {
            return
        }
        if (mode == Constants.ENABLE_NETWORK_MONITORING) {
            var enableSaving = true
            // Compared number by number, so "3.24.1" is newer than "3.3"; a greater minimum skips
            // initialization and stores false.
            val current = Constants.ADFURIKUN_VERSION.split(".").map { it.toIntOrNull() ?: 0 }
            val minimum = minimumVersion.split(".").map { it.trim().toIntOrNull() ?: 0 }
            val order = (0 until maxOf(current.size, minimum.size))
                .map { current.getOrElse(it) { 0 }.compareTo(minimum.getOrElse(it) { 0 }) }.firstOrNull { it != 0 } ?: 0
            // A blank minimum means no version floor. A minimum above the current version stores
            // false without sampling or initializing.
            if (minimumVersion.isNotBlank() &&
                order < 0
            ) {
                enableSaving = false
            } else {
                // A rate of 100 or more always proceeds, and 0 or less never does. Otherwise it
                // proceeds when the draw from 0 to 99 is below the rate; for example, a rate of 30
                // passes for draws 0 to 29. A skipped draw stores false.
                if (samplingRate < 100 &&
                    (samplingRate <= 0 || samplingRate <= Random().nextInt(100))
                ) {
                    initialized = false
                    return
                }
                try {
                    // When the class is absent or the invoke throws, enableSaving is still true,
                    // so `initialized` becomes true.
                    if (hasMonitorClass()) {
                        val monitorClass = Class.forName(NETWORK_MONITOR_CLASS_NAME)
                        // The target is a static method taking Context and three Strings, so it is
                        // invoked with a null receiver.
                        monitorClass.getMethod(
                            "initialize",
                            Context::class.java,
                            String::class.java,
                            String::class.java,
                            String::class.java
                        ).invoke(null, context, appId, userId, sdkVersion)
                    }
                } catch (e: Exception) {
                }
            }
            initialized = enableSaving
        }
    }
}
