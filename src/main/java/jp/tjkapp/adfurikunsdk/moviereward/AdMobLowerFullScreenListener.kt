/*
 * Callbacks from AdMobLowerInterstitial: the prepare result with an error code, playback start and
 * finish, close and click.
 */
package jp.tjkapp.adfurikunsdk.moviereward

/**
 * Listener of AdMobLowerInterstitial.
 */
interface AdMobLowerFullScreenListener {
    fun onPrepareSuccess()
    fun onPrepareFailure(errorCode: Int)
    fun onStartPlaying()
    fun onFinishPlaying()
    fun onAdClose()
    fun onAdClicked()
}
