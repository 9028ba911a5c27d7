/*
 * AdMob implementation of the app-open worker: preload requests a portrait app-open ad with the
 * unit id read at init, the load callback keeps the returned ad and reports success or failure,
 * and play shows the kept ad on the current activity. The full-screen callback then turns
 * impression, show failure and dismissal into the base class's play-success, play-fail and close
 * notifications, clearing the kept ad whenever a show ends so isPrepared turns false until the
 * next load.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd

class AppOpenAdWorker_AdMob(private val adNetworkKey: String) : AppOpenAdWorker() {

    /**
     * Both callbacks are created on first use and reused for every load and show.
     */
    private var loadCallback: AppOpenAd.AppOpenAdLoadCallback? = null
    private var fullScreenCallback: FullScreenContentCallback? = null
    /**
     * Non-null only between a successful load and the end of a show; isPrepared depends solely on
     * it.
     */
    private var appOpenAd: AppOpenAd? = null
    private var adUnitId: String? = null

    override fun destroy(){
        super.destroy()
        appOpenAd = null
        loadCallback = null
        fullScreenCallback = null
    }

    private fun getLoadCallback(): AppOpenAd.AppOpenAdLoadCallback? {
        if (null == loadCallback) {
            loadCallback = object: AppOpenAd.AppOpenAdLoadCallback() {
                override fun onAdLoaded(ad: AppOpenAd) {
                    LogUtil.debug("adfurikun", "${logPrefix()}: AppOpenAdLoadCallback.onAdLoaded")
                    appOpenAd = ad
                    notifyLoadSuccess()
                }
                override fun onAdFailedToLoad(error: LoadAdError) {
                    LogUtil.debug("adfurikun", "${logPrefix()}: AppOpenAdLoadCallback.onAdFailedToLoad code: ${error.code}")
                    notifyLoadError(error.code, error.message)
                    appOpenAd = null
                }
            }
        }
        return loadCallback
    }

    private fun getFullScreenCallback(): FullScreenContentCallback? {
        if (null == fullScreenCallback) {
            fullScreenCallback = object: FullScreenContentCallback() {
                override fun onAdShowedFullScreenContent() {
                    LogUtil.debug("adfurikun", "${logPrefix()}: FullScreenContentCallback.onAdShowedFullScreenContent")
                }
                override fun onAdDismissedFullScreenContent() {
                    LogUtil.debug("adfurikun", "${logPrefix()}: FullScreenContentCallback.onAdDismissedFullScreenContent")
                    // Dropped before the close notification so isPrepared reports false by the
                    // time listeners hear of the close.
                    appOpenAd = null
                    // 再生に失敗してたら通知処理してる
                    if (!mIsFailedPlaying) {
                        clearPlayback()
                    }
                    notifyAdClose()
                }
                override fun onAdFailedToShowFullScreenContent(error: AdError) {
                    LogUtil.debug("adfurikun", "${logPrefix()}: FullScreenContentCallback.onAdFailedToShowFullScreenContent code: ${error.code}")
                    appOpenAd = null
                    notifyPlayFail(error.code, error.message)
                }
                override fun onAdImpression() {
                    LogUtil.debug("adfurikun", "${logPrefix()}: FullScreenContentCallback.onAdImpression")
                    // The impression callback, not onAdShowedFullScreenContent, marks the start of
                    // play.
                    notifyPlaySuccess()
                }
                override fun onAdClicked() {
                    LogUtil.debug("adfurikun", "${logPrefix()}: FullScreenContentCallback.onAdClicked")
                }
            }
        }
        return fullScreenCallback
    }

    override fun getAdNetworkKey(): String {
        return adNetworkKey
    }

    override fun getAdNetworkName(): String {
        return "AdMob"
    }

    override fun initWorker() {
        LogUtil.debug("adfurikun", "${logPrefix()}: init")
        adUnitId = mAdnwInfo?.getString("ad_unit_id")
        // State is INITIALIZING during setup and NOTHING afterwards, also when the unit id is
        // missing.
        FileUtil.saveAdnwState(getAppId(), getAdNetworkKey(), FileUtil.AdnwState.INITIALIZING)
        AdNetworkSetting.setAdMob()
        // A blank unit id is only logged and reported; init still finishes and preload later loads
        // with an empty id.
        if (adUnitId.isNullOrBlank()) {
            val msg = "${logPrefix()}: init is failed. ad_unit_id is empty"
            LogUtil.debug("adfurikun", msg)
            AdfurikunEventTracker.sendSevereError(message = msg, getInfo = mGetInfo)
        }
        mSdkVersion = AdNetworkSetting.getAdMobVersion()
        FileUtil.saveAdnwState(getAppId(), getAdNetworkKey(), FileUtil.AdnwState.NOTHING)
    }

    override fun isCheckParams(metaData: Bundle?): Boolean {
        return AdNetworkSetting.isCheckParams(metaData, AdfurikunAdNetwork.AdNetwork.ADMOB)
    }

    override fun isPrepared(): Boolean {
        val isReady = (appOpenAd != null)
        LogUtil.debug("adfurikun", "${logPrefix()}: try isPrepared: $isReady")
        return isReady
    }

    override fun isProvideTestMode(): Boolean {
        return false
    }

    override fun play() {
        // The base play runs first, re-arming close reporting, even if no ad or activity is
        // available; in that case nothing is shown and no failure is reported.
        super.play()
        val tmpAd = appOpenAd
        if (tmpAd != null) {
            val tmpActivity = AdfurikunSdk.getCurrentActivity()
            if (tmpActivity != null) {
                mIsPlaying = true
                mIsFailedPlaying = false
                // The callback is attached before show so the impression and dismissal events are
                // caught.
                tmpAd.fullScreenContentCallback = getFullScreenCallback()
                tmpAd.show(tmpActivity)
            }
        }
    }

    override fun preload() {
        // Skips while mIsLoading is set so overlapping loads do not start.
        if (mIsLoading) {
            LogUtil.debug("adfurikun", "${logPrefix()}: preload - already loading... skip")
            return
        }
        val tmpContext = AdfurikunSdk.getAppContext()
        if (null != tmpContext) {
            val tmpLoadCallback = getLoadCallback()
            if (tmpLoadCallback != null) {
                // The base preload, which opens a new lookup and restarts the load timer, runs
                // only once a load is actually going to be requested.
                super.preload()
                val adRequest = AdRequest.Builder().build()
                AppOpenAd.load(tmpContext, adUnitId ?: "", adRequest, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, tmpLoadCallback)
            }
        }
    }
}
