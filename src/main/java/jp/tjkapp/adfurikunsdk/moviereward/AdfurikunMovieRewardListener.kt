package jp.tjkapp.adfurikunsdk.moviereward

interface AdfurikunMovieRewardListener {
    /**
     * AdfurikunMovieReward passes false.
     */
    fun onPrepareSuccess(isTestModeNetworkFailed: Boolean)
    /**
     * The error carries the network errors collected during the failed load.
     */
    fun onPrepareFailure(error: AdfurikunMovieError?)
    fun onStartPlaying(data: MovieRewardData)
    // The reward: the ad was watched to the end.
    fun onFinishedPlaying(data: MovieRewardData)
    fun onAdClose(data: MovieRewardData)
    fun onFailedPlaying(data: MovieRewardData, error: AdfurikunMovieError?)
}
