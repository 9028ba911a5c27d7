package jp.tjkapp.adfurikunsdk.moviereward

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Startup cache: while the cached settings are in use, fetches them again in the background when
 * they expire, so the next start finds fresh ones in the file.
 */
object AdfurikunGetInfoUpdate {
    private val dueTimes = ConcurrentHashMap<String, Long>()

    fun update(appId: String, userAgent: String?, intervalMs: Long) {
        // dueTimes holds the time each app id's refresh is queued for. Once that time has passed,
        // the next call may queue another refresh.
        val now = System.currentTimeMillis()
        // One refresh queued per app id at a time.
        if ((dueTimes[appId] ?: 0L) > now) return
        // Runs one interval after the last saved update, and never earlier than now. With a saved
        // update time of 1000, an interval of 600000 and now at 300000, the refresh is due at
        // 601000, 301000 ms from now.
        val due = maxOf(FileUtil.getGetInfoUpdateTime(appId) + intervalMs, now)
        dueTimes[appId] = due
        LogUtil.detail("adfurikun", "AdfurikunGetInfoUpdate: $appId in ${due - now} ms")
        // The delay due - now is never negative because of maxOf.
        AdfurikunSdk.runOnMainThread({
            // -1: no ad type to check against
            GetInfo(appId, userAgent, -1, UUID.randomUUID().toString()).forceUpdate()
        }, due - now)
    }
}
