package jp.tjkapp.adfurikunsdk.moviereward

/**
 * The error part of an event: its type (e.g. "play_error"), the network's code and message.
 */
data class EventErrorInfo(
    val type: String,
    val errorCode: Int,
    val errorMessage: String?
)
