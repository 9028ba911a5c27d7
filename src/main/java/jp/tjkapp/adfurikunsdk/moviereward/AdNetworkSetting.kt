/*
 * Pushes the app-wide child-directed, Google Families Policy and user-consent options from
 * AdfurikunMovieOptions into each ad network SDK. It also turns on each network's debug or test
 * features when the SDK-wide test mode or the caller's isTest is set. Every setter except
 * setUnityAds catches any Exception, so a failing network call does not reach the caller. For
 * AdMob, AppLovin, InMobi, IronSource and Vungle, the Families Policy value replaces
 * isChildDirected unless isChildDirected is already true. isCheckParams separately checks that a
 * per-network Bundle carries the ids that network needs, using the key constants declared here.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.content.Context
import android.os.Bundle
import com.amoad.AMoAdLogger
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.bytedance.sdk.openadsdk.api.init.PAGConfig
import com.five_corp.ad.FiveAdConfig
import com.fyber.inneractive.sdk.external.InneractiveAdManager
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.inmobi.sdk.InMobiSdk
import com.ironsource.mediationsdk.IronSource
import com.mbridge.msdk.MBridgeSDK
import com.unity3d.ads.UnityAds
import com.unity3d.ads.metadata.MediationMetaData
import com.vungle.ads.VunglePrivacySettings
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunAdNetwork.AdNetwork
import org.json.JSONException
import org.json.JSONObject

object AdNetworkSetting {
    
    /**
     * Bundle keys for per-network settings. isCheckParams reads a subset of them to decide whether
     * a network's ids are present.
     */
    const val KEY_APP_ID                 = "app_id"
    const val KEY_APPLICATION_ID         = "application_id"
    const val KEY_PLACEMENT_REFERENCE_ID = "placement_reference_id"
    const val KEY_FRAME_ID               = "frame_id"
    const val KEY_AD_SPOT_ID             = "adspot_id"
    const val KEY_INSTANCE_ID            = "instance_id"
    const val KEY_UNIT_ID                = "unit_id"
    const val KEY_APP_KEY                = "app_key"
    const val KEY_GAME_ID                = "game_id"
    const val KEY_PLACEMENT_ID           = "placement_id"
    const val KEY_API_KEY                = "api_key"
    const val KEY_AD_SLOT_ID             = "ad_slot_id"
    const val KEY_SLOT_ID                = "slot_id"
    const val KEY_AD_UNIT_ID             = "ad_unit_id"
    const val KEY_ACCOUNT_ID             = "account_id"
    const val KEY_PACKAGE_NAME           = "package_name"
    const val KEY_MEDIA_ID               = "media_id"
    const val KEY_SPOT_ID                = "spot_id"
    const val KEY_APPID                  = "appid"
    const val KEY_SID                    = "sid"
    const val KEY_TAG                    = "tag"
    const val KEY_FROM_ROOT              = "from_root"
    const val KEY_BANNER_TYPE            = "banner_type"
    const val KEY_ZONE_ID                = "zone_id"

    /**
     * Rejects null, empty and whitespace-only text, and also the literal text "null".
     */
    private fun isValidParam(param : String?) : Boolean {
        return !(param.isNullOrBlank() || "null" == param)
    }
    
    @JvmStatic
    fun setAdMob() {
        try {
            // Starts from the current global configuration, so settings not touched here are kept.
            val configuration = MobileAds.getRequestConfiguration().toBuilder()
            AdfurikunMovieOptions.also { options ->
                // 子供向け
                options.isChildDirected?.also {
                    if (configuration.setTagForChildDirectedTreatment(if (it) RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE else RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE) == null) {
                        configuration.setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED)
                    }
                } ?: run {
                    configuration.setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED)
                }
                // 子供向け(google)
                options.isGoogleFamiliesPolicy?.also {
                    if (options.isChildDirected != true) {
                        configuration.setTagForChildDirectedTreatment(if (it) RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE else RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE)
                    }
                    if (configuration.setMaxAdContentRating(if (it) RequestConfiguration.MAX_AD_CONTENT_RATING_G else RequestConfiguration.MAX_AD_CONTENT_RATING_UNSPECIFIED) == null) {
                        if (options.isChildDirected == null) {
                            configuration.setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED)
                        }
                        configuration.setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_UNSPECIFIED)
                    }
                } ?: run {
                    if (options.isChildDirected == null) {
                        configuration.setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED)
                    }
                    configuration.setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_UNSPECIFIED)
                }
            }
            // Applies globally to AdMob requests made after this call.
            MobileAds.setRequestConfiguration(configuration.build())
        } catch (e : Exception) {
        }
    }

    @JvmStatic
    fun setAmoAd(isTest: Boolean) {
        try {
            // Logging is on when either the SDK-wide test mode or this call's isTest is true. The
            // same OR rule drives the debug settings for AppLovin, Five, Pangle and Unity Ads.
            AMoAdLogger.getInstance().setEnabled(AdfurikunSdk.isAdNetworkTestMode() || isTest)
        } catch (error : Exception) {
        }
    }

    @JvmStatic
    fun setAppLovin(context : Context, sdk : AppLovinSdk, isTest : Boolean) {
        try {
            val options = AdfurikunMovieOptions
            // 子供向け
            var isChildDirected = options.isChildDirected
            // 子供向け(google)
            options.isGoogleFamiliesPolicy?.also {
                if (isChildDirected != true) {
                    isChildDirected = it
                }
            }
            isChildDirected?.also { AppLovinPrivacySettings.setIsAgeRestrictedUser(it, context) }
            // ユーザー同意
            options.hasUserConsent?.also { AppLovinPrivacySettings.setHasUserConsent(it, context) }
            // If settings is null, neither debug option is changed.
            sdk.settings?.apply {
                setCreativeDebuggerEnabled(AdfurikunSdk.isAdNetworkTestMode() || isTest)
            }
            sdk.settings?.apply {
                setVerboseLogging(AdfurikunSdk.isAdNetworkTestMode() || isTest)
            }
        } catch (error : Exception) {
        }
    }

    @JvmStatic
    fun setFive(config : FiveAdConfig, isTest : Boolean) {
        try {
            config.isTest = AdfurikunSdk.isAdNetworkTestMode() || isTest
        } catch (e : Exception) {
        }
    }

    @JvmStatic
    fun setFyber() {
        try {
            AdfurikunMovieOptions.also { options ->
                // 子供向け
                if (options.isChildDirected == true) {
                    InneractiveAdManager.currentAudienceAppliesToCoppa()
                }
                // 子供向け(google)
                if (options.isGoogleFamiliesPolicy == true) {
                    InneractiveAdManager.currentAudienceIsAChild()
                }
                // ユーザー同意
                options.hasUserConsent?.also { InneractiveAdManager.setGdprConsent(it) } ?: run {
                    InneractiveAdManager.clearGdprConsentData()
                }
            }
        } catch (e : Exception) {
        }
    }

    @JvmStatic
    fun setInMobi(isTest : Boolean) {
        try {
            AdfurikunMovieOptions.also { options ->
                // 子供向け
                var isChildDirected = options.isChildDirected
                // 子供向け(google)
                options.isGoogleFamiliesPolicy?.also {
                    if (isChildDirected != true) {
                        isChildDirected = it
                    }
                }
                // Same merge as AppLovin; a null result after merging skips the call.
                isChildDirected?.also { InMobiSdk.setIsAgeRestricted(it) }
                // ユーザー同意
                options.hasUserConsent?.also {
                    val consentObject = JSONObject()
                    try {
                        consentObject.apply {
                            put(InMobiSdk.IM_GDPR_CONSENT_AVAILABLE, it)
                            put("gdpr", if (it) "1" else "0")
                        }
                        InMobiSdk.updateGDPRConsent(consentObject)
                    } catch (e : JSONException) {
                        e.printStackTrace()
                    }
                }
            }
            // Unlike the other networks, the log level follows only isTest and ignores the
            // SDK-wide test mode.
            InMobiSdk.setLogLevel(if (isTest) {
                // test
                InMobiSdk.LogLevel.DEBUG
            } else {
                // 本番
                InMobiSdk.LogLevel.NONE
            })
        } catch (e : Exception) {
        }
    }

    @JvmStatic
    fun setIronSource() {
        try {
            val options = AdfurikunMovieOptions
            // 子供向け
            options.isChildDirected?.also {
                // Values are sent as the strings "true" or "false".
                IronSource.setMetaData("is_child_directed", it.toString())
            }
            // 子供向け(google)
            options.isGoogleFamiliesPolicy?.also {
                // Families Policy also sets device-id opt-out, and overrides is_child_directed
                // unless isChildDirected was true.
                IronSource.setMetaData("is_deviceid_optout", it.toString())
                if (options.isChildDirected != true) {
                    IronSource.setMetaData("is_child_directed", it.toString())
                }
            }
            // ユーザー同意
            options.hasUserConsent?.also { IronSource.setConsent(it) }
        } catch (e : Exception) {
        }
    }

    @JvmStatic
    fun setMintegral(context : Context, sdk : MBridgeSDK) {
        try {
            // Mintegral receives isChildDirected directly and does not consult Families Policy.
            // Consent maps to 1 or 0, and absent options are not sent.
            AdfurikunMovieOptions.also { options ->
                // 子供向け
                options.isChildDirected?.also { sdk.setCoppaStatus(context, it) }
                // ユーザー同意
                options.hasUserConsent?.also { sdk.setConsentStatus(context, if (it) 1 else 0) }
            }
        } catch (e : Exception) {
        }
    }

    @JvmStatic
    fun setPangle(config : PAGConfig.Builder, isTest : Boolean) {
        try {
            // Pangle maps both options to 1 or 0 and, like Mintegral, ignores Families Policy.
            // Absent options are left unset on the builder.
            AdfurikunMovieOptions.also { options ->
                // 子供向け
                options.isChildDirected?.also { config.setChildDirected(if (it) 1 else 0) }
                // ユーザー同意
                options.hasUserConsent?.also { config.setGDPRConsent(if (it) 1 else 0) }
            }
            // Runs after the options, so debug logging is set even when no privacy option is
            // present.
            config.debugLog(AdfurikunSdk.isAdNetworkTestMode() || isTest)
        } catch (e : Exception) {
        }
    }

    @JvmStatic
    fun setUnityAds(context : Context, isTest : Boolean) {
        try {
            val metaData = MediationMetaData(context)
            AdfurikunMovieOptions.also { options ->
                // 子供向け(google)
                val isGoogleFamiliesPolicy = options.isGoogleFamiliesPolicy ?: false
                // privacy.mode is "app" only when Families Policy is true. user.nonbehavioral is
                // true only when isChildDirected is true and Families Policy is not, so a
                // child-directed app with policy true gets mode "app" and nonbehavioral false.
                metaData.set("privacy.mode", if (isGoogleFamiliesPolicy) "app" else "none")
                // 子供向け
                metaData.set("user.nonbehavioral", (options.isChildDirected ?: false) && !isGoogleFamiliesPolicy)
                // ユーザー同意
                options.hasUserConsent?.also { metaData.set("gdpr.consent", it) }
            }
            // commit sends the collected values. Only NoSuchMethodError is caught, so any other
            // exception from this block, and anything thrown by setDebugMode below, reaches the
            // caller.
            metaData.commit()
        } catch (e : NoSuchMethodError) {
        }
        UnityAds.setDebugMode(AdfurikunSdk.isAdNetworkTestMode() || isTest)
    }

    @JvmStatic
    fun setVungle() {
        try {
            // Same child-flag merge as AppLovin and InMobi. Consent goes to setGDPRStatus together
            // with a fixed consent-message version string.
            AdfurikunMovieOptions.also { options ->
                // 子供向け
                var isChildDirected = options.isChildDirected
                // 子供向け(google)
                options.isGoogleFamiliesPolicy?.also {
                    if (isChildDirected != true) {
                        isChildDirected = it
                    }
                }
                isChildDirected?.also { VunglePrivacySettings.setCOPPAStatus(it) }
                // ユーザー同意
                options.hasUserConsent?.also { VunglePrivacySettings.setGDPRStatus(it, "3.24.1") }
            }
        } catch (e : Exception) {
        }
    }

    /**
     * Looks up MobileAds by reflection and picks getVersion or getVersionString according to
     * Util.isAdMobHighVersion. A missing class or method, a failed call or a null result all give
     * "unknown".
     */
    fun getAdMobVersion() : String {
        try {
            val version = Class.forName("com.google.android.gms.ads.MobileAds")
                .let { mobileAdsClass ->
                    if (Util.isAdMobHighVersion) {
                        mobileAdsClass.getMethod("getVersion").invoke(null)
                    } else {
                        mobileAdsClass.getMethod("getVersionString").invoke(null)
                    }
                }
            return version?.toString() ?: "unknown"
        } catch (e : Exception) {
        }
        return "unknown"
    }
    
    /**
     * パラメータチェックする
     */
    fun isCheckParams(bundle : Bundle?, adNetwork : AdfurikunAdNetwork.AdNetwork) : Boolean {
        // A null bundle is rejected, as is any network without a case below.
        if (bundle == null) {
            return false
        }
        try {
            // Each network passes only when every one of its listed keys holds a valid value. For
            // example, MINTEGRAL needs app_key, app_id, placement_id and unit_id, so an app_id of
            // "null" fails it.
            return when (adNetwork) {
                AdNetwork.ADMOB            -> {
                    isValidParam(bundle.getString(AdNetworkSetting.KEY_AD_UNIT_ID))
                }
                
                AdNetwork.AMOAD            -> {
                    isValidParam(bundle.getString(AdNetworkSetting.KEY_SID))
                }
                
                AdNetwork.APPLOVIN         -> {
                    isValidParam(bundle.getString(AdNetworkSetting.KEY_ZONE_ID))
                }
                
                AdNetwork.FAN              -> {
                    isValidParam(bundle.getString(AdNetworkSetting.KEY_PLACEMENT_ID))
                }
                
                AdNetwork.FIVE             -> {
                    (isValidParam(bundle.getString(AdNetworkSetting.KEY_APP_ID))
                            && isValidParam(bundle.getString(AdNetworkSetting.KEY_SLOT_ID)))
                }
                
                AdNetwork.FYBER            -> {
                    (isValidParam(bundle.getString(AdNetworkSetting.KEY_APP_ID))
                            && isValidParam(bundle.getString(AdNetworkSetting.KEY_PLACEMENT_ID)))
                }
                
                AdNetwork.INMOBI           -> {
                    (isValidParam(bundle.getString(AdNetworkSetting.KEY_ACCOUNT_ID))
                            && isValidParam(bundle.getString(AdNetworkSetting.KEY_PLACEMENT_ID)))
                }
                
                AdNetwork.IRONSOURCE       -> {
                    (isValidParam(bundle.getString(AdNetworkSetting.KEY_APP_KEY))
                            && isValidParam(bundle.getString(AdNetworkSetting.KEY_INSTANCE_ID)))
                }
                
                AdNetwork.MAIO             -> {
                    (isValidParam(bundle.getString(AdNetworkSetting.KEY_MEDIA_ID))
                            && isValidParam(bundle.getString(AdNetworkSetting.KEY_SPOT_ID)))
                }
                
                AdNetwork.MINTEGRAL        -> {
                    (isValidParam(bundle.getString(AdNetworkSetting.KEY_APP_KEY))
                            && isValidParam(bundle.getString(AdNetworkSetting.KEY_APP_ID))
                            && isValidParam(bundle.getString(AdNetworkSetting.KEY_PLACEMENT_ID))
                            && isValidParam(bundle.getString(AdNetworkSetting.KEY_UNIT_ID)))
                }
                
                AdNetwork.PANGLE           -> {
                    (isValidParam(bundle.getString(AdNetworkSetting.KEY_APPID))
                            && isValidParam(bundle.getString(AdNetworkSetting.KEY_AD_SLOT_ID)))
                }
                
                AdNetwork.UNITY_ADS        -> {
                    (isValidParam(bundle.getString(AdNetworkSetting.KEY_GAME_ID))
                            && isValidParam(bundle.getString(AdNetworkSetting.KEY_PLACEMENT_ID)))
                }
                
                AdNetwork.VUNGLE           -> {
                    (isValidParam(bundle.getString(AdNetworkSetting.KEY_APPLICATION_ID))
                            && isValidParam(bundle.getString(AdNetworkSetting.KEY_PLACEMENT_REFERENCE_ID)))
                }
                
                else -> false
            }
        } catch (e : Exception) {
        }
        return false
    }
}
