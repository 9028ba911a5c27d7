package jp.tjkapp.adfurikunsdk.moviereward

/**
 * One event type of the settings: where its events are posted and whether they are wanted
 * (isValid 1).
 */
class AdInfoEvent(val eventType: String, val url: String, val isValid: Int) {
    /**
     * The event types and their levels: an event is sent when its level is at least the settings'
     * event level (1 all, 2 medium, 3 low).
     */
    enum class EventType(val key: String, val level: Int) {
        /**
         * The key matches the settings' events keys and the "event" field of each sent event.
         */
        APP_INIT("app_init", Constants.EVENT_LEVEL_MEDIUM),
        AD_LOAD("ad_load", Constants.EVENT_LEVEL_ALL),
        AD_LOOKUP("ad_lookup", Constants.EVENT_LEVEL_ALL),
        AD_READY("ad_ready", Constants.EVENT_LEVEL_ALL),
        AD_FILL("ad_fill", Constants.EVENT_LEVEL_ALL),
        IMPRESSION("impression", Constants.EVENT_LEVEL_MEDIUM),
        CLOSE("close", Constants.EVENT_LEVEL_MEDIUM),
        ERROR("error", Constants.EVENT_LEVEL_MEDIUM),
        INFORMATION("information", Constants.EVENT_LEVEL_MEDIUM),
        /**
         * The lowest-volume level, so these pass even when the settings' level is 3.
         */
        SEVERE("severe", Constants.EVENT_LEVEL_LOW),
        DEBUG("debug", Constants.EVENT_LEVEL_LOW);

        companion object {
            /**
             * Null or an unknown key gives null.
             */
            fun of(key: String?): EventType? = entries.firstOrNull { it.key == key }
        }
    }
}
