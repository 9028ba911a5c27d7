/*
 * Callbacks of an app-open ad: the prepare result per app id, then playback start, close or a
 * failure, each with its AppOpenAdData.
 */
package jp.tjkapp.adfurikunsdk.moviereward

interface AdfurikunAppOpenAdListener {
    fun onPrepareSuccess(appId: String?)
    fun onPrepareFailure(appId: String?, error: AdfurikunMovieError)
    fun onStartPlaying(data: AppOpenAdData)
    fun onAdClose(data: AppOpenAdData)
    fun onFailedPlaying(data: AppOpenAdData, error: AdfurikunMovieError?)
}
