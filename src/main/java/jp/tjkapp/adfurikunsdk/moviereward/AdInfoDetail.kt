package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle
import org.json.JSONObject

/**
 * One ad network of the settings: its key, its weight per country code ("ja", "en") and the
 * parameters its worker reads (app_key, placement_id, ...).
 */
class AdInfoDetail(
    val adNetworkKey: String,
    var weight: Map<String, Int>?,
    private val params: JSONObject?
) {
    // Set when this network starts an impression; the waterfall puts equal weights in this order.
    var startImpressionTime: Long = 0L

    // Every parameter as a string, the way AdNetworkSetting.isCheckParams and the workers read them.
    fun convertParamToBundle(): Bundle? {
        // No params gives null rather than an empty Bundle.
        val json = params ?: return null
        val bundle = Bundle()
        for (key in json.keys()) {
            // optString turns every value into text: a number 1234 becomes "1234", and a nested
            // object becomes its JSON text.
            bundle.putString(key, json.optString(key))
        }
        return bundle
    }
}
