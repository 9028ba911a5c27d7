package jp.tjkapp.adfurikunsdk.moviereward

/**
 * A view size in pixels.
 */
data class AdfurikunViewHolder(val width: Int, val height: Int)
