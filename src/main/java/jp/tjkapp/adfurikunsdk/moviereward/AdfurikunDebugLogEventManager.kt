/*
 * Buffers timestamped debug log lines per app id and uploads them in size-bounded chunks from a
 * background handler thread. setDebugLogEventInfo stores the GetInfo used as the upload target and
 * reads the enabled flag, maximum chunk length and Wi-Fi rule from the ad config. It then either
 * schedules the periodic send every 10 seconds, or clears the buffer and quits the thread.
 * addDebugLogEvent appends under the buffer map's lock. sendDebugLogEvent copies and clears under
 * the same lock, then sends outside it.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Handler
import android.os.HandlerThread
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.HashMap
import java.util.Locale

internal object AdfurikunDebugLogEventManager {
    /**
     * This stays null until a config with adInfo arrives. While null, lines are still buffered
     * because only false blocks adding, but nothing is sent because sending needs true.
     */
    private var debugLogEnabled: Boolean? = null
    private var sendOnlyWifi = Constants.ENABLE_DEBUG_LOG_SEND_ONLY_WIFI
    private var debugLogMaxLength = Constants.DEFAULT_DEBUG_LOG_MAX_LENGTH
    private var handler: Handler? = null
    /**
     * Keyed by app id; a later setDebugLogEventInfo for the same id replaces the earlier GetInfo.
     */
    private val mGetInfoMap = Collections.synchronizedMap<String?, GetInfo>(
        HashMap<String?, GetInfo>()
    )

    private val mDebugLogMap =
        Collections.synchronizedMap<String?, MutableList<String>>(
            HashMap<String?, MutableList<String>>()
        )

    /**
     * Lazily starts one background thread; it is quit when the field is cleared, and the next call
     * starts a fresh thread.
     */
    private fun getHandler(): Handler? {
        if (handler == null) {
            val handlerThread = HandlerThread("AdfurikunDebugLogEventManager")
            handlerThread.start()
            handler = Handler(handlerThread.getLooper())
        }
        return handler
    }

    /**
     * Sends, then reposts itself 10 seconds later. Removing first keeps at most one pending copy
     * on the handler.
     */
    private val periodicSendTask = object : Runnable {
        override fun run() {
            sendDebugLogEvent()
            val handler = getHandler()
            handler?.removeCallbacks(this)
            getHandler()?.postDelayed(this, 10000)
        }
    }

    fun addDebugLogEvent(appId: String?, log: String) {
        if (debugLogEnabled == false) {
            return
        }
        try {
            if (appId != null && !appId.isBlank()) {
                val map = mDebugLogMap
                // Held while adding, so the send's copy and clear never fall in between.
                synchronized(map) {
                    if (!map.containsKey(appId)) {
                        map.put(appId, ArrayList<String>())
                    }
                    // A new formatter is built per call because SimpleDateFormat is not
                    // thread-safe and callers may add from several threads.
                    val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault())
                    map.get(appId)?.add(simpleDateFormat.format(Date()) + " " + log)
                }
            }
        } catch (e: Exception) {
            // Any exception drops only this line; the caller never sees it.
            return
        }
    }

    /**
     * Kotlin's toByteArray encodes as UTF-8, so the limit counts bytes, not characters; for
     * example "é" counts as 2.
     */
    private fun byteLength(str: String): Int {
        return str.toByteArray().size
    }

    fun sendDebugLogEvent() {
        try {
            val map = mDebugLogMap
            // Requires an explicit true, so lines buffered before the first config stay in the map
            // until enabled or cleared.
            if (!map.isEmpty() && debugLogEnabled == true) {
                val logsToSend = HashMap<String?, MutableList<String>>()
                // When Wi-Fi only is set and the connection is not Wi-Fi, nothing is copied, yet
                // the buffer is still cleared, so those logs are discarded.
                synchronized(map) {
                    if (sendOnlyWifi != Constants.ENABLE_DEBUG_LOG_SEND_ONLY_WIFI || Util.getConnectionState(AdfurikunSdk.connectivityManager) == Constants.CONNECTION_WIFI) {
                        logsToSend.putAll(map)
                    }
                    map.clear()
                }
                if (logsToSend.isNotEmpty()) {
                    for ((key, list) in logsToSend) {
                        // An app id with no stored GetInfo has its lines dropped, since the buffer
                        // was already cleared above.
                        val getInfo = mGetInfoMap[key]
                        if (getInfo != null) {
                            val builder = StringBuilder()
                            val lineSeparator = System.getProperty("line.separator")
                            // Lines are joined by the line separator into chunks that stay within
                            // debugLogMaxLength bytes, e.g. max 4096 with 4000 bytes buffered and
                            // a 200 byte line flushes first; a single line longer than the limit
                            // is sent alone.
                            for (i in list.indices) {
                                val line = list.get(i)
                                if (builder.isNotEmpty() && debugLogMaxLength < byteLength(line) + byteLength(builder.toString())) {
                                    AdfurikunEventTracker.sendDebugLog(getInfo, builder.toString())
                                    builder.clear()
                                }
                                builder.append(line)
                                // The last line always flushes whatever remains, so every
                                // non-empty list ends in exactly one final send.
                                if (i == list.size - 1) {
                                    AdfurikunEventTracker.sendDebugLog(getInfo, builder.toString())
                                } else {
                                    builder.append(lineSeparator)
                                }
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Logging is enabled only when the ad config holds a DEBUG event with isValid equal to 1. With
     * no adInfo, the previous flag, length and Wi-Fi setting are kept, and only the GetInfo is
     * stored.
     */
    fun setDebugLogEventInfo(getInfo: GetInfo) {
        try {
            mGetInfoMap.put(getInfo.appId, getInfo)
            val adInfo = getInfo.adInfo
            if (adInfo != null) {
                var enabled = false
                if (adInfo.adInfoEventMap.containsKey(AdInfoEvent.EventType.DEBUG.key)) {
                    val adInfoEvent = adInfo.adInfoEventMap.get(AdInfoEvent.EventType.DEBUG.key)
                    if (adInfoEvent != null) {
                        enabled = adInfoEvent.isValid == 1
                    }
                }
                debugLogEnabled = enabled
                debugLogMaxLength = adInfo.adInfoConfig.debugLogMaxLength
                sendOnlyWifi = adInfo.adInfoConfig.debugLogSendOnlyWifi
            }
            val handler = getHandler()
            // Removing before reposting means repeated config calls never stack extra periodic
            // tasks.
            handler?.removeCallbacks(periodicSendTask)
            if (debugLogEnabled == true) {
                getHandler()?.postDelayed(periodicSendTask, 10000)
            } else {
                mDebugLogMap.clear()
                // Pending sends were removed just above. After quitSafely the old thread ends, and
                // the nulled field lets the next getHandler start a new one.
                handler?.looper?.quitSafely()
                this.handler = null
            }
        } catch (e: Exception) {
        }
    }
}
