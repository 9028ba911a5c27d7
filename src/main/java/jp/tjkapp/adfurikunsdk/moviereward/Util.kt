/*
 * Static helpers for the ad SDK, all in the companion object and exposed to Java through
 * @JvmStatic. convertSameAdNetworkWeight orders ads by a per-country weight. compareByWeight picks
 * that weight with countryCodeFromRegion, which uses AdfurikunMovieOptions.region or, when no
 * region is set, the device language from currentCountryCode. The other helpers stand alone: dp/px
 * conversion, screen measurement and aspect-fit sizing, connectivity checks, byte-limited string
 * trimming, manifest meta-data, reflection checks for optional libraries, and opening URLs through
 * the app context. No state is stored, so calls may come in any order.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Point
import android.graphics.Rect
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.WindowInsets
import android.view.WindowManager
import android.view.WindowMetrics
import java.nio.charset.Charset
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern
import kotlin.math.min

/**
 * Only the companion object has members, so callers use Util.method() from Kotlin and static calls
 * from Java.
 */
class Util {
    companion object {
        // Higher weight for the current region first, equal weights ordered by impression start time
        private fun compareByWeight(adInfo1: AdInfoDetail, adInfo2: AdInfoDetail): Int {
            // The weight map is keyed by the country code from countryCodeFromRegion, and that
            // code is read again on every comparison. A missing map or a missing key counts as 0,
            // so such ads sort after any positive weight.
            val weight1 = adInfo1.weight?.get(countryCodeFromRegion) ?: 0
            val weight2 = adInfo2.weight?.get(countryCodeFromRegion) ?: 0

            // Sorts descending by weight: a lower weight returns 1, so it moves after. Equal
            // weights are ordered by start time, the earlier first.
            return when {
                weight1 < weight2 -> 1
                // For example, weights 5 and 5 with start times 100 and 50 compare as positive, so
                // the ad starting at 50 comes first.
                weight1 == weight2 -> adInfo1.startImpressionTime.compareTo(adInfo2.startImpressionTime)
                else -> -1
            }
        }

        @JvmStatic
        fun getUNIXTime(): Int {
            // Milliseconds are cut to whole seconds since the epoch and then narrowed from Long to
            // Int.
            return (System.currentTimeMillis() / 1000).toInt()
        }

        @JvmStatic
        fun convertDpToPx(context: Context?, dp: Int): Int {
            // A null context, resources or metrics gives 0. The product is truncated: at density
            // 1.5, 15 dp is 22.5, which becomes 22 px.
            val scale = context?.resources?.displayMetrics?.density ?: return 0
            return (dp * scale).toInt()
        }

        fun convertJSONBooleanToInt(
            json: Any,
            defaultInt: Int,
            trueInt: Int,
            falseInt: Int
        ): Int {
            return try {
                // An Int is returned as is, even when it matches neither trueInt nor falseInt. A
                // numeric String equal to trueInt gives trueInt and any other number gives
                // defaultInt. A non-numeric String throws NumberFormatException and ends in
                // falseInt. Boolean false gives defaultInt, not falseInt. Other types, such as
                // Double, give falseInt.
                when (json) {
                    is Int -> json
                    is String -> {
                        if (json.toInt() == trueInt) {
                            trueInt
                        } else {
                            defaultInt
                        }
                    }
                    is Boolean -> {
                        if (json) {
                            trueInt
                        } else {
                            defaultInt
                        }
                    }
                    else -> falseInt
                }
            } catch (e: Exception) {
                falseInt
            }
        }

        @JvmStatic
        fun convertPxToDp(context: Context, px: Int): Int {
            val scale: Float = context.resources.displayMetrics.density
            // Adding 0.5 before truncating rounds to the nearest dp for non-negative input: 45 px
            // at density 2 is 22.5, plus 0.5 gives 23.
            return ((px / scale) + 0.5).toInt()
        }

        @JvmStatic
        fun isValidText(text: String, pattern: String): Boolean {
            // The pattern is compiled on every call. matches() needs the whole text to match, not
            // just a substring.
            val compiledPattern = Pattern.compile(pattern)
            val matcher = compiledPattern.matcher(text)
            return matcher.matches()
        }

        @JvmStatic
        fun isConnected(cm: ConnectivityManager?): Boolean {
            var connect = false
            if (cm != null) {
                // On API 29+ only Wi-Fi, cellular or VPN transports count as connected, so any
                // other transport gives false.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val capabilities = cm.getNetworkCapabilities(cm.activeNetwork)
                    if (capabilities != null) {
                        connect = (
                                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                                )
                    }
                } else {
                    // Before API 29 the deprecated NetworkInfo connection flag is used instead.
                    val ni = cm.activeNetworkInfo
                    if (ni != null) {
                        connect = ni.isConnected
                    }
                }
            }
            return connect
        }

        fun getDisplaySize(context: Context?): Point {
            // A null context returns Point(0, 0).
            val size = Point()
            if (context != null) {
                val wm: WindowManager =
                    context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                // On API 30+ the size is the window bounds minus the navigation bar and display
                // cutout insets. Because visibility is ignored, hidden bars are still subtracted.
                // For example, 1080x2400 with an 80 px top and a 126 px bottom inset gives
                // 1080x2194.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    val metrics: WindowMetrics = wm.currentWindowMetrics
                    val insets = metrics.windowInsets
                        .getInsetsIgnoringVisibility(
                            WindowInsets.Type.navigationBars()
                                    or WindowInsets.Type.displayCutout()
                        )

                    val insetsWidth: Int = insets.right + insets.left
                    val insetsHeight: Int = insets.top + insets.bottom

                    val bounds: Rect = metrics.bounds
                    size.set(bounds.width() - insetsWidth, bounds.height() - insetsHeight)
                } else {
                    // Before API 30 this is the full real display size with no insets removed, so
                    // the two branches measure differently.
                    @Suppress("DEPRECATION") wm.defaultDisplay.getRealSize(size)
                }
            }
            return size
        }

        fun screenWidthSize(activity: Activity?): Int {
            // A null activity gives 0.
            return getDisplaySize(activity).x
        }

        fun convertMoviePlayerSizeByScreen(
            dw: Int,
            dh: Int,
            mw: Int,
            mh: Int
        ): Point {
            val fdw = dw.toFloat()
            val fdh = dh.toFloat()
            val fmw = mw.toFloat()
            val fmh = mh.toFloat()
            val widthScale = fdw / fmw
            val heightScale = fdh / fmh
            // Scales the movie to fit inside the display while keeping its aspect ratio. For a
            // 1920x1080 display and a 640x480 movie, the display is wider and widthScale 3 is
            // greater than heightScale 2.25, so 2.25 is used and the result is 1440x1080. For a
            // 1080x1920 display and a 1920x1080 movie, widthScale 0.5625 gives 1080x607.
            val scale: Float = if ((fdw / fdh) > (fmw / fmh) && widthScale > heightScale) {
                heightScale
            } else {
                widthScale
            }
            return Point((fmw * scale).toInt(), (fmh * scale).toInt())
        }

        @JvmStatic
        fun convertSameAdNetworkWeight(targetList: List<AdInfoDetail>): ArrayList<AdInfoDetail> {
            // A new list is always returned, and empty input gives an empty list.
            val rewardsCopy = ArrayList<AdInfoDetail>()
            try {
                if (targetList.isNotEmpty()) {
                    // sortedWith is stable, so entries the comparator calls equal keep their input
                    // order. If sorting throws, the list is returned in its input order.
                    val items = targetList.sortedWith() { a1: AdInfoDetail, a2: AdInfoDetail ->
                        compareByWeight(a1, a2)
                    }
                    rewardsCopy.addAll(items)
                }
            } catch (e: Exception) { rewardsCopy.addAll(targetList) }

            return rewardsCopy
        }

        @JvmStatic
        fun getConnectionState(cm: ConnectivityManager?): Int {
            // Returns CONNECTION_WIFI for no manager or no active network. It returns
            // CONNECTION_MOBILE only when the cellular transport is present.
            val capabilities = cm?.getNetworkCapabilities(cm.activeNetwork) ?: return Constants.CONNECTION_WIFI
            return if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                Constants.CONNECTION_MOBILE
            } else {
                Constants.CONNECTION_WIFI
            }
        }

        @JvmStatic
        val currentCountryCode: String
            get() {
                // Only the Japanese language gives "ja". Every other locale gives "en".
                return if ("ja" == Locale.getDefault().language) {
                    "ja"
                } else {
                    "en"
                }
            }

        @JvmStatic
        fun getFrequencyDate(): Int {
            // yyyyMMdd
            try {
                // The eight yyyyMMdd digits are parsed as an Int, so later days give larger
                // numbers. If formatting or parsing throws, the result is 0.
                val sdf = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
                val date = sdf.format(Date())
                return date.toInt()
            } catch (e: Exception) { }

            return 0
        }

        @JvmStatic
        fun convertNativeAdSize16_9(w: Int, h: Int): IntArray {
            val fh = h.toFloat()
            val fw = w.toFloat()
            val ratio: Float = fw / fh

            // Returns the largest 16:9 box inside w×h. With 1920x720 the ratio 2.67 is wider, and
            // rh works out to h, so the result is [1280, 720]. With 900x900 the else branch gives
            // 900/1.778×1, which is [900, 506].
            val size = if (ratio > 16f / 9f) {
                // 高さは対比サイズに、幅は高さに合わせる
                val rh: Float = fw / ratio
                intArrayOf((rh * ((16f / 9f))).toInt(), h)
            } else {
                // 横幅は高さ相当サイズに、高さは横幅に合わせる
                val rw: Float = fh / (16f / 9f)
                intArrayOf(w, (rw * ratio).toInt())
            }
            return size
        }

        @JvmStatic
        fun convertNativeAdSize9_16(w: Int, h: Int): IntArray {
            val fh = h.toFloat()
            val fw = w.toFloat()
            val ratio: Float = fw / fh

            // Returns the largest 9:16 box inside w×h. With 1080x1080 the ratio 1 is wider than
            // 0.5625, so the result is [607, 1080]. With 900x1600 the ratios are equal and the
            // result is [900, 1600].
            val size = if (ratio > 9f / 16f) {
                // 幅は高さに合わせる
                intArrayOf((fh * (9f / 16f)).toInt(), h)
            } else {
                // 高さは横幅に合わせる
                intArrayOf(w, (fw / (9f / 16f)).toInt())
            }
            return size
        }

        @JvmStatic
        fun getNativeAdRatioFromRelative(w: Int, h: Int): Float {
            return if (w > 0 && h > 0) {
                val fh = h.toFloat()
                val fw = w.toFloat()
                val ratio: Float = fw / fh
                // Gives the ratio relative to 16:9: 320x180 gives 1.0 and 320x240 gives 0.75. A
                // non-positive side gives 1.
                ratio / (16f / 9f)
            } else {
                1f
            }
        }

        @JvmStatic
        fun cutMaxStringFromBytesSize(
            target: String,
            charset: Charset,
            maxByteSize: Int
        ): String {
            // If the encoded string already fits in maxByteSize, it is returned unchanged.
            val originalBytes = target.toByteArray(charset)
            if (originalBytes.size <= maxByteSize) {
                return target
            }

            var endIndex = maxByteSize
            // Decoding only the first maxByteSize bytes can split a multibyte character, which
            // then decodes to a replacement character that differs from the original.
            val cutString = String(originalBytes, 0, endIndex, charset)

            // 一致する文字まで戻す
            endIndex = min(target.length, cutString.length) - 1
            // Walks back from the last index the two strings share until the characters match. For
            // UTF-8 "あいう" (9 bytes) with a limit of 7, index 2 holds a replacement character,
            // index 1 matches, and the result is "あい". If nothing matches, the result is "".
            while (endIndex >= 0) {
                if (cutString[endIndex] == target[endIndex]) {
                    break
                }
                --endIndex
            }
            return if (endIndex < 0) {
                ""
            } else {
                cutString.substring(0, endIndex + 1)
            }
        }

        @JvmStatic
        fun createViewHolder(context: Context?, w: Int, h: Int): AdfurikunViewHolder {
            var width: Int
            var height: Int
            // A null context gives fixed 480x270 pixels. Otherwise a non-positive width or height
            // defaults to 160 or 90 dp, converted to pixels.
            if (context == null) {
                width = 480
                height = 270
            } else {
                width = if (w <= 0) {
                    GlossomAdsUtils.convertDpToPixel(context, 160).toInt()
                } else {
                    w
                }
                height = if (h <= 0) {
                    GlossomAdsUtils.convertDpToPixel(context, 90).toInt()
                } else {
                    h
                }
            }
            return AdfurikunViewHolder(width, height)
        }

        @JvmStatic
        fun getBundle(context: Context): Bundle? {
            // Reads the manifest meta-data. Any exception gives null, and metaData itself can be
            // null when none is declared.
            return try {
                val appInfo =
                    context.packageManager.getApplicationInfo(
                        context.packageName,
                        PackageManager.GET_META_DATA
                    )
                appInfo.metaData
            } catch (e: Exception) {
                null
            }
        }

        @JvmStatic
        val countryCodeFromRegion: String
            get() {
                // An explicit region takes priority. Any other value falls back to the device
                // language.
                return when (AdfurikunMovieOptions.region) {
                    AdfurikunSdk.Region.JAPAN -> "ja"
                    AdfurikunSdk.Region.FOREIGN -> "en"
                    else -> currentCountryCode
                }
            }

        @JvmStatic
        fun isExistLibrary(className: String?): Boolean {
            // A null or empty name counts as present. Only ClassNotFoundException marks the class
            // as missing, and Class.forName also initializes the class it finds.
            var isExist = true
            if (className == null || className.isEmpty()) {
                return isExist
            }
            try {
                Class.forName(className)
            } catch (e: ClassNotFoundException) {
                isExist = false
            }
            return isExist
        }

        @JvmStatic
        @Suppress("DEPRECATION")
        fun openExternalBrowser(uri: Uri?): Boolean {
            if (uri == null) {
                return false
            }

            val intent = Intent(Intent.ACTION_VIEW)
            // NEW_TASK is needed because the activity is started from the application context, not
            // from an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            var openResult = false
            intent.data = uri

            try {
                // Only ActivityNotFoundException is caught and logged, giving false. Other
                // exceptions propagate to the caller.
                AdfurikunSdk.getAppContext()?.startActivity(intent)
                openResult = true
            } catch (e: ActivityNotFoundException) {
                LogUtil.debug_e("adfurikun", e.message.toString())
            }
            return openResult
        }

        @JvmStatic
        fun openExternalBrowser(url: String): Boolean {
            // Uri.parse does no validation, so any string is passed on as a Uri.
            return openExternalBrowser(Uri.parse(url))
        }

        @JvmStatic
        @Suppress("TooGenericExceptionCaught")
        val isAdMobHighVersion: Boolean
            get() {
                var isHighVersion = true
                try {
                    // If the older publisher view class loads, the result is false. Its absence
                    // means the higher version.
                    Class.forName("com.google.android.gms.ads.doubleclick.PublisherAdView")
                    isHighVersion = false
                } catch (e: ClassNotFoundException) {
                }
                return isHighVersion
            }

        @Suppress("TooGenericExceptionCaught")
        fun isFiveHighVersion(): Boolean {
            return try {
                // Both listener classes must load. If either is missing, the result is false.
                Class.forName("com.five_corp.ad.FiveAdVideoRewardEventListener")
                Class.forName("com.five_corp.ad.FiveAdInterstitialEventListener")
                true
            } catch (e: ClassNotFoundException) {
                false
            }
        }
    }
}
