/*
 * Wraps one AdMob interstitial and turns its callbacks into AdMobLowerFullScreenListener calls.
 * The expected order is init with an activity and unit id, setListener, load, then play once
 * isPrepared is true. A failed load comes back as onPrepareFailure with AdMob's error code. After
 * destroy clears all three fields, every method finds no ad and does nothing or returns false.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import android.os.Bundle
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

class AdMobLowerInterstitial {
    
    private var interstitialAd : InterstitialAd? = null
    private var adListener : AdListener? = null
    private var fullScreenListener : AdMobLowerFullScreenListener? = null

    /**
     * Builds the listener once and reuses it. Each callback reads fullScreenListener when the
     * event fires, so calling setListener after init still takes effect.
     */
    private fun getAdListener() : AdListener {
        if (adListener == null) {
            adListener = object : AdListener() {
                override fun onAdClicked() {
                    fullScreenListener?.onAdClicked()
                }

                // Closing reports the end of playback first, so a caller sees onFinishPlaying and
                // then onAdClose.
                override fun onAdClosed() {
                    fullScreenListener?.onFinishPlaying()

                    fullScreenListener?.onAdClose()
                }

                override fun onAdFailedToLoad(errorCode : Int) {
                    fullScreenListener?.onPrepareFailure(errorCode)
                }

                // Impressions are not forwarded.
                override fun onAdImpression() {
                }

                override fun onAdLoaded() {
                    fullScreenListener?.onPrepareSuccess()
                }

                override fun onAdOpened() {
                    fullScreenListener?.onStartPlaying()
                }
            }
        }
        return adListener!!
    }
    
    fun destroy() {
        interstitialAd = null
        adListener = null
        fullScreenListener = null
    }
    
    /**
     * With a null activity or a null or blank unit id, no ad is created and any existing ad is
     * kept. Later load and play calls then act on that ad or do nothing.
     */
    fun init(activity : Activity?, adUnitId : String?) {
        if (activity != null && !adUnitId.isNullOrBlank()) {
            // Inside apply, adListener is the ad's own property, so this is where the shared
            // forwarding listener is attached.
            interstitialAd = InterstitialAd(activity).apply {
                this.adUnitId = adUnitId
                // listener
                adListener = this@AdMobLowerInterstitial.getAdListener()
            }
        }
    }
    
    /**
     * Returns false, as isPrepared does, when init has not created an ad.
     */
    fun isLoading() : Boolean {
        return interstitialAd?.isLoading ?: false
    }
    
    fun isPrepared() : Boolean {
        return interstitialAd?.isLoaded ?: false
    }
    
    /**
     * A null consent sends no "npa" extra at all; a consenting user (true) gets "0", personalized
     * ads, and a refusal (false) gets "1", non-personalized ads.
     */
    fun load(consent : Boolean?) {
        AdRequest.Builder()
            .apply {
                if (consent != null) {
                    val bundle = Bundle()
                    bundle.putString("npa", if (consent) "0" else "1")
                    addNetworkExtrasBundle(AdMobAdapter::class.java, bundle)
                }
            }
            .also { request ->
                interstitialAd?.loadAd(request.build())
            }
    }
    
    fun play() {
        interstitialAd?.show()
    }
    
    fun setListener(listener : AdMobLowerFullScreenListener?) {
        fullScreenListener = listener
    }
    
}
