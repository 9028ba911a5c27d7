/*
 * Shows an app-open splash ad in a full-screen activity. The caller hands over the worker through
 * the static field in the companion object before starting the activity. onCreate then either
 * reports a play failure and finishes, or sets the listener and shows the ad into a new
 * FrameLayout. The listener reports results back to the worker, and on dismiss or failure it calls
 * destroyAd, which clears the static field; a later launch needs the field set again.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import android.os.Bundle
import android.view.KeyEvent
import android.widget.FrameLayout
import com.mbridge.msdk.out.MBSplashShowListener
import com.mbridge.msdk.out.MBridgeIds

internal class AdfurikunAppOpenAdActivity : Activity() {
    private var destroyed = false
    private var frameLayout: FrameLayout? = null

    /**
     * The flag makes teardown run once even if both dismiss and failure fire. The listener is
     * detached before the worker is dropped, so no further callbacks reach this activity.
     */
    fun destroyAd() {
        if (this.destroyed) {
            return
        }
        this.destroyed = true
        sAdWorker?.mbSplashHandler?.setSplashShowListener(null)
        sAdWorker = null
        finish()
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        val mbSplashHandler = sAdWorker?.mbSplashHandler
        // Only a handler that exists but is not ready fails here. With no worker or no handler,
        // the activity goes on and the safe calls below do nothing.
        if ((sAdWorker != null && mbSplashHandler != null) && !mbSplashHandler.isReady) {
            sAdWorker?.notifyPlayFail()
            finish()
            return
        }
        this.frameLayout = FrameLayout(this)
        setContentView(this.frameLayout)
        // The listener is set before show so that the show-success and show-failure callbacks from
        // that call are received.
        sAdWorker?.mbSplashHandler?.setSplashShowListener(this.playListener)
        sAdWorker?.mbSplashHandler?.show(this.frameLayout)
    }

    /**
     * Returning false for the back key leaves it unhandled here.
     */
    override fun onKeyDown(keyCode: Int, keyEvent: KeyEvent?): Boolean {
        // The back key is ignored.
        return if (keyCode == KeyEvent.KEYCODE_BACK) false else super.onKeyDown(keyCode, keyEvent)
    }

    /**
     * Success only reports to the worker. Dismiss and show failure report and then tear down.
     * Tick, click and zoom callbacks only log or do nothing.
     */
    private val playListener = object : MBSplashShowListener {
        override fun onAdTick(mBridgeIds: MBridgeIds?, tick: Long) {}
        override fun onAdClicked(mBridgeIds: MBridgeIds?) {
            LogUtil.debug("adfurikun", "AdfurikunAppOpenAdActivity: MBSplashShowListener.onAdClicked")
        }

        override fun onDismiss(mBridgeIds: MBridgeIds?, dismissType: Int) {
            LogUtil.debug("adfurikun", "AdfurikunAppOpenAdActivity: MBSplashShowListener.onDismiss")
            // This must run before destroyAd, because destroyAd nulls sAdWorker and the close
            // would then be lost.
            sAdWorker?.onAdClose()
            destroyAd()
        }

        override fun onShowFailed(mBridgeIds: MBridgeIds?, errorMessage: String?) {
            LogUtil.debug("adfurikun", "AdfurikunAppOpenAdActivity: MBSplashShowListener.onShowFailed")
            sAdWorker?.notifyPlayFail(errorMessage = errorMessage)
            destroyAd()
        }

        override fun onShowSuccessed(mBridgeIds: MBridgeIds?) {
            LogUtil.debug("adfurikun", "AdfurikunAppOpenAdActivity: MBSplashShowListener.onShowSuccessed")
            sAdWorker?.notifyPlaySuccess()
        }

        override fun onZoomOutPlayFinish(mBridgeIds: MBridgeIds?) {
            LogUtil.debug("adfurikun", "AdfurikunAppOpenAdActivity: MBSplashShowListener.onZoomOutPlayFinish")
        }

        override fun onZoomOutPlayStart(mBridgeIds: MBridgeIds?) {
            LogUtil.debug("adfurikun", "AdfurikunAppOpenAdActivity: MBSplashShowListener.onZoomOutPlayStart")
        }
    }

    companion object {
        /**
         * This is the static hand-off slot between the launcher and the activity. It is cleared by
         * destroyAd.
         */
        internal var sAdWorker: AppOpenAdWorker_Mintegral? = null
    }
}
