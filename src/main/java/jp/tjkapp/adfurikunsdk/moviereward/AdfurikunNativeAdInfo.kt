package jp.tjkapp.adfurikunsdk.moviereward

/**
 * What a loaded native ad hands the app: the worker that holds the ad's view, the network key and
 * the ad's id at the network (sid, placement or instance id).
 */
open class AdfurikunNativeAdInfo(
    val worker: NativeAdWorker,
    val adNetworkKey: String,
    val id: String?
) {
    // "Movie" or "Image"; empty when the worker does not say
    private var mMediaTypeStatus = ""

    fun getMediaTypeStatus(): String {
        return mMediaTypeStatus
    }

    /**
     * The text is stored as given and returned unchanged by getMediaTypeStatus.
     */
    fun setMediaTypeStatus(text: String) {
        mMediaTypeStatus = text
    }
}
