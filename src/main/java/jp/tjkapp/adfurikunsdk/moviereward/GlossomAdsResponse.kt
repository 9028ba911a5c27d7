/*
 * Holds a result in a mutable data class; every field has a default, so an empty instance can be
 * built and filled in later.
 */
package jp.tjkapp.adfurikunsdk.moviereward

/**
 * As a data class, equals and hashCode use all thirteen var properties, so changing one alters how
 * the instance compares and hashes.
 */
data class GlossomAdsResponse(
    var success: Boolean = false,
    var timeout: Boolean = false,
    var data: String? = null,
    var requestUrl: String? = null,
    var filePath: String? = null,
    var zoneId: String? = null,
    var adId: String? = null,
    var contentSize: Int = 0,
    var downloadedSize: Int = 0,
    var elapsedTime: Float = 0f,
    var speed: Float = 0f,
    var responseCode: Int = 0,
    var errorMessage: String = ""
)
