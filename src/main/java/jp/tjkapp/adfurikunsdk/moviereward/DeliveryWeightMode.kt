package jp.tjkapp.adfurikunsdk.moviereward

/**
 * How the ad networks of the settings are ordered for a load: by weight (WATERFALL), by a
 * weighted random draw (RANDOM), or the heavy ones by weight and the rest drawn (HYBRID).
 */
enum class DeliveryWeightMode {
    /**
     * The when in AdfurikunMovieReward.handleAdInfo covers every mode, so a new mode must be added
     * there too.
     */
    WATERFALL,
    RANDOM,
    HYBRID
}
