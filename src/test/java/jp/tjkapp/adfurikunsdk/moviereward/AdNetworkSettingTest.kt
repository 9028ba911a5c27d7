/*
 * Checks that AdfurikunMovieOptions' privacy flags reach the mediated network SDKs through
 * AdNetworkSetting, and that isCheckParams requires every parameter of every network. The options
 * object is shared, so each step sets all three flags through options() and tearDown clears them
 * and the sound status. One test drives a whole reward load and play against the local server; the
 * others call the setters and the check directly and read back what each SDK holds.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import android.os.Bundle
import com.applovin.sdk.AppLovinPrivacySettings as AppLovin
import com.applovin.sdk.AppLovinSdk
import com.bytedance.sdk.openadsdk.api.init.PAGConfig
import com.fyber.inneractive.sdk.external.InneractiveAdManager as Fyber
import com.google.android.gms.ads.MobileAds
import com.inmobi.sdk.InMobiSdk
import com.ironsource.mediationsdk.IronSource
import com.mbridge.msdk.MBridgeSDK
import com.mbridge.msdk.out.MBRewardVideoHandler
import com.mbridge.msdk.out.MBridgeSDKFactory
import com.unity3d.ads.metadata.MediationMetaData
import com.vungle.ads.VunglePrivacySettings as Vungle
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunAdNetwork.AdNetwork
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AdNetworkSettingTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Three nulls return the options object, so its sound status is cleared in the same
     * expression.
     */
    @After fun tearDown() = options(null, null, null).setSoundStatus(null)

    /**
     * Sets all three flags in one call, so no flag from an earlier step carries over.
     */
    private fun options(child: Boolean?, families: Boolean?, consent: Boolean?) =
        AdfurikunMovieOptions.apply { isChildDirected = child; isGoogleFamiliesPolicy = families; hasUserConsent = consent }

    @Test fun optionsReachMintegralWhenAnAppPlaysAReward() {
        val server = TestAds.startServer()
        try {
            options(true, null, false).setSoundStatus(AdfurikunSdk.Sound.DISABLE)
            server.setSettings("setting1", TestAds.settings(server, 12, listOf(
                TestAds.network("6120", mapOf("app_key" to "k", "app_id" to "i", "placement_id" to "p", "unit_id" to "u")))))
            val reward = AdfurikunMovieReward("setting1", Robolectric.buildActivity(Activity::class.java).setup().get(), true)
            reward.load()
            TestAds.waitFor("prepared", 20000) { reward.isPrepared }
            reward.play()
            // The muted play shows the sound option reached Mintegral; its SDK must then hold
            // COPPA true and consent 0 from the refused consent.
            TestAds.waitFor("played muted") { MBRewardVideoHandler.getLastMute() == 1 }
            MBridgeSDKFactory.getMBridgeSDK().apply { assertEquals(listOf(true, 0), listOf(coppaStatus, consentStatus)) }
        } finally { server.stop() }
    }

    /** Each network's setter hands on child-directed, families policy and consent by its own rule. */
    @Test fun privacyOptionsReachEachNetwork() {
        val mintegral = MBridgeSDK()
        val pangle = PAGConfig.Builder()
        // The same Mintegral and Pangle objects are passed on every run, so their fields can be
        // read back afterwards.
        fun setAll(child: Boolean?, families: Boolean?, consent: Boolean?) {
            options(child, families, consent)
            AdNetworkSetting.apply {
                setAdMob(); setAppLovin(app, AppLovinSdk(), false); setInMobi(false); setVungle(); setIronSource()
                setMintegral(app, mintegral); setPangle(pangle, false); setUnityAds(app, false); setFyber()
            }
        }
        // AdMob's child-directed tag and maximum content rating, read from the global request
        // configuration.
        fun admob() = MobileAds.getRequestConfiguration().let { listOf(it.tagForChildDirectedTreatment, it.maxAdContentRating) }
        setAll(true, false, true)
        // Child true with families false: AdMob tags child-directed (1) with no rating, and
        // consent true turns on each network's consent.
        assertEquals(listOf(1, ""), admob())
        assertEquals(listOf(true, true, true, true, "1", true, true, true), listOf(AppLovin.isAgeRestrictedUser(), AppLovin.hasUserConsent(),
            InMobiSdk.getAgeRestricted(), InMobiSdk.getGdprConsent().get(InMobiSdk.IM_GDPR_CONSENT_AVAILABLE), InMobiSdk.getGdprConsent().get("gdpr"),
            Vungle.getCOPPAStatus(), Vungle.getGDPRStatus(), IronSource.getConsent()))
        assertEquals(mapOf("is_child_directed" to "true", "is_deviceid_optout" to "false"), IronSource.getMetaData())
        assertEquals(listOf(true, 1, 1, 1), listOf(mintegral.coppaStatus, mintegral.consentStatus, pangle.childDirected, pangle.gdprConsent))
        assertEquals(mapOf("privacy.mode" to "none", "user.nonbehavioral" to true, "gdpr.consent" to true), MediationMetaData.getCommitted())
        assertEquals(listOf(true, false, true), listOf(Fyber.isCoppa(), Fyber.isChild(), Fyber.getGdprConsent()))

        // Families policy overrides child-directed false where the setter lets it; no consent clears Fyber's.
        setAll(false, true, null)
        // Families policy alone gives AdMob rating "G" and a child-directed tag, while Mintegral
        // and Pangle keep child false.
        assertEquals(listOf(1, "G"), admob())
        assertEquals(listOf(true, true, true), listOf(AppLovin.isAgeRestrictedUser(), InMobiSdk.getAgeRestricted(), Vungle.getCOPPAStatus()))
        assertEquals(mapOf("is_child_directed" to "true", "is_deviceid_optout" to "true"), IronSource.getMetaData())
        assertEquals(listOf(false, 0), listOf(mintegral.coppaStatus, pangle.childDirected))
        // With consent null, no gdpr.consent key is committed for Unity Ads.
        assertEquals(mapOf("privacy.mode" to "app", "user.nonbehavioral" to false), MediationMetaData.getCommitted())
        assertEquals(listOf(true, null), listOf(Fyber.isChild(), Fyber.getGdprConsent()))

        setAll(null, null, null)
        // All flags null: AdMob's tag returns to unspecified (-1).
        assertEquals(listOf(-1, ""), admob())
    }

    @Test fun isCheckParamsTakesEachNetworksKeysAndRefusesAnyMissing() {
        // The parameter names each network needs, space-separated; the next line fails if any
        // AdNetwork value is left out.
        val keys = mapOf("ADMOB" to "ad_unit_id", "AMOAD" to "sid", "APPLOVIN" to "zone_id", "FAN" to "placement_id",
            "FIVE" to "app_id slot_id", "FYBER" to "app_id placement_id", "INMOBI" to "account_id placement_id",
            "IRONSOURCE" to "app_key instance_id", "MAIO" to "media_id spot_id", "MINTEGRAL" to "app_key app_id placement_id unit_id",
            "PANGLE" to "appid ad_slot_id", "UNITY_ADS" to "game_id placement_id", "VUNGLE" to "application_id placement_reference_id")
        assertEquals(AdNetwork.values().map { it.name }.toSet(), keys.keys)
        keys.forEach { (network, names) ->
            val full = Bundle().apply { names.split(" ").forEach { putString(it, "x") } }
            // For each name, three copies of the full bundle with that value set to null, blank or
            // the text "null"; only the full bundle may pass.
            val bad = names.split(" ").flatMap { n -> listOf(null, " ", "null").map { v -> Bundle(full).apply { putString(n, v) } } }
            assertEquals(network, listOf(true) + bad.map { false }, (listOf(full) + bad).map { AdNetworkSetting.isCheckParams(it, AdNetwork.valueOf(network)) })
        }
        // A null bundle fails the check.
        assertEquals(false, AdNetworkSetting.isCheckParams(null, AdNetwork.ADMOB))
    }
}
