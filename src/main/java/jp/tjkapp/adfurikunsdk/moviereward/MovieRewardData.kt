package jp.tjkapp.adfurikunsdk.moviereward

/**
 * What a reward listener receives: the app id and the network that played.
 */
class MovieRewardData(private val appId: String?, val adNetworkKey: String, val adNetworkName: String) {
    /**
     * Null when the reward came without an app id.
     */
    fun getAdfurikunAppId(): String? = appId
}
