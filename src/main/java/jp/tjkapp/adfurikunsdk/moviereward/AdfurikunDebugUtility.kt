package jp.tjkapp.adfurikunsdk.moviereward

import java.util.concurrent.ConcurrentHashMap

/**
 * Debug overrides an app may set; GetInfo reads them, and reports each one once to the server as a
 * severe event.
 */
object AdfurikunDebugUtility {
    // app id -> (ad network key -> weight): only these networks are used, with these weights.
    private val adNetworkInfoMap: MutableMap<String, Map<String, Int?>> = ConcurrentHashMap()

    var isForceSendEvent = false
        set(value) {
            // Turning force-send on also flags a severe report; turning it off leaves that flag
            // set.
            field = value
            if (value) isForceSendEventSevere = true
        }
    var isForceSendEventSevere = false
    var isAdNetworkInformationSevere = false

    @JvmStatic
    fun getAdNetworkInfoMap(): Map<String, Map<String, Int?>> = adNetworkInfoMap

    @JvmStatic
    fun setAdNetworkInfo(appId: String, weights: Map<String, Int?>) {
        // Copied, so later changes to the caller's map do not show; replaces any earlier entry for
        // the app id.
        adNetworkInfoMap[appId] = HashMap(weights)
        isAdNetworkInformationSevere = true
    }
}
