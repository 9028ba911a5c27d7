package jp.tjkapp.adfurikunsdk.moviereward

/**
 * One ad network's error, as listed in an AdfurikunMovieError.
 */
data class AdNetworkError(
    val adNetworkKey: String?,
    val errorCode: Int? = null,
    val errorMessage: String? = null
)
