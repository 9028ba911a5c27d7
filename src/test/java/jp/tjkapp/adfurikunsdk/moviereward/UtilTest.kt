/*
 * Checks the static helpers of Constants, Util, GlossomAdsPreferencesUtil,
 * AdfurikunNetworkMonitoringUtil, AdfurikunMovieError and AdrurikunBuildConfig directly, with no
 * ads loaded. Some helpers keep one-time state in private static fields or in
 * AdfurikunMovieOptions.region. Those tests set that state through reflection or the option and
 * put it back to null in finally blocks, so other tests in the same process start fresh. Expected
 * values are worked from plain inputs: box sizes, weight maps with start times, and UTF-8 byte
 * lengths.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.graphics.Point
import android.os.Bundle
import java.lang.reflect.Modifier
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UtilTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = GlossomAdsPreferencesUtil

    @Test fun everyNetworkKeyConstantGivesItsNetworksName() {
        val names = mapOf("ADMOB" to "AdMob", "AMOAD" to "Afio", "APPLOVIN" to "AppLovin", "FAN" to "Facebook Audience Network",
            "FIVE" to "LINE Ads Platform", "FIVE_CUSTOM" to "LINE Ads Platform", "FYBER" to "Fyber", "GAM" to "Google Ad Manager",
            "INMOBI" to "InMobi", "IRONSOURCE" to "ironSource", "MAIO" to "maio", "MINTEGRAL" to "Mintegral", "PANGLE" to "Pangle",
            "UNITYADS" to "Unity Ads", "VUNGLE" to "Vungle", "OWN_COMPANY_ADS" to "House Ad", "OWN_COMPANY_ADS_BANNER" to "unknown")
        // This keeps static fields named like a network key, such as X_KEY or X_KEY12, whose
        // values are all digits. Exactly 116 such constants are expected.
        val keys = Constants::class.java.declaredFields.filter { Modifier.isStatic(it.modifiers) && it.name.matches(Regex("[A-Z_]+_KEY\\d*")) }
            .associate { it.name to it.get(null) as String }.filterValues { it.all(Char::isDigit) }
        assertEquals(116, keys.size)
        // The name minus its _KEY suffix looks up the expected network name, and the field name is
        // the failure message.
        keys.forEach { (name, value) -> assertEquals(name, names[name.replace(Regex("_KEY\\d*$"), "")], Constants.convertAdNetworkName(value)) }
    }

    @Test fun sizesWeightOrderByteCutsAndDates() {
        // The pairs match fitting the height when the box is wider than 16:9 (100*16/9 = 177 after
        // truncation) and the width otherwise (160*9/16 = 90). For 9:16, a height of 400 gives a
        // width of 225.
        assertEquals(listOf(177, 100, 160, 90, 225, 400), (Util.convertNativeAdSize16_9(400, 100) +
            Util.convertNativeAdSize16_9(160, 160) + Util.convertNativeAdSize9_16(400, 400)).toList())
        // 1080*9/16 = 607.5, which truncates to 607.
        assertEquals(Point(1080, 607), Util.convertMoviePlayerSizeByScreen(1080, 1920, 1920, 1080))
        assertEquals(2f, Util.getNativeAdRatioFromRelative(320, 90), 0.001f)

        // Highest weight of the region first, equal weights by the earlier impression, no weight as 0.
        fun detail(key: String, ja: Int, en: Int, start: Long = 0) =
            AdInfoDetail(key, mapOf("ja" to ja, "en" to en), null).apply { startImpressionTime = start }
        // "none" has no weights and counts as 0. "late" and "early" tie at 90 for ja and differ
        // only by start time, 200 against 100.
        val list = listOf(AdInfoDetail("none", null, null), detail("en", 10, 90), detail("late", 90, 10, 200), detail("early", 90, 10, 100))
        // The region is a global option, so it is set before each sort.
        fun order(region: AdfurikunSdk.Region) = Util.convertSameAdNetworkWeight(list.also { AdfurikunMovieOptions.region = region }).map { it.adNetworkKey }
        try {
            // For JAPAN the tie at 90 goes to the earlier start, then en at 10 and none at 0. For
            // FOREIGN, en's 90 comes first.
            assertEquals(listOf("early", "late", "en", "none"), order(AdfurikunSdk.Region.JAPAN))
            assertEquals(listOf("en", "early", "late", "none"), order(AdfurikunSdk.Region.FOREIGN))
        } finally { AdfurikunMovieOptions.region = null }
        // Forty equal weights, long enough for merging runs, still come out by start time.
        val many = (0 until 40).map { detail("d$it", 50, 50, (it * 7 % 40).toLong()) }
        assertEquals((0L until 40L).toList(), Util.convertSameAdNetworkWeight(many).map { it.startImpressionTime })

        // A byte limit never splits a character.
        assertEquals(listOf("あい", "abc", ""), listOf("あいう" to 7, "abc" to 3, "あ" to 2).map { Util.cutMaxStringFromBytesSize(it.first, Charsets.UTF_8, it.second) })
        assertEquals(LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE).toInt(), Util.getFrequencyDate())
        // "1"/true give the true value 1 and "2"/false give 0. An unreadable string and a Double
        // give -1, while an Int comes back unchanged.
        assertEquals(listOf(1, 0, 1, 0, -1, 7, -1), listOf<Any>("1", "2", true, false, "x", 7, 1.0).map { Util.convertJSONBooleanToInt(it, 0, 1, -1) })
    }

    @Test fun preferencesFallBackWithoutAFile() {
        // Only the "p" file keeps its value. The write under the blank name is dropped, so reading
        // it back gives the default 1.
        prefs.setInt(app, "p", "n", 7)
        prefs.setInt(app, " ", "m", 7)
        // No context or a blank file name: every getter gives back the caller's default.
        assertEquals(listOf<Any>(7, 3L, 1, true, "d", 2f), listOf(prefs.getInt(app, "p", "n", 1), prefs.getLong(app, "p", "x", 3L),
            prefs.getInt(app, " ", "m", 1), prefs.getBoolean(null, "p", "b", true), prefs.getString(null, "p", "s", "d"), prefs.getFloat(null, "p", "f", 2f)))
    }

    @Test fun networkMonitoringIsDecidedOnceByModeVersionAndSampling() {
        val field = AdfurikunNetworkMonitoringUtil::class.java.getDeclaredField("initialized").apply { isAccessible = true }
        // Resetting the private initialized field to null makes the next start decide afresh.
        // Passing reset false keeps the earlier decision.
        fun start(mode: Int, minimum: String, rate: Int, reset: Boolean = true): Any? {
            if (reset) field.set(null, null)
            AdfurikunNetworkMonitoringUtil.start(app, "app", "user", "key", mode, minimum, rate)
            return field.get(null)
        }
        try {
            // Mode 0 leaves the field null, minimum "9.0" or rate 0 give false, and "3.0" at rate
            // 100 gives true. The final call without a reset stays true even with "9.0".
            assertEquals(listOf(null, false, false, true, true),
                listOf(start(0, "", 100), start(1, "9.0", 100), start(1, "", 0), start(1, "3.0", 100), start(1, "9.0", 100, false)))
        } finally { field.set(null, null) }
    }

    @Test fun movieErrorCodeIsTheTypesPlaceAndSomeTypesHaveNoMessage() {
        val errors = AdfurikunMovieError.MovieErrorType.values().map { AdfurikunMovieError(it) }
        // The code is the type's position, so the 11 types give 0 to 10.
        assertEquals((0..10).toList(), errors.map { it.getErrorCode() })
        assertEquals(listOf("no ad", "", "", "other error"), listOf(0, 5, 6, 8).map { errors[it].getErrorMessage() })
    }

    @Test fun testModeIsReadFromTheManifestOnce() {
        // Both values are cached in these private statics. Nulling them forces the next read to go
        // to the manifest.
        val fields = listOf("testMode", "detailLog").map { AdrurikunBuildConfig::class.java.getDeclaredField(it).apply { isAccessible = true } }
        val info = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!
        try {
            fields.forEach { it.set(null, null) }
            AdfurikunSdk.init(app)
            info.metaData = Bundle().apply { putBoolean("adfurikun_test", true) }
            val first = listOf(AdrurikunBuildConfig.isDebugMode(app), AdrurikunBuildConfig.isDetailLog(app))
            info.metaData = Bundle()
            AdfurikunSdk.setTestModeForceStop(Constants.TEST_MODE_FORCE_STOP_ON)
            // isDebugMode stays true after the meta-data is cleared because the first read was
            // cached. Forcing test mode off makes isAdNetworkTestMode false.
            assertEquals(listOf(true, false, true, false), first + AdrurikunBuildConfig.isDebugMode(app) + AdfurikunSdk.isAdNetworkTestMode())
        } finally {
            AdfurikunSdk.setTestModeForceStop(Constants.TEST_MODE_FORCE_STOP_OFF)
            fields.forEach { it.set(null, null) }
        }
    }
}
