package jp.tjkapp.adfurikunsdk.moviereward

/**
 * Application log events: "information" events of type application_log.
 */
object AdfurikunEventSender {
    fun sendApplicationLog(message: String, appId: String?) {
        // No GetInfo is passed, so the session, load and tracking ids are left out of the event.
        AdfurikunEventTracker.sendInformation(Constants.INFORMATION_TYPE_APPLICATION_LOG, appId, message)
    }
}
