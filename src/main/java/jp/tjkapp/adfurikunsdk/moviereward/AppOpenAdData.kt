package jp.tjkapp.adfurikunsdk.moviereward

/**
 * What an app-open listener receives: the app id and the network that showed the ad.
 */
data class AppOpenAdData(
    val appId: String?,
    val adnetworkKey: String,
    val adnetworkName: String
)
