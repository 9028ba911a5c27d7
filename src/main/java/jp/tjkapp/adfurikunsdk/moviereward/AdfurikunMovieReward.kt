/*
 * Loads and shows one rewarded video for an app id. The constructor builds a GetInfo only when the
 * app id passes validation. load (posted to the main thread) uses valid cached settings at once or
 * waits for infoListener, then handleAdInfo orders the networks. loadNextWorker tries them one at
 * a time: each worker is preloaded, polled by checkPrepared and may answer through workerListener,
 * and the first ready one becomes preparedWorker. play hands that worker its customParams and
 * shows it once; loading, playing, loadingWorker and preparedWorker are the state these steps
 * share.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import java.util.UUID

/**
 * The rewarded-video ad of an app id: the app id's settings through GetInfo, then the
 * AdNetworkWorkers in the settings' order until one is prepared.
 * isMediation: made by a mediation adapter (AdfurikunMaxReward), which loads and shows on its own.
 */
class AdfurikunMovieReward(private val appId: String?, activity: Activity?, isMediation: Boolean) {
    private var listener: AdfurikunMovieRewardListener? = null
    private var getInfo: GetInfo? = null
    /**
     * Set from the start of a load until onPrepared or failPrepare; while set, load answers
     * LOADING, and settings replies that arrive after it clears are dropped.
     */
    private var loading = false
    private var playing = false
    /**
     * Makes the app-init event go out at most once per instance, on the first handleAdInfo.
     */
    private var appInitSent = false
    private var details: List<AdInfoDetail> = emptyList()
    /**
     * Index of the detail whose worker is loading; -1 before the first because loadNextWorker
     * pre-increments, so the first try is 0.
     */
    private var detailIndex = -1
    /**
     * The only worker whose load callbacks count. It is cleared on every step, so late answers
     * from a worker already given up are ignored.
     */
    private var loadingWorker: AdNetworkWorker? = null
    /**
     * Set by onPrepared, then taken by play or destroyed by the next load.
     */
    private var preparedWorker: AdNetworkWorker? = null
    /**
     * Replaced with a new list on each load and handed over in the failure error, so it holds only
     * this load's network errors.
     */
    private var adNetworkErrors = mutableListOf<AdNetworkError>()

    /**
     * Asks the worker at call time, so a kept worker that no longer reports ready reads as not
     * prepared.
     */
    val isPrepared: Boolean
        get() = preparedWorker?.isPrepared() == true

    private val workerListener = object : AdNetworkWorker.WorkerListener {
        override fun onPrepareSuccess(worker: AdNetworkWorker) {
            onPrepared(worker)
        }

        override fun onLoadFail(worker: AdNetworkWorker, adNetworkError: AdNetworkError) {
            // Stops a worker that already timed out or was replaced from moving the waterfall on a
            // second time.
            if (worker !== loadingWorker) return
            adNetworkErrors.add(adNetworkError)
            worker.destroy()
            loadNextWorker()
        }

        override fun onStartPlaying(worker: AdNetworkWorker) {
            listener?.onStartPlaying(dataOf(worker))
        }

        override fun onFinishPlaying(worker: AdNetworkWorker) {
            listener?.onFinishedPlaying(dataOf(worker))
        }

        override fun onAdClose(worker: AdNetworkWorker) {
            // Clearing playing lets play run again. The worker is destroyed because play already
            // dropped it from preparedWorker.
            playing = false
            listener?.onAdClose(dataOf(worker))
            worker.destroy()
        }

        override fun onFailedPlaying(worker: AdNetworkWorker, adfurikunMovieError: AdfurikunMovieError) {
            playing = false
            listener?.onFailedPlaying(dataOf(worker), adfurikunMovieError)
            worker.destroy()
        }
    }

    private val infoListener = object : GetInfo.GetInfoListener {
        override fun updateSuccess(adInfo: AdInfo) {
            // Settings can answer off the main thread; the reply is posted there and ignored once
            // the load has ended.
            AdfurikunSdk.runOnMainThread(Runnable { if (loading) handleAdInfo(adInfo) }, 0)
        }

        override fun updateFail(returnCode: Int, resultMessage: String?, exception: Exception?) {
            AdfurikunSdk.runOnMainThread(Runnable {
                if (loading) failPrepare(AdfurikunMovieError.MovieErrorType.API_REQUEST_FAILURE)
            }, 0)
        }
    }

    init {
        AdfurikunSdk.initLocal(activity)
        LogUtil.debug("adfurikun", "AdfurikunMovieReward: appId=$appId, isMediation=$isMediation")
        // When the check fails, getInfo stays null, so every load answers INVALID_APP_ID.
        if (AdfurikunEventTracker.validateAppIdAndSendIfSevere(appId)) {
            AdfurikunEventTracker.setInitTime(appId)
            val sessionId = UUID.randomUUID().toString()
            appId?.let { FileUtil.saveSessionId(it, sessionId) }
            val userAgent = GlossomAdsDevice.getUserAgent(AdfurikunSdk.getAppContext())
            getInfo = GetInfo(appId ?: "", userAgent, Constants.MOVIE_REWARD_TYPE, sessionId).also {
                it.setGetInfoListener(infoListener)
            }
        }
    }

    fun setAdfurikunMovieRewardListener(listener: AdfurikunMovieRewardListener?) {
        this.listener = listener
    }

    fun removeAdfurikunMovieRewardListener() {
        listener = null
    }

    /**
     * Reports onPrepareSuccess at once when an ad is ready, LOADING while a load runs.
     */
    fun load() {
        AdfurikunSdk.runOnMainThread(Runnable {
            val info = getInfo
            when {
                info == null -> listener?.onPrepareFailure(AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.INVALID_APP_ID))
                loading -> listener?.onPrepareFailure(AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.LOADING))
                isPrepared -> listener?.onPrepareSuccess(false)
                else -> {
                    loading = true
                    adNetworkErrors = mutableListOf()
                    // The isPrepared branch ran first, so any worker left here no longer reports
                    // ready and is dropped.
                    preparedWorker?.destroy()
                    preparedWorker = null
                    // A valid cached setting is used at once; otherwise the update answers through
                    // infoListener.
                    val adInfo = info.getAdInfo(GetInfo.CacheExpirationSettings.SERVER_SETTINGS)
                    if (adInfo != null) {
                        handleAdInfo(adInfo)
                    } else if (info.isGetInfoCanceled) {
                        failPrepare(AdfurikunMovieError.MovieErrorType.INVALID_APP_ID)
                    }
                }
            }
        }, 0)
    }

    fun play() {
        play(null)
    }

    fun play(customParams: Map<String, Any>?) {
        AdfurikunSdk.runOnMainThread(Runnable {
            val worker = preparedWorker
            // The playing check blocks a second show while one ad is still on screen.
            if (playing || worker == null || !worker.isPrepared()) {
                LogUtil.debug("adfurikun", "AdfurikunMovieReward: play skipped, no prepared ad")
                return@Runnable
            }
            // Each prepared ad is shown once.
            preparedWorker = null
            playing = true
            worker.customParams = customParams
            worker.play()
        }, 0)
    }

    private fun handleAdInfo(adInfo: AdInfo) {
        if (!appInitSent) {
            appInitSent = true
            AdfurikunEventTracker.sendAppInit(null, getInfo)
        }
        getInfo?.let {
            // Each load gets a new load id before its ad-load event is sent.
            it.createLoadId()
            AdfurikunEventTracker.sendAdLoad(null, it)
        }
        // The settings' order: waterfall by weight, hybrid and random with a weighted draw.
        details = when (adInfo.getDeliveryWeightMode()) {
            DeliveryWeightMode.WATERFALL -> Util.convertSameAdNetworkWeight(adInfo.adInfoDetailArray)
            // Hybrid and random sort the settings' own array, then copy it, so a later sort does
            // not reorder the list being walked.
            DeliveryWeightMode.HYBRID -> { adInfo.sortOnHybrid(); ArrayList(adInfo.adInfoDetailArray) }
            DeliveryWeightMode.RANDOM -> { adInfo.sortOnRandom(); ArrayList(adInfo.adInfoDetailArray) }
        }
        detailIndex = -1
        loadNextWorker()
    }

    private fun loadNextWorker() {
        loadingWorker = null
        // With three details, calls use indexes 0, 1 and 2; the fourth gets null and the load
        // fails with NO_AD.
        val detail = details.getOrNull(++detailIndex)
        if (detail == null) {
            failPrepare(AdfurikunMovieError.MovieErrorType.NO_AD)
            return
        }
        val worker = AdNetworkWorker.createWorker(detail.adNetworkKey)
        // Workers that cannot be made or that reject their parameters are skipped without adding
        // an error.
        if (worker == null || !worker.isCheckParams(detail.convertParamToBundle())) {
            LogUtil.detail_i("adfurikun", "作成できない: ${detail.adNetworkKey}")
            loadNextWorker()
            return
        }
        loadingWorker = worker
        worker.init(detail, getInfo, appId)
        worker.workerListener = workerListener
        worker.preload()
        // Polling starts at count 1 and runs beside the worker's own callbacks.
        checkPrepared(worker, 1)
    }

    // Some networks only answer isPrepared (no ready callback), so it is also polled.
    private fun checkPrepared(worker: AdNetworkWorker, count: Int) {
        AdfurikunSdk.runOnMainThread(Runnable {
            // Polling ends silently once this worker has failed, been replaced or been prepared.
            if (worker !== loadingWorker) return@Runnable
            if (worker.isPrepared()) {
                // As a ready callback does, once per load (a callback may have come first).
                if (worker.mIsLoading) worker.notifyPrepareSuccess()
            } else if (count < Constants.PREPARE_MAX_RETRY_COUNT) {
                // Checks repeat every CHECK_PREPARE_INTERVAL until PREPARE_MAX_RETRY_COUNT checks
                // have run.
                checkPrepared(worker, count + 1)
            } else {
                // A timeout takes the same path as a network failure: the error is recorded, the
                // worker destroyed and the next network tried.
                workerListener.onLoadFail(worker, AdNetworkError(worker.getAdNetworkKey(), errorMessage = "timeout"))
            }
        }, Constants.CHECK_PREPARE_INTERVAL)
    }

    private fun onPrepared(worker: AdNetworkWorker) {
        // A prepare answer from a worker that is no longer loading is ignored, so a late one
        // cannot replace the current choice.
        if (worker !== loadingWorker) return
        loading = false
        loadingWorker = null
        preparedWorker = worker
        listener?.onPrepareSuccess(false)
    }

    private fun failPrepare(errorType: AdfurikunMovieError.MovieErrorType) {
        loading = false
        // The error carries every network error of this load, or none when the failure came before
        // any worker ran.
        listener?.onPrepareFailure(AdfurikunMovieError(errorType, adNetworkErrors))
    }

    private fun dataOf(worker: AdNetworkWorker) = MovieRewardData(appId, worker.getAdNetworkKey(), worker.getAdNetworkName())
}
