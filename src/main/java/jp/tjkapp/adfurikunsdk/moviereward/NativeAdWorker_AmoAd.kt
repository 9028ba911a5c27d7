/*
 * Connects the AMoAd native video SDK to the NativeAdWorker lifecycle. initWorker reads the sid,
 * prepares the SDK view manager and creates one main video view. preload then renders and updates
 * an ad into that view on the main thread, and SDK callbacks report load, click and playback
 * results through the base class notify methods. The mIsLoaded flag links these steps: preload
 * clears it, a successful image callback sets it, and isPrepared and setup read it. Listeners are
 * created lazily and reused across loads, and destroy drops the view and manager so later preloads
 * return early.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.amoad.AMoAdNativeFailureListener
import com.amoad.AMoAdNativeListener
import com.amoad.AMoAdNativeMainVideoView
import com.amoad.AMoAdNativeViewManager

/**
 * The adNetworkKey given here is what getAdNetworkKey returns, and it is used in every load,
 * failure and state record below.
 */
class NativeAdWorker_AmoAd(adNetworkKey: String) : NativeAdWorker() {
    private var mSid: String? = null
    private var mViewManager: AMoAdNativeViewManager? = null
    private var mMainVideoView: AMoAdNativeMainVideoView? = null

    private var mNativeListener: AMoAdNativeListener? = null
    private var mFailureListener: AMoAdNativeFailureListener? = null
    private var mMainVideoListener: AMoAdNativeMainVideoView.Listener? = null
    /**
     * True only after onImageReceived has reported Success for the current load. preload resets it
     * to false, and while it is true later image callbacks are ignored, so success is notified
     * once per load.
     */
    private var mIsLoaded = false
    private val mAdNetworkKey: String = adNetworkKey

    /**
     * Created on first call and then reused, so every renderAd call in preload passes the same
     * failure listener instance.
     */
    private fun getFailureListener(): AMoAdNativeFailureListener {

        if (mFailureListener == null) {
            mFailureListener = AMoAdNativeFailureListener { sid, tag, v ->
                LogUtil.debug("adfurikun", "${logPrefix()}: AMoAdNativeFailureListener.onFailure")
                notifyLoadFail(AdNetworkError(getAdNetworkKey()))
            }
        }
        return mFailureListener!!
    }

    private fun getNativeListener(): AMoAdNativeListener {
        if (mNativeListener == null) {
            mNativeListener = object : AMoAdNativeListener {
                override fun onReceived(
                    sid: String,
                    tag: String,
                    v: View,
                    result: AMoAdNativeListener.Result
                ) {
                    LogUtil.debug(
                        "adfurikun",
                        "${logPrefix()}: AMoAdNativeListener.onReceived : ${result.name}"
                    )
                    // onReceived only reports failures. Success is notified from onImageReceived
                    // instead, so a Success result here changes no state.
                    if (result != AMoAdNativeListener.Result.Success) {
                        // The failure is sent with code 0 and the SDK result name as its message,
                        // then passed to the base class as a load failure.
                        sendLoadFail(getAdNetworkKey(), 0, result.name)
                        notifyLoadFail(AdNetworkError(getAdNetworkKey(), null, result.name))
                    }
                }

                override fun onIconReceived(
                    sid: String,
                    tag: String,
                    v: View,
                    result: AMoAdNativeListener.Result
                ) {
                    LogUtil.debug("adfurikun", "${logPrefix()}: AMoAdNativeListener.onIconReceived")
                }

                override fun onImageReceived(
                    sid: String,
                    tag: String,
                    v: View,
                    result: AMoAdNativeListener.Result
                ) {
                    LogUtil.debug(
                        "adfurikun",
                        "${logPrefix()}: AMoAdNativeListener.onImageReceived : ${result.name}"
                    )
                    // For example, if the first image callback of a load is a failure, mIsLoaded
                    // stays false and a later Success in the same load can still notify success.
                    // After a Success, further callbacks are skipped until preload resets the
                    // flag.
                    if (!mIsLoaded) {
                        var isSuccess = true
                        when (result) {
                            AMoAdNativeListener.Result.Success -> {
                                // The info carries this worker, its key and the sid, and is marked
                                // as Movie media before being handed to notifyLoadSuccess.
                                val nativeAdInfo = AdfurikunNativeAdInfo(
                                    this@NativeAdWorker_AmoAd,
                                    getAdNetworkKey(),
                                    sid
                                )
                                nativeAdInfo.setMediaTypeStatus("Movie")
                                notifyLoadSuccess(nativeAdInfo)
                            }
                            else -> {
                                sendLoadFail(getAdNetworkKey(), 0, result.name)
                                notifyLoadFail(AdNetworkError(getAdNetworkKey(), null, result.name))
                                isSuccess = false
                            }
                        }
                        mIsLoaded = isSuccess
                    }
                }

                override fun onClicked(sid: String, tag: String, v: View) {
                    LogUtil.debug("adfurikun", "${logPrefix()}: AMoAdNativeListener.onClicked")
                    notifyClick()
                }
            }
        }
        return mNativeListener!!
    }

    private fun getMainVideoListener(): AMoAdNativeMainVideoView.Listener {
        if (mMainVideoListener == null) {
            mMainVideoListener = object : AMoAdNativeMainVideoView.Listener {
                override fun onStart(v: AMoAdNativeMainVideoView?) {
                    LogUtil.debug(
                        "adfurikun",
                        "${logPrefix()}: AMoAdNativeMainVideoViewListener.onStart"
                    )
                    // Repeated onStart callbacks notify movie start only once while mIsPlaying
                    // stays true.
                    if (!mIsPlaying) {
                        notifyMovieStart()

                        mIsPlaying = true
                    }
                }

                override fun onComplete(v: AMoAdNativeMainVideoView?) {
                    LogUtil.debug(
                        "adfurikun",
                        "${logPrefix()}: AMoAdNativeMainVideoViewListener.onComplete"
                    )
                    // The finished flag makes notifyMovieFinish fire at most once, even if the SDK
                    // reports completion again.
                    if (!isMovieFinished()) {
                        notifyMovieFinish(true)

                        setMovieFinished(true)
                    }
                }

                override fun onFailed(v: AMoAdNativeMainVideoView?) {
                    LogUtil.debug(
                        "adfurikun",
                        "${getAdNetworkKey()}: AMoAdNativeMainVideoViewListener.onComplete"
                    )
                    // A playback failure is reported through the load failure path with an
                    // AdNetworkError that has no message.
                    notifyLoadFail(AdNetworkError(getAdNetworkKey()))
                }
            }
        }
        return mMainVideoListener!!
    }

    override fun initWorker() {
        LogUtil.debug("adfurikun", "${logPrefix()}: AfiO init")

        val context = AdfurikunSdk.getAppContext()
        // With no app context nothing is set up and notifyInitFail is not called, so preload later
        // returns early because mSid is still null.
        if (null != context) {
            // A missing network info bundle or a missing "sid" key leaves mSid null, which takes
            // the "sid is empty" branch.
            mSid = mAdnwInfo?.getString("sid")
            if (!mSid.isNullOrBlank()) {

                try {
                    // The state is INITIALIZING while setup runs and goes back to NOTHING only
                    // when every step succeeds; if a step throws, INITIALIZING stays and
                    // notifyInitFail is called.
                    FileUtil.saveAdnwState(getAppId(), getAdNetworkKey(), FileUtil.AdnwState.INITIALIZING)

                    // Test mode is applied before the view manager is fetched and the ad is
                    // prepared.
                    AdNetworkSetting.setAmoAd(mIsTestMode)

                    val viewManager = AMoAdNativeViewManager.getInstance(context)
                    viewManager.prepareAd(mSid, true, true)
                    // mViewManager is assigned only after prepareAd returns, so if prepareAd
                    // throws it stays null and preload returns early.
                    mViewManager = viewManager

                    mMainVideoView = AMoAdNativeMainVideoView(
                        context
                    )
                    // This tag string is the same one passed to renderAd and updateAd in preload,
                    // so the three must stay in step.
                    mMainVideoView?.tag = "AMoAdNativeViewMainVideo"
                    mMainVideoView?.setListener(getMainVideoListener())

                    mSdkVersion = "5.2.28"
                    LogUtil.debug(
                        "adfurikun",
                        "${logPrefix()}: >>>>>> sdk_version:${mSdkVersion}"
                    )

                    FileUtil.saveAdnwState(getAppId(), getAdNetworkKey(), FileUtil.AdnwState.NOTHING)
                } catch (e: Exception) {
                    val cause = "${logPrefix()}: init is failed. sid is invalid"
                    LogUtil.debug("adfurikun", cause)
                    notifyInitFail(cause)
                }

            } else {
                val cause = "${logPrefix()}: init is failed. sid is empty"
                LogUtil.debug("adfurikun", cause)
                notifyInitFail(cause)
            }
        }
    }

    override fun changeAdSize(width: Int, height: Int) {
        // If the view already has layout params, they are changed in place and reassigned.
        // Otherwise new FrameLayout params of the given size are set.
        mMainVideoView?.let { it.layoutParams = it.layoutParams?.apply { this.width = width; this.height = height } ?: FrameLayout.LayoutParams(width, height) }
    }

    override fun destroy() {
        // The base class cleanup runs first. Then the SDK view's children and listener are
        // cleared, so the dropped view holds no reference back to this worker.
        super.destroy()

        mViewManager = null

        mMainVideoView?.removeAllViews()
        mMainVideoView?.setListener(null)
        mMainVideoView = null

        mNativeListener = null
    }

    override fun getAdNetworkKey(): String {
        return mAdNetworkKey
    }

    override fun getAdNetworkName(): String {
        return "AmoAd"
    }

    override fun getNativeAdView(): View? {
        return mMainVideoView
    }

    override fun isCheckParams(bundle: Bundle?): Boolean {
        return AdNetworkSetting.isCheckParams(bundle, AdfurikunAdNetwork.AdNetwork.AMOAD)
    }

    override fun isPrepared(): Boolean {
        // After destroy the view is null, so this stays false even if the last load succeeded.
        val prepared = mMainVideoView != null && mIsLoaded
        LogUtil.debug("adfurikun", "${logPrefix()}: try isPrepared: $prepared")
        return prepared
    }

    override fun isProvideTestMode(): Boolean {
        return false
    }

    override fun preload() {

        if (mSid.isNullOrBlank()) {
            return
        }
        // mViewManager is null when init failed or destroy has run, so nothing is rendered then.
        val viewManager = mViewManager ?: return

        // The render runs inside a posted Runnable. If no main thread handler is available,
        // nothing is posted and no load starts.
        AdfurikunSdk.getMainThreadHandler()?.post(Runnable {
            super.preload()
            // The flag is cleared before renderAd, so the image callback from this render decides
            // readiness afresh.
            mIsLoaded = false
            viewManager.renderAd(
                mSid,
                "AMoAdNativeViewMainVideo",
                mMainVideoView,
                getFailureListener(),
                getNativeListener(),
                null,
                null
            )

            // updateAd is called right after renderAd with the same sid and tag.
            viewManager.updateAd(mSid, "AMoAdNativeViewMainVideo")
        })
    }

    override fun setup(width: Int, height: Int) {

        // Before a load succeeds, setup does nothing, so a size requested early is not applied
        // until setup is called again.
        if (mIsLoaded) {

            changeAdSize(width, height)
        }
    }

    companion object
}
