package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import android.os.Bundle
import java.util.UUID

/**
 * Base of every worker: the state all ad networks share, set up in initCommon and released in
 * destroy.
 */
abstract class AdNetworkWorkerCommon {
    var mAdInfoDetail: AdInfoDetail? = null
    // The detail's parameters (app_key, placement_id, ...)
    var mAdnwInfo: Bundle? = null
    var mGetInfo: GetInfo? = null
    var mSdkVersion: String = ""
    var mIsPlaying = false
    var mIsLoading = false
    var mIsFailedPlaying = false
    var mIsTestMode = false
    var creativeId: String? = null
    var retryCount = 0
    var mLookupId: String? = null
    var mImpressionLookupId: String? = null
    var customParams: Map<String, Any>? = null
    var mOriginalAdNetworkName: String? = null
    private var placementId = ""
    private var adnwVersion = ""
    private var adnwPriority = 0

    companion object {
        // True when the network's SDK class is in the app.
        fun isEnable(adNetworkKey: String, sdkClassName: String): Boolean {
            return try {
                // Catching Throwable makes linkage errors such as NoClassDefFoundError count as
                // absent too.
                Class.forName(sdkClassName)
                true
            } catch (e: Throwable) {
                LogUtil.debug("adfurikun", "$adNetworkKey: sdk class not found. $sdkClassName")
                false
            }
        }
    }

    abstract fun getAdNetworkKey(): String
    abstract fun getAdNetworkName(): String
    abstract fun initWorker()
    abstract fun isCheckParams(bundle: Bundle?): Boolean
    abstract fun isProvideTestMode(): Boolean

    open fun isPrepared(): Boolean = false

    open fun preload() {
        mIsLoading = true
    }

    open fun play() {
        LogUtil.debug("adfurikun", "${logPrefix()}: play")
    }

    open fun destroy() {
        // Undoes the liveWorkers add made in initCommon.
        AdfurikunSdk.liveWorkers.remove(this)
        mIsLoading = false
        mIsPlaying = false
    }

    // Called from the SDK's activity tracking while the worker is alive.
    open fun notifyActivityCreated(activity: Activity?) {}

    open fun notifyActivityDestroyed(activity: Activity?) {}

    fun initCommon(detail: AdInfoDetail?) {
        mAdInfoDetail = detail
        mAdnwInfo = detail?.convertParamToBundle()
        // Taken from the key, so getAdNetworkKey must already work here.
        mOriginalAdNetworkName = Constants.convertAdNetworkName(getAdNetworkKey())
        // Test mode needs both this network's support and the SDK-wide test flag.
        mIsTestMode = isProvideTestMode() && AdfurikunSdk.isAdNetworkTestMode()
        // Every initCommon call adds this worker; destroy removes it.
        AdfurikunSdk.liveWorkers.add(this)
    }

    fun logPrefix(): String = "${getAdNetworkName()}(${getAdNetworkKey()})"

    // The app id the worker serves (handed over as the placement id).
    fun getAppId(): String = placementId

    fun setPlacementId(id: String) {
        placementId = id
    }

    fun setAdnwVersion(version: String) {
        adnwVersion = version
    }

    fun setAdnwPriority(priority: Int) {
        adnwPriority = priority
    }

    fun createLookupId() {
        // A new random UUID on every call, replacing the previous id.
        mLookupId = UUID.randomUUID().toString()
    }

    fun recordImpression() {
        // Without a detail nothing is recorded.
        mAdInfoDetail?.startImpressionTime = System.currentTimeMillis()
    }

    // The settings' adnw timeout in seconds.
    fun loadTimeoutSeconds(): Int = mGetInfo?.adInfo?.adInfoConfig?.adnwTimeout ?: Constants.DEFAULT_ADNW_TIMEOUT

    // Playback state after a close.
    fun clearPlayback() {
        mIsPlaying = false
        mIsFailedPlaying = false
    }

    fun notifyInitFail(message: String) {
        LogUtil.debug_e("adfurikun", message)
        AdfurikunEventTracker.sendSevereError(adNetworkKey = getAdNetworkKey(), message = message, getInfo = mGetInfo)
    }

    // The load-failure event; isLoadFail marks a failure the network answered to a load.
    fun sendLoadFail(adNetworkKey: String, errorCode: Int = 0, errorMessage: String? = "", isLoadFail: Boolean = false) {
        // Clears loading before the event, whatever the error type.
        mIsLoading = false
        // An answered load failure is typed as no contents; anything else as a network error.
        val type = if (isLoadFail) Constants.ERROR_TYPE_NO_CONTENTS else Constants.ERROR_TYPE_NETWORK_ERROR
        val eventErrorInfo = EventErrorInfo(type, errorCode, errorMessage)
        AdfurikunEventTracker.sendVideoError(adNetworkKey = adNetworkKey, eventErrorInfo = eventErrorInfo, getInfo = mGetInfo, lookupId = mLookupId)
    }
}
