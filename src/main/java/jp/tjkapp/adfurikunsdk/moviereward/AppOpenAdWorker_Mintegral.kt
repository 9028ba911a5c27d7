/*
 * Adapts the Mintegral splash SDK to the app-open worker base class. initWorker validates four ids
 * from mAdnwInfo, starts SDK init and builds the MBSplashHandler. preload asks that handler to
 * load, and one cached MBSplashLoadListener forwards the result to notifyLoadSuccess or
 * notifyLoadError. play does not show the ad itself: it stores this worker in
 * AdfurikunAppOpenAdActivity.sAdWorker and launches that activity, and onAdClose reports the end
 * of the showing. Every step after init needs mbSplashHandler, so after a failed or skipped init,
 * preload does nothing and isPrepared returns false.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.mbridge.msdk.out.MBSplashHandler
import com.mbridge.msdk.out.MBSplashLoadListener
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.MBridgeSDKFactory
import com.mbridge.msdk.out.SDKInitStatusListener

class AppOpenAdWorker_Mintegral(private val adNetworkKey: String): AppOpenAdWorker() {

    internal var mbSplashHandler: MBSplashHandler? = null
    /**
     * Backing field for loadListener. It is null until first use and again after destroy, so the
     * handler gets the same instance between those points.
     */
    private var splashLoadListener: MBSplashLoadListener? = null

    /**
     * Creates the listener on first access and caches it, so repeated reads return one object.
     * Only load outcomes are forwarded; the zoom-out support query is only logged.
     */
    private val loadListener: MBSplashLoadListener
        get() {
            splashLoadListener?.let { return it }

            return object : MBSplashLoadListener {
                override fun isSupportZoomOut(ids: MBridgeIds?, isSupport: Boolean) {
                    LogUtil.debug("adfurikun", "${logPrefix()}: MBSplashLoadListener.isSupportZoomOut")
                }
                override fun onLoadFailed(ids: MBridgeIds?, msg: String?, code: Int) {
                    LogUtil.debug("adfurikun", "${logPrefix()}: MBSplashLoadListener.onLoadFailed code: ${code}, message: ${msg}")
                    notifyLoadError(code, msg)
                }
                override fun onLoadSuccessed(ids: MBridgeIds?, code: Int) {
                    LogUtil.debug("adfurikun", "${logPrefix()}: MBSplashLoadListener.onLoadSuccessed")
                    notifyLoadSuccess()
                }
            }.also { splashLoadListener = it }
        }

    override fun getAdNetworkKey(): String {
        return adNetworkKey
    }

    override fun getAdNetworkName(): String {
        return "Mintegral"
    }

    override fun initWorker() {
        LogUtil.debug("adfurikun", "${logPrefix()}: init")
        val context = AdfurikunSdk.getAppContext() ?: return

        // A missing key and a null mAdnwInfo both become an empty string, which the blank check
        // below rejects. In that case nothing is initialised and the state file is not touched.
        var appKey = mAdnwInfo?.getString("app_key") ?: ""
        var appId = mAdnwInfo?.getString("app_id") ?: ""
        if (appKey.isBlank() || appId.isBlank()) {
            val msg = "${logPrefix()}: init is failed. app_key is empty or app_id is empty"
            LogUtil.debug("adfurikun", msg)
            AdfurikunEventTracker.sendSevereError(null, msg, mGetInfo)
            return
        }

        val placementId = mAdnwInfo?.getString("placement_id") ?: ""
        val unitId = mAdnwInfo?.getString("unit_id") ?: ""
        if (placementId.isBlank() || unitId.isBlank()) {
            val msg = "${logPrefix()}: init is failed. placement_id is empty or unit_id is empty"
            LogUtil.debug("adfurikun", msg)
            AdfurikunEventTracker.sendSevereError(null, msg, mGetInfo)
            return
        }

        // The state stays INITIALIZING only until an SDK init callback fires. Both callbacks, and
        // the null-config branch, set it back to NOTHING, so the state does not record whether
        // init succeeded.
        FileUtil.saveAdnwState(getAppId(), adNetworkKey, FileUtil.AdnwState.INITIALIZING)
        val mBridgeSDK = MBridgeSDKFactory.getMBridgeSDK()
        // A null configuration map skips both SDK init and handler creation and resets the state
        // to NOTHING, but the SDK version is still recorded below.
        val config: Map<String, String>? = mBridgeSDK.getMBConfigurationMap(appId, appKey)
        if (config != null) {
            AdNetworkSetting.setMintegral(context, mBridgeSDK)
            mBridgeSDK.init(config, context, object : SDKInitStatusListener {
                override fun onInitFail(msg: String?) {
                    FileUtil.saveAdnwState(getAppId(), adNetworkKey, FileUtil.AdnwState.NOTHING)
                    LogUtil.debug("adfurikun", "${logPrefix()}: SDKInitStatusListener.onInitFail message: ${msg}")
                }
                override fun onInitSuccess() {
                    FileUtil.saveAdnwState(getAppId(), adNetworkKey, FileUtil.AdnwState.NOTHING)
                    LogUtil.debug("adfurikun", "${logPrefix()}: SDKInitStatusListener.onInitSuccess")
                }
            })
            // The handler is built right after init is requested, without waiting for the init
            // callback, and later calls use only this object.
            mbSplashHandler = MBSplashHandler(placementId, unitId).also {
                // portrait
                it.setOrientation(1)
                it.setSplashLoadListener(loadListener)

                // Any exception while resolving or attaching the logo is swallowed, so the handler
                // still exists, just without a logo.
                try {
                    mAppLogoIcon?.let { resId ->
                        val drawable = ContextCompat.getDrawable(context, resId)
                        // A missing drawable, or one with no intrinsic size (reported as -1),
                        // gives a non-positive value. If either dimension is non-positive, both
                        // are replaced with a 48 dp square, so a 120x0 drawable becomes 48 dp by
                        // 48 dp.
                        var logoWidth = drawable?.intrinsicWidth ?: 0
                        var logoHeight = drawable?.intrinsicHeight ?: 0
                        if (logoWidth <= 0 || logoHeight <= 0) {
                            logoWidth = Util.convertDpToPx(context, 48)
                            logoHeight = logoWidth
                        }
                        val logoView = ImageView(context).also {
                            it.setImageResource(resId)
                        }
                        it.setLogoView(logoView, logoWidth, logoHeight)
                    }
                } catch (e: Exception) {
                    // do nothing
                }
            }
        } else {
            FileUtil.saveAdnwState(getAppId(), adNetworkKey, FileUtil.AdnwState.NOTHING)
        }

        // The version is a fixed string, set on every init that passes the id checks, whether or
        // not the SDK initialised.
        mSdkVersion = "MAL_16.8.81"
        LogUtil.debug("adfurikun", "${logPrefix()}: >>>>>> sdk_version:${mSdkVersion}")
    }

    override fun isCheckParams(bundle: Bundle?): Boolean {
        return AdNetworkSetting.isCheckParams(bundle, AdfurikunAdNetwork.AdNetwork.MINTEGRAL)
    }

    override fun isPrepared(): Boolean {
        // This is false whenever the handler is absent, such as after a failed init or after
        // destroy.
        val isReady = mbSplashHandler?.isReady() ?: false
        LogUtil.debug("adfurikun", "${logPrefix()}: try isPrepared: $isReady")
        return isReady
    }

    override fun isProvideTestMode(): Boolean {
        return false
    }

    fun onAdClose() {
        // clearPlayback() runs only when playback did not fail; the close is always reported.
        if (!mIsFailedPlaying) {
            clearPlayback()
        }

        notifyAdClose()
    }

    override fun play() {
        super.play()

        // With no current activity it returns right after super.play(), leaving mIsPlaying and
        // mIsFailedPlaying unchanged.
        val activity = AdfurikunSdk.getCurrentActivity() ?: return
        // Reset before launch, so onAdClose skips clearPlayback only when a failure is recorded
        // during this showing.
        mIsFailedPlaying = false
        mIsPlaying = true
        // The static is set before the activity starts, so the activity can find this worker; each
        // play overwrites the same slot.
        AdfurikunAppOpenAdActivity.sAdWorker = this
        activity.startActivity(Intent(activity, AdfurikunAppOpenAdActivity::class.java))
    }

    override fun preload() {
        if (mIsLoading) {
            LogUtil.debug("adfurikun", "${logPrefix()}: preload - already loading... skip")
            return
        }

        // Checked before super.preload(), so a worker without a handler never enters the base
        // loading path.
        val splashHandler = mbSplashHandler ?: return
        super.preload()

        splashHandler.preLoad()
    }

    override fun destroy() {
        super.destroy()

        // The handler is destroyed and dropped along with the cached listener. Later preload and
        // isPrepared calls see no handler until initWorker runs again.
        mbSplashHandler?.onDestroy()
        mbSplashHandler = null
        splashLoadListener = null
    }
}
