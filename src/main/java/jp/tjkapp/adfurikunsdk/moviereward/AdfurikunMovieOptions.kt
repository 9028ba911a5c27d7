package jp.tjkapp.adfurikunsdk.moviereward

import java.util.Collections

/**
 * The options an app sets before loading ads. Null means "not set": each network keeps its own
 * default for it.
 */
object AdfurikunMovieOptions {
    var isChildDirected: Boolean? = null
    var isGoogleFamiliesPolicy: Boolean? = null
    var hasUserConsent: Boolean? = null
    var region: AdfurikunSdk.Region? = null
    // Cached settings are read at startup even for SDK-expiration requests.
    var isEnableStartupCache = false
    // Settings are always fetched from the server, never read from the cache file.
    var disableAdNetworkInfoCache = false
    // App ids whose cached settings are refreshed in the background whenever they are read.
    val startupCacheAppIds: MutableSet<String> = Collections.synchronizedSet(HashSet())
    private var soundStatus: AdfurikunSdk.Sound? = null

    @JvmStatic
    fun getSoundStatus(): AdfurikunSdk.Sound? = soundStatus

    @JvmStatic
    fun setSoundStatus(sound: AdfurikunSdk.Sound?) {
        soundStatus = sound
    }

    /**
     * This is an exact string match against startupCacheAppIds. Ids that were never added give
     * false.
     */
    @JvmStatic
    fun isStartupCacheRegardlessOfExpiring(appId: String): Boolean = appId in startupCacheAppIds
}
