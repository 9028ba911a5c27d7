package jp.tjkapp.adfurikunsdk.moviereward

import org.json.JSONObject

/**
 * The settings' "config" object; a missing key takes its default from Constants.
 */
class AdInfoConfig(config: JSONObject = JSONObject()) {
    val adnwTimeout: Int = config.optInt("adnwTimeout", Constants.DEFAULT_ADNW_TIMEOUT) // 秒
    /**
     * The default is widened to double for optDouble and read back as a Float.
     */
    val maxFileSize: Float = config.optDouble("maxFileSize", Constants.DEFAULT_EVENT_MAX_FILE_SIZE.toDouble()).toFloat()
    val debugLogMaxLength: Int = config.optInt("debugLogMaxLength", Constants.DEFAULT_DEBUG_LOG_MAX_LENGTH)
    val debugLogSendOnlyWifi: Int = config.optInt("debugLogSendOnlyWifi", Constants.ENABLE_DEBUG_LOG_SEND_ONLY_WIFI)
    val networkMonitoringEnable: Int = config.optInt("networkMonitoringEnable", Constants.DISABLE_NETWORK_MONITORING)
    /**
     * A missing or blank value becomes null rather than "".
     */
    val networkMonitoringMinimumVersion: String? = config.optString("networkMonitoringMinimumVersion").ifBlank { null }
    val networkMonitoringSamplingRate: Int = config.optInt("networkMonitoringSamplingRate", 0)
    // HYBRID: networks weighted at least this much keep the waterfall order, the rest are drawn.
    val hybridWaterFall: Int = config.optInt("hybridWaterFall", Constants.DEFAULT_HYBRID_WATER_FALL.toInt())
    /**
     * Read through the getters below; a missing key takes the Constants default.
     */
    private val frequency = config.optInt("playbackFrequency", Constants.DEFAULT_PLAYBACK_FREQUENCY)
    private val frequencyInterval = config.optInt("playbackFrequencyInterval", Constants.DEFAULT_PLAYBACK_FREQUENCY_INTERVAL)

    fun getPlaybackFrequency(): Int = frequency

    fun getPlaybackFrequencyInterval(): Int = frequencyInterval
}
