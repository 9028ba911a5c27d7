/*
 * Describes why a movie ad failed to load or play: one MovieErrorType, plus an optional list of
 * per-network errors. The numeric code is the type's ordinal, and the message is a fixed text per
 * type. Constructors are internal, so only SDK code creates instances. BannerErrorType is nested
 * here but is not used by any member of this class.
 */
package jp.tjkapp.adfurikunsdk.moviereward

public class AdfurikunMovieError {
    /**
     * getErrorCode returns the ordinal, so reordering or inserting constants changes public codes.
     * For example, NO_AD is 0, INVALID_APP_ID is 3 and PLAYBACK_FREQUENCY_INTERVAL_FAILURE is 10.
     */
    public enum class MovieErrorType {
        NO_AD,
        NO_NETWORK,
        LOADING,
        INVALID_APP_ID,
        API_REQUEST_FAILURE,
        NO_SUPPORT_API_VERSION,
        PLAYER_ITEM_LOAD_FAILURE,
        PLAYER_ITEM_PLAY_FAILURE,
        OTHER_ERROR,
        PLAYBACK_FREQUENCY_FAILURE,
        PLAYBACK_FREQUENCY_INTERVAL_FAILURE
    }

    /**
     * The no-argument constructor leaves this at OTHER_ERROR.
     */
    var errorType: MovieErrorType = MovieErrorType.OTHER_ERROR
        internal set
    /**
     * This is null unless the three-argument constructor supplied a list.
     */
    private var adNetworkErrors: List<AdNetworkError>? = null

    internal constructor() {
    }

    internal constructor(errorType: MovieErrorType) {
        this.errorType = errorType
    }

    internal constructor(errorType: MovieErrorType, networkErrors: List<AdNetworkError>?) {
        this.errorType = errorType
        this.adNetworkErrors = networkErrors
    }

    fun getErrorCode(): Int {
        return errorType.ordinal
    }

    fun getErrorMessage(): String? {
        // The when covers every constant and the function has no return after it, so adding a
        // MovieErrorType constant fails to compile until a branch is added here.
        when (errorType) {
            MovieErrorType.NO_AD -> {
                return "no ad"
            }

            MovieErrorType.NO_NETWORK -> {
                return "no network"
            }

            MovieErrorType.LOADING -> {
                return "loading"
            }

            MovieErrorType.INVALID_APP_ID -> {
                return "invalid app id"
            }

            MovieErrorType.API_REQUEST_FAILURE -> {
                return "api request failure"
            }

            MovieErrorType.PLAYER_ITEM_PLAY_FAILURE -> {
                return "player item play failure"
            }

            MovieErrorType.OTHER_ERROR -> {
                return "other error"
            }

            MovieErrorType.PLAYBACK_FREQUENCY_FAILURE -> {
                return "playback frequency failure"
            }

            MovieErrorType.PLAYBACK_FREQUENCY_INTERVAL_FAILURE -> {
                return "playback frequency interval failure"
            }

            // These two return an empty string rather than null.
            MovieErrorType.NO_SUPPORT_API_VERSION, MovieErrorType.PLAYER_ITEM_LOAD_FAILURE -> {
                return ""
            }
        }
    }

    fun getAdNetworkErrorList(): List<AdNetworkError>? {
        return adNetworkErrors
    }

    enum class BannerErrorType {
        NOT_NATIVE_ID,
        SETTING_EMPTY,
        BAD_REQUEST,
        ADAPI_ERR,
        CONNECT_ERR,
        UNKNOWN_ERR,
        AD_EMPTY,
        NOT_FOUND,
        NO_SUPPORT_API,
        NO_SUPPORT_TYPE,
        NO_ERROR
    }
}
