/**
 * Stand-in for the ironSource SDK (not served by any registry), demand-only calls. Loads answer
 * ready on the main looper (failed for a blank instance id or when noFill is set); showing
 * answers opened, rewarded (rewarded video), closed. Listeners are read when a callback runs.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerLayout;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerListener;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyRewardedVideoListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Imitates ironSource demand-only calls without the SDK's setup rules: initISDemandOnly stores
 * nothing, so loads answer ready even without it, and onPause and onResume do nothing. Every
 * result is posted to the main looper and goes to whichever listener is set at that moment. Ready
 * instance ids sit in sets that a show empties, so a second show answers show failed. Destroying a
 * banner only drops its map entry, so the layout, its listener and its click handler stay alive,
 * whereas the SDK tears the banner down.
 */
public class IronSource {
    public static boolean noFill;
    private static ISDemandOnlyInterstitialListener interstitialListener;
    private static ISDemandOnlyRewardedVideoListener rewardedListener;
    private static final Set<String> interstitialReady = new HashSet<>();
    private static final Set<String> rewardedReady = new HashSet<>();
    private static final Map<String, ISDemandOnlyBannerLayout> banners = new HashMap<>();

    public enum AD_UNIT { REWARDED_VIDEO, INTERSTITIAL, BANNER }

    public static void initISDemandOnly(Context context, String appKey, AD_UNIT... adUnits) {}

    private static final Map<String, String> metaData = new HashMap<>();
    private static Boolean consent;

    public static void setMetaData(String key, String value) { metaData.put(key, value); }

    public static void setConsent(boolean consent) { IronSource.consent = consent; }

    /** What setMetaData and setConsent were given, for tests. */
    public static Map<String, String> getMetaData() { return metaData; }
    public static Boolean getConsent() { return consent; }

    public static void onPause(Activity activity) {}

    public static void onResume(Activity activity) {}

    public static void setISDemandOnlyInterstitialListener(ISDemandOnlyInterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void setISDemandOnlyRewardedVideoListener(ISDemandOnlyRewardedVideoListener listener) {
        rewardedListener = listener;
    }

    private static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }

    private static IronSourceError loadError(String instanceId) {
        if (instanceId == null || instanceId.trim().isEmpty()) return new IronSourceError(2, "instance id is blank");
        return noFill ? new IronSourceError(1, "No fill") : null;
    }

    public static void loadISDemandOnlyInterstitial(Activity activity, String instanceId) {
        post(() -> {
            IronSourceError error = loadError(instanceId);
            if (error == null) interstitialReady.add(instanceId);
            ISDemandOnlyInterstitialListener l = interstitialListener;
            if (l == null) return;
            if (error != null) l.onInterstitialAdLoadFailed(instanceId, error);
            else l.onInterstitialAdReady(instanceId);
        });
    }

    public static void loadISDemandOnlyRewardedVideo(Activity activity, String instanceId) {
        post(() -> {
            IronSourceError error = loadError(instanceId);
            if (error == null) rewardedReady.add(instanceId);
            ISDemandOnlyRewardedVideoListener l = rewardedListener;
            if (l == null) return;
            if (error != null) l.onRewardedVideoAdLoadFailed(instanceId, error);
            else l.onRewardedVideoAdLoadSuccess(instanceId);
        });
    }

    public static boolean isISDemandOnlyInterstitialReady(String instanceId) {
        return interstitialReady.contains(instanceId);
    }

    public static boolean isISDemandOnlyRewardedVideoAvailable(String instanceId) {
        return rewardedReady.contains(instanceId);
    }

    public static void showISDemandOnlyInterstitial(String instanceId) {
        post(() -> {
            boolean ready = interstitialReady.remove(instanceId);
            ISDemandOnlyInterstitialListener l = interstitialListener;
            if (l == null) return;
            if (!ready) {
                l.onInterstitialAdShowFailed(instanceId, new IronSourceError(3, "not ready"));
                return;
            }
            l.onInterstitialAdOpened(instanceId);
            l.onInterstitialAdClosed(instanceId);
        });
    }

    public static void showISDemandOnlyRewardedVideo(String instanceId) {
        post(() -> {
            boolean ready = rewardedReady.remove(instanceId);
            ISDemandOnlyRewardedVideoListener l = rewardedListener;
            if (l == null) return;
            if (!ready) {
                l.onRewardedVideoAdShowFailed(instanceId, new IronSourceError(3, "not ready"));
                return;
            }
            l.onRewardedVideoAdOpened(instanceId);
            l.onRewardedVideoAdRewarded(instanceId);
            l.onRewardedVideoAdClosed(instanceId);
        });
    }

    public static ISDemandOnlyBannerLayout createBannerForDemandOnly(Activity activity, ISBannerSize size) {
        return new ISDemandOnlyBannerLayout(activity, size);
    }

    /** Keeps the layout until destroyISDemandOnlyBanner; a click on it reaches onBannerAdClicked. */
    public static void loadISDemandOnlyBanner(Activity activity, ISDemandOnlyBannerLayout layout, String instanceId) {
        if (layout == null) return;
        banners.put(instanceId, layout);
        layout.setOnClickListener(v -> {
            ISDemandOnlyBannerListener l = layout.getBannerDemandOnlyListener();
            if (l != null) l.onBannerAdClicked(instanceId);
        });
        post(() -> {
            IronSourceError error = loadError(instanceId);
            ISDemandOnlyBannerListener l = layout.getBannerDemandOnlyListener();
            if (l == null) return;
            if (error != null) l.onBannerAdLoadFailed(instanceId, error);
            else l.onBannerAdLoaded(instanceId);
        });
    }

    public static void destroyISDemandOnlyBanner(String instanceId) {
        banners.remove(instanceId);
    }
}
