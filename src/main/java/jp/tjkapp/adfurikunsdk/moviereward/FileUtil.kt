package jp.tjkapp.adfurikunsdk.moviereward

import java.io.File
import java.io.IOException
import java.util.UUID
import org.json.JSONException
import org.json.JSONObject

/**
 * Files under the app's files folder and the SDK's preferences (Constants.PREF_FILE), most of them
 * kept per app id.
 */
object FileUtil {
    enum class AdnwState { NOTHING, INITIALIZING }

    private const val PREF_KEY_GETINFO_UPDATE_TIME = "getinfo_update_time"

    private fun context() = AdfurikunSdk.getAppContext()

    // A preference key of one app id.
    private fun key(prefKey: String, appId: String?) = "${prefKey}_${appId ?: ""}"

    private fun getString(key: String) = GlossomAdsPreferencesUtil.getString(context(), Constants.PREF_FILE, key)

    private fun setString(key: String, value: String) =
        GlossomAdsPreferencesUtil.setString(context(), Constants.PREF_FILE, key, value)

    private fun setBoolean(key: String, value: Boolean) =
        GlossomAdsPreferencesUtil.setBoolean(context(), Constants.PREF_FILE, key, value)

    // Whether a network's SDK is being initialized for the app id.
    @JvmStatic
    fun saveAdnwState(appId: String?, adNetworkKey: String?, state: AdnwState) {
        // The key ends in _<appId>_<adNetworkKey>, one value per pair.
        setString(key(Constants.PREF_KEY_ADNW_STATE, "${appId ?: ""}_${adNetworkKey ?: ""}"), state.name)
    }

    // <files>/adfurikun/<appId>/adfurikun_getinfo.dat, or null before the SDK has a context.
    @JvmStatic
    fun getGetInfoFilePath(appId: String): String? {
        val filesPath = AdfurikunSdk.getAppInfo()?.filesPath ?: return null
        return "$filesPath${Constants.ADFURIKUN_FOLDER}$appId/${Constants.GETINFO_FILE}"
    }

    // The file's text, or "" when it cannot be read.
    @JvmStatic
    fun loadStringFile(path: String?): String {
        return try {
            // A null path, a missing file or a folder all give "".
            val file = File(path ?: return "")
            if (file.isFile) file.readText(Charsets.UTF_8) else ""
        } catch (e: Exception) {
            ""
        }
    }

    // Throws when the text cannot be written, so the caller can restore the previous content.
    @JvmStatic
    @Throws(IOException::class)
    fun saveStringFile(path: String?, text: String) {
        val file = File(path ?: throw IOException("no file path"))
        // Creates any missing folders. A failed write throws from writeText.
        file.parentFile?.mkdirs()
        file.writeText(text, Charsets.UTF_8)
    }

    @JvmStatic
    fun deleteFile(path: String?): Boolean = path != null && File(path).delete()

    @JvmStatic
    fun getGetInfoUpdateTime(appId: String): Long =
        GlossomAdsPreferencesUtil.getLong(context(), Constants.PREF_FILE, key(PREF_KEY_GETINFO_UPDATE_TIME, appId))

    @JvmStatic
    fun saveGetInfoUpdateTime(appId: String, time: Long) {
        GlossomAdsPreferencesUtil.setLong(context(), Constants.PREF_FILE, key(PREF_KEY_GETINFO_UPDATE_TIME, appId), time)
    }

    // Deletes the SDK's folders (saved settings and downloaded ads) under the files and cache folders.
    @JvmStatic
    fun clearCacheData() {
        val appInfo = AdfurikunSdk.getAppInfo() ?: return
        // Folders that do not exist are skipped without error.
        File(appInfo.filesPath + Constants.ADFURIKUN_FOLDER).deleteRecursively()
        File(appInfo.cachePath + Constants.ADFURIKUN_FOLDER).deleteRecursively()
    }

    @JvmStatic
    fun saveAdfAutoLoadModeCache(appId: String) = setBoolean(key(Constants.PREF_KEY_ADF_AUTO_LOAD_MODE_CACHE, appId), true)

    @JvmStatic
    fun removeAdfAutoLoadModeCache(appId: String) = setBoolean(key(Constants.PREF_KEY_ADF_AUTO_LOAD_MODE_CACHE, appId), false)

    // A random id made on first use and kept from then on.
    @JvmStatic
    @Synchronized
    fun getAdfTrackingId(): String {
        // A blank stored value counts as unset and is replaced. The lock keeps two first calls
        // from saving two different ids.
        var id = getString(Constants.PREF_KEY_ADF_TRACKING_ID)
        if (id.isBlank()) {
            id = UUID.randomUUID().toString()
            setString(Constants.PREF_KEY_ADF_TRACKING_ID, id)
        }
        return id
    }

    @JvmStatic
    fun saveEventMaxFileSize(size: Number) {
        GlossomAdsPreferencesUtil.setFloat(context(), Constants.PREF_FILE, Constants.PREF_KEY_EVENT_MAX_FILE_SIZE, size.toFloat())
    }

    @JvmStatic
    fun saveSessionId(appId: String, sessionId: String) = setString(key(Constants.PREF_KEY_SESSION_ID, appId), sessionId)

    // Set while cached settings are in use or an ad is showing; still set on the next load means
    // the last attempt never finished.
    @JvmStatic
    fun saveAdfCrashFlg(appId: String?) = setBoolean(key(Constants.PREF_KEY_ADF_CRASH_FLG, appId), true)

    @JvmStatic
    fun removeAdfCrashFlg(appId: String?) = setBoolean(key(Constants.PREF_KEY_ADF_CRASH_FLG, appId), false)

    @JvmStatic
    fun isAdfCrashFlg(appId: String?): Boolean =
        GlossomAdsPreferencesUtil.getBoolean(context(), Constants.PREF_FILE, key(Constants.PREF_KEY_ADF_CRASH_FLG, appId))

    // Counts kept per app id and per day ("yyyyMMdd,count"): a new day starts again from 0.
    private fun getDailyCount(prefKey: String, appId: String?): Int {
        val parts = getString(key(prefKey, appId)).split(",")
        // A value saved on another day, or one that is not "date,count", gives 0. A count that is
        // not a number also gives 0.
        if (parts.size != 2 || parts[0] != Util.getFrequencyDate().toString()) return 0
        return parts[1].toIntOrNull() ?: 0
    }

    @Synchronized
    private fun addDailyCount(prefKey: String, appId: String?) {
        // The read and the write happen under one lock, so two adds in this process both count. On
        // a new day the count starts again at 1.
        setString(key(prefKey, appId), "${Util.getFrequencyDate()},${getDailyCount(prefKey, appId) + 1}")
    }

    // Ads played today.
    @JvmStatic
    fun getPlaybackFrequency(appId: String?): Int = getDailyCount(Constants.PREF_KEY_PLAYBACK_FREQUENCY, appId)

    @JvmStatic
    fun savePlaybackFrequency(appId: String?) = addDailyCount(Constants.PREF_KEY_PLAYBACK_FREQUENCY, appId)

    // Plays and skipped loads today, for the playback interval.
    @JvmStatic
    fun getPlaybackFrequencyInterval(appId: String?): Int = getDailyCount(Constants.PREF_KEY_PLAYBACK_FREQUENCY_INTERVAL, appId)

    @JvmStatic
    fun savePlaybackFrequencyInterval(appId: String?) = addDailyCount(Constants.PREF_KEY_PLAYBACK_FREQUENCY_INTERVAL, appId)

    // The last full-screen ad's network and its start, fail and close times, as JSON per app id.
    @Synchronized
    private fun putTimeInfo(appId: String?, adNetworkKey: String?, name: String) {
        val key = key(Constants.PREF_KEY_FULL_SCREEN_AD_TIME_INFO, appId)
        // Stored text that is missing or not JSON starts a new object. The other times are kept,
        // and adnetwork_key always takes the latest caller's key.
        val info = try { JSONObject(getString(key)) } catch (e: JSONException) { JSONObject() }
        info.put("adnetwork_key", adNetworkKey ?: "").put(name, System.currentTimeMillis())
        setString(key, info.toString())
    }

    @JvmStatic
    fun setPlayStartTimeInfo(appId: String?, adNetworkKey: String?) = putTimeInfo(appId, adNetworkKey, "play_start_time")

    @JvmStatic
    fun setPlayFailTimeInfo(appId: String?, adNetworkKey: String?) = putTimeInfo(appId, adNetworkKey, "play_fail_time")

    @JvmStatic
    fun setCloseTimeInfo(appId: String?, adNetworkKey: String?) = putTimeInfo(appId, adNetworkKey, "close_time")

    /**
     * The empty string fails to parse, so the next put starts a fresh object.
     */
    @JvmStatic
    fun clearFullscreenAdStatusTime(appId: String?) = setString(key(Constants.PREF_KEY_FULL_SCREEN_AD_TIME_INFO, appId), "")

    // Bytes free for the app's files, 0 before the SDK has a context.
    @JvmStatic
    fun getDataFreeSpace(): Long = AdfurikunSdk.getAppInfo()?.let { File(it.filesPath).usableSpace } ?: 0L
}
