package jp.tjkapp.adfurikunsdk.moviereward

import org.json.JSONObject

/**
 * The ad settings of one app id, read from the "values" of the server's answer (the layout is
 * written down in stubs/adserver/README.md).
 */
class AdInfo(val appId: String, values: JSONObject) {
    /**
     * optInt falls back to the default when the key is missing or not a number.
     */
    val bannerKind: Int = values.optInt("bannerKind", Constants.BANNER_KIND_UNKNOWN)
    // 秒; never below MIN_NEXT_LOAD_INTERVAL
    val nextLoadInterval: Int = values.optInt("nextLoadInterval", 3600).coerceAtLeast(Constants.MIN_NEXT_LOAD_INTERVAL)
    val eventLevel: Int = values.optInt("eventLevel", Constants.EVENT_LEVEL_ALL)
    val loadMode: Int = values.optInt("loadMode", Constants.PASSIVE_LOAD)
    val initializeCachedData: Int = values.optInt("initializeCachedData", Constants.DISABLE_INITIALIZE_CACHED_DATA)
    val debugForceStop: Int = values.optInt("debugForceStop", Constants.ENABLE_DEBUG_FORCE_STOP)
    val testModeForceStop: Int = values.optInt("testModeForceStop", Constants.TEST_MODE_FORCE_STOP_OFF)
    val adInfoConfig = AdInfoConfig(values.optJSONObject("config") ?: JSONObject())
    val adInfoEventMap = HashMap<String, AdInfoEvent>()
    val adInfoDetailArray = ArrayList<AdInfoDetail>()
    /**
     * Zero until set, so isOverExpiration is true for fresh settings.
     */
    var expirationMs: Long = 0L
    val isOverExpiration: Boolean
        get() = expirationMs < System.currentTimeMillis()
    /**
     * Case-insensitive; a missing or unknown mode falls back to WATERFALL.
     */
    private val weightMode = when (values.optString("deliveryWeightMode").lowercase()) {
        "random" -> DeliveryWeightMode.RANDOM
        "hybrid" -> DeliveryWeightMode.HYBRID
        else -> DeliveryWeightMode.WATERFALL
    }

    init {
        values.optJSONObject("events")?.let { events ->
            for (key in events.keys()) {
                // An entry that is not an object is skipped.
                val event = events.optJSONObject(key) ?: continue
                adInfoEventMap[key] = AdInfoEvent(key, event.optString("url"), event.optInt("isValid", 0))
            }
        }
        val networks = values.optJSONArray("adNetworks")
        // A missing adNetworks array leaves the detail list empty.
        for (i in 0 until (networks?.length() ?: 0)) {
            val network = networks!!.optJSONObject(i) ?: continue
            // A missing or blank key drops the network, since optString gives "" for a missing
            // key.
            val key = network.optString("adNetworkKey").ifBlank { null } ?: continue
            // No weight object gives a null map; a weight that is not a number reads 0.
            val weight = network.optJSONObject("weight")?.let { w -> w.keys().asSequence().associateWith { w.optInt(it) } }
            adInfoDetailArray.add(AdInfoDetail(key, weight, network.optJSONObject("params")))
        }
    }

    fun getDeliveryWeightMode(): DeliveryWeightMode = weightMode

    // The networks weighted at least hybridWaterFall come first by weight, the rest follow in a
    // weighted random draw (a zero weight drops out, as in RANDOM).
    fun sortOnHybrid() {
        val countryCode = Util.countryCodeFromRegion
        val (fixed, drawn) = adInfoDetailArray.partition {
            (it.weight?.get(countryCode) ?: 0) >= adInfoConfig.hybridWaterFall
        }
        adInfoDetailArray.clear()
        adInfoDetailArray.addAll(Util.convertSameAdNetworkWeight(fixed))
        adInfoDetailArray.addAll(drawByWeight(drawn))
    }

    // RANDOM: every network in a weighted random draw.
    fun sortOnRandom() {
        val drawn = drawByWeight(adInfoDetailArray)
        adInfoDetailArray.clear()
        adInfoDetailArray.addAll(drawn)
    }

    // Each detail drawn once by its weight for the country; a zero weight is never drawn.
    private fun drawByWeight(details: List<AdInfoDetail>): List<AdInfoDetail> {
        val countryCode = Util.countryCodeFromRegion
        val selector = RandomWeightSelector()
        details.forEach { selector.add(it.adNetworkKey, it.weight?.get(countryCode) ?: 0, it) }
        // Draws once per detail; a draw that yields nothing is dropped, so the result can be
        // shorter than the input.
        return details.indices.mapNotNull { selector.nextEntity()?.userdata as? AdInfoDetail }
    }

    companion object {
        // Null unless the JSON parses and its result is "ok".
        fun convertAdInfo(appId: String, json: String?, isCache: Boolean): AdInfo? {
            // Null or blank input returns null without logging.
            if (json.isNullOrBlank()) return null
            return try {
                val root = JSONObject(json)
                if ("ok" != root.optString("result")) return null
                // getJSONObject throws when "values" is missing, and the catch turns that into
                // null.
                AdInfo(appId, root.getJSONObject("values"))
            } catch (e: Exception) {
                LogUtil.debug_e("adfurikun", "AdInfo: invalid settings (cache: $isCache)")
                null
            }
        }
    }
}
