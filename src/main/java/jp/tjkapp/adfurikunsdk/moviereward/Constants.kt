/*
 * Holds the SDK's fixed values as compile-time constants in one companion object: network names
 * and numeric-string keys, optional-library class names, preference keys and file names, timing
 * defaults, numeric flag pairs, ad-type codes, and result and event strings. Nothing here is
 * mutable, so there is no shared state and no call order to respect, and callers read the values
 * directly. The one function, convertAdNetworkName, maps a network key string to a display label
 * through a single when expression and falls back to "unknown". Because the fields are const val,
 * their values are inlined at each use site, so changing one means recompiling every module that
 * reads it.
 */
package jp.tjkapp.adfurikunsdk.moviereward

/**
 * The class has no fields or behaviour of its own, and everything lives in the companion. Const
 * val members of a companion compile to static fields on Constants itself, so Java code can read
 * Constants.TAG without going through Companion.
 */
class Constants {
    companion object {
        /**
         * 0 is AD_CHECK and 1 is NO_AD_CHECK, the reverse of pairs such as SEND (1) and NO_SEND
         * (0). Compare against the names rather than assuming that 1 means on.
         */
        const val AD_CHECK = 0
        const val NO_AD_CHECK = 1

        const val TAG = "adfurikun"

        /**
         * This is a charset name held as a String, in the form taken by Charset.forName or
         * URLEncoder.encode(String, String). Those calls throw on an unsupported name, but every
         * Java platform is required to support UTF-8.
         */
        const val ENCODE_CHARSET = "UTF-8"
        /**
         * DEFAULT_LOCALE and LOCALE_EN hold the same string, so an equality test cannot tell a
         * defaulted locale from an explicit English one.
         */
        const val DEFAULT_LOCALE = "en"
        const val LOCALE_EN = "en"
        const val LOCALE_JA = "ja"

        const val ADFURIKUN_VERSION = "3.24.1"
        /**
         * The value starts and ends with a slash, so it can sit between a base directory path and
         * a file name with no added separators. Joining it to a path that already ends in a slash
         * yields a double slash.
         */
        const val ADFURIKUN_FOLDER = "/adfurikun/"

        // 広告ネットワーク名
        const val UNITYADS_NAME = "UnityAds"
        /**
         * These are network display names. Several differ in spelling or letter case from the
         * labels convertAdNetworkName returns for the same network's keys, so that function's
         * output must not be compared with these constants.
         */
        const val IRONSOURCE_NAME = "IronSource"
        const val ADMOB_NAME = "AdMob"
        const val INMOBI_NAME = "InMobi"
        const val APPLOVIN_NAME = "AppLovin"
        const val FAN_NAME = "Fan"
        const val FIVE_NAME = "Five"
        const val VUNGLE_NAME = "Vungle"
        const val AMOAD_NAME = "AmoAd"
        const val MAIO_NAME = "Maio"
        const val PANGLE_NAME = "Pangle"
        const val FIVE_CUSTOM_NAME = "FiveCustom"
        const val MINTEGRAL_NAME = "Mintegral"
        /**
         * GAM_NAME is not the label convertAdNetworkName returns for GAM_KEY, because the two
         * strings differ by one letter.
         */
        const val GAM_NAME = "Google Ads Manager"
        const val FYBER_NAME = "Fyber"

        /**
         * WALL_TYPE_NONE, AUTO_LOAD and PASSIVE_LOAD take 0, 1 and 2. The values are distinct, so
         * one when expression can match them without overlap.
         */
        const val WALL_TYPE_NONE = 0
        const val AUTO_LOAD = 1        // 自動リロード
        const val PASSIVE_LOAD = 2    // 能動的リロード

        /**
         * BANNER_TAG_PREFIX ("1"), JS_TAG_PREFIX ("8") and OWN_COMPANY_AD_TAG_PREFIX ("9") are
         * different single characters, so a startsWith test on one of them never matches a tag
         * that begins with another.
         */
        const val BANNER_TAG_PREFIX = "1"
        const val JS_TAG_PREFIX = "8"
        /**
         * JS_TAG_KEY and JS_TAG_NAME hold the same value, so a map keyed by one is read just as
         * well with the other.
         */
        const val JS_TAG_KEY = "Banner"
        const val JS_TAG_NAME = "Banner"

        /**
         * LIGHT_DEFULAT and LIGHT_NATIVE form a 0/1 pair and are used under these exact names.
         */
        const val LIGHT_DEFULAT = 0
        const val LIGHT_NATIVE = 1

        // 自社広告ID
        const val OWN_COMPANY_ADS_BANNER_KEY = "9999"
        /**
         * OWN_COMPANY_ADS_KEY ("9998") has a branch in convertAdNetworkName, while
         * OWN_COMPANY_ADS_BANNER_KEY ("9999") has none. Passing the banner key therefore returns
         * "unknown".
         */
        const val OWN_COMPANY_ADS_KEY = "9998"
        const val OWN_COMPANY_ADS_NAME = "Own Company Ads"
        const val OWN_COMPANY_AD_TAG_PREFIX = "9"

        // AppLovin広告ID
        const val APPLOVIN_KEY = "6000"
        /**
         * Keys are numeric strings compared by exact equality. The AppLovin keys are not one
         * contiguous run: there is a single key, then five consecutive values, then four more in a
         * separate block. Never replace the list with a numeric range test.
         */
        const val APPLOVIN_KEY2 = "6011"
        const val APPLOVIN_KEY3 = "6012"
        const val APPLOVIN_KEY4 = "6013"
        const val APPLOVIN_KEY5 = "6014"
        const val APPLOVIN_KEY6 = "6015"
        const val APPLOVIN_KEY7 = "6210"
        const val APPLOVIN_KEY8 = "6211"
        const val APPLOVIN_KEY9 = "6212"
        const val APPLOVIN_KEY10 = "6213"
        const val APPLOVIN_API_KEY = "YOUR_APPLOVIN_SDK_KEY"

        const val APPLOVIN_WRITE_EXTERNAL_STORAGE_MAX_API_VERSION = 18

        // UnityAds広告ID
        const val UNITYADS_KEY = "6001"
        /**
         * UNITYADS_KEY stands alone, and KEY2 to KEY10 run in sequence. All ten also appear by
         * name in the matching branch of convertAdNetworkName. A new key added here stays
         * "unknown" there until it is added to that branch as well, and the same holds for every
         * key group in this object.
         */
        const val UNITYADS_KEY2 = "6030"
        const val UNITYADS_KEY3 = "6031"
        const val UNITYADS_KEY4 = "6032"
        const val UNITYADS_KEY5 = "6033"
        const val UNITYADS_KEY6 = "6034"
        const val UNITYADS_KEY7 = "6035"
        const val UNITYADS_KEY8 = "6036"
        const val UNITYADS_KEY9 = "6037"
        const val UNITYADS_KEY10 = "6038"

        // AdMob広告ID
        const val ADMOB_KEY = "6019"
        /**
         * There are six keys. A value just past the last one, such as "6165", is listed nowhere,
         * so convertAdNetworkName returns "unknown" for it.
         */
        const val ADMOB_KEY2 = "6160"
        const val ADMOB_KEY3 = "6161"
        const val ADMOB_KEY4 = "6162"
        const val ADMOB_KEY5 = "6163"
        const val ADMOB_KEY6 = "6164"

        // Vungle広告ID
        const val VUNGLE_KEY = "6006"
        /**
         * There are ten keys: VUNGLE_KEY alone, then nine consecutive values in another block.
         */
        const val VUNGLE_KEY2 = "6200"
        const val VUNGLE_KEY3 = "6201"
        const val VUNGLE_KEY4 = "6202"
        const val VUNGLE_KEY5 = "6203"
        const val VUNGLE_KEY6 = "6204"
        const val VUNGLE_KEY7 = "6205"
        const val VUNGLE_KEY8 = "6206"
        const val VUNGLE_KEY9 = "6207"
        const val VUNGLE_KEY10 = "6208"


        /**
         * This has the same API-level limit as APPLOVIN_WRITE_EXTERNAL_STORAGE_MAX_API_VERSION,
         * kept as a separate constant.
         */
        const val VUNGLE_WRITE_EXTERNAL_STORAGE_MAX_API_VERSION = 18

        // Maio広告ID
        const val MAIO_KEY = "6004"
        const val MAIO_KEY2 = "6100"
        const val MAIO_KEY3 = "6101"
        const val MAIO_KEY4 = "6102"
        const val MAIO_KEY5 = "6103"
        const val MAIO_KEY6 = "6104"

        // Five広告ID
        const val FIVE_KEY = "6008"
        /**
         * This group has eleven keys, one more than the larger groups, and FIVE_KEY11 must stay in
         * the branch that lists the others.
         */
        const val FIVE_KEY2 = "6070"
        const val FIVE_KEY3 = "6071"
        const val FIVE_KEY4 = "6072"
        const val FIVE_KEY5 = "6073"
        const val FIVE_KEY6 = "6074"
        const val FIVE_KEY7 = "6075"
        const val FIVE_KEY8 = "6076"
        const val FIVE_KEY9 = "6077"
        const val FIVE_KEY10 = "6078"
        const val FIVE_KEY11 = "6079"

        // amoad広告ID
        const val AMOAD_KEY = "6010"

        /**
         * Every AMOAD key maps to one label in convertAdNetworkName. The separate literal "1006"
         * maps to a different label, which differs from AMOAD_NAME only in letter case.
         */
        const val AMOAD_KEY2 = "6180"
        const val AMOAD_KEY3 = "6181"
        const val AMOAD_KEY4 = "6182"
        const val AMOAD_KEY5 = "6183"
        const val AMOAD_KEY6 = "6184"

        // InMobi広告ID
        const val INMOBI_KEY = "6190"
        /**
         * Besides these ten keys, convertAdNetworkName also maps the bare literal "1003" to
         * INMOBI_NAME. A membership test built only from these constants misses that key.
         */
        const val INMOBI_KEY2 = "6191"
        const val INMOBI_KEY3 = "6192"
        const val INMOBI_KEY4 = "6193"
        const val INMOBI_KEY5 = "6194"
        const val INMOBI_KEY6 = "6195"
        const val INMOBI_KEY7 = "6196"
        const val INMOBI_KEY8 = "6197"
        const val INMOBI_KEY9 = "6198"
        const val INMOBI_KEY10 = "6199"

        // Facebook広告ID
        const val FAN_KEY = "6016"
        /**
         * This group has only three keys: FAN_KEY alone, then two consecutive values.
         */
        const val FAN_KEY2 = "6040"
        const val FAN_KEY3 = "6041"

        // Pangle広告ID
        const val PANGLE_KEY = "6017"
        /**
         * There are ten keys, the first alone and the other nine consecutive. FYBER below follows
         * the same shape, but its first key starts its run.
         */
        const val PANGLE_KEY2 = "6090"
        const val PANGLE_KEY3 = "6091"
        const val PANGLE_KEY4 = "6092"
        const val PANGLE_KEY5 = "6093"
        const val PANGLE_KEY6 = "6094"
        const val PANGLE_KEY7 = "6095"
        const val PANGLE_KEY8 = "6096"
        const val PANGLE_KEY9 = "6097"
        const val PANGLE_KEY10 = "6098"

        // Fyber広告ID
        const val FYBER_KEY = "6140"
        const val FYBER_KEY2 = "6141"
        const val FYBER_KEY3 = "6142"
        const val FYBER_KEY4 = "6143"
        const val FYBER_KEY5 = "6144"
        const val FYBER_KEY6 = "6145"
        const val FYBER_KEY7 = "6146"
        const val FYBER_KEY8 = "6147"
        const val FYBER_KEY9 = "6148"
        const val FYBER_KEY10 = "6149"

        /**
         * FIVE_CUSTOM_KEY has its own branch in convertAdNetworkName, but it returns the same
         * label as the FIVE keys and the literal "6997". That label alone cannot tell these keys
         * apart.
         */
        const val FIVE_CUSTOM_KEY = "6018"

        /**
         * These are fully qualified class names in the dotted form that Class.forName accepts.
         * When the named class is not on the classpath, Class.forName throws
         * ClassNotFoundException rather than returning null.
         */
        const val FIVE_CUSTOM_LIBRARY = "com.five_corp.ad.FiveAdNative"
        const val FIVE_LIBRARY = "com.five_corp.ad.FiveAd"
        const val APPLOVIN_LIBRARY = "com.applovin.sdk.AppLovinSdk"
        const val APPLOVIN_META_NAME = "applovin.sdk.key"
        const val UNITYADS_LIBRARY = "com.unity3d.ads.UnityAds"
        const val ADMOB_LIBRARY_REWARD = "com.google.android.gms.ads.rewarded.RewardedAd"
        /**
         * These are two separate class names in different packages. A check against one says
         * nothing about whether the other exists.
         */
        const val ADMOB_HIGH_LIBRARY_AD_VIEW = "com.google.android.gms.ads.admanager.AdManagerAdView"
        const val ADMOB_LOWER_LIBRARY_AD_VIEW = "com.google.android.gms.ads.doubleclick.PublisherAdView"
        const val FAN_LIBRARY = "com.facebook.ads.AdSettings"
        const val MAIO_LIBRARY = "jp.maio.sdk.android.v2.rewarded.Rewarded"
        const val VUNGLE_LIBRARY = "com.vungle.ads.VungleAds"
        const val AMOAD_LIBRARY = "com.amoad.AMoAdInterstitialVideo"
        const val INMOBI_LIBRARY = "com.inmobi.sdk.InMobiSdk"
        const val PANGLE_LIBRARY = "com.bytedance.sdk.openadsdk.api.init.PAGSdk"
        const val IRONSOURCE_LIBRARY = "com.ironsource.mediationsdk.IronSource"
        const val FYBER_LIBRARY = "com.fyber.inneractive.sdk.external.InneractiveAdManager"

        // IronSource広告ID
        const val IRONSOURCE_KEY = "6110"
        /**
         * The convertAdNetworkName branch for these keys returns a literal rather than
         * IRONSOURCE_NAME, and the two differ in letter case.
         */
        const val IRONSOURCE_KEY2 = "6111"
        const val IRONSOURCE_KEY3 = "6112"
        const val IRONSOURCE_KEY4 = "6113"
        const val IRONSOURCE_KEY5 = "6114"
        const val IRONSOURCE_KEY6 = "6115"
        const val IRONSOURCE_KEY7 = "6116"
        const val IRONSOURCE_KEY8 = "6117"
        const val IRONSOURCE_KEY9 = "6118"
        const val IRONSOURCE_KEY10 = "6119"

        // Mintegral広告ID
        const val MINTEGRAL_KEY = "6120"
        /**
         * There are ten consecutive keys, with no key standing apart.
         */
        const val MINTEGRAL_KEY2 = "6121"
        const val MINTEGRAL_KEY3 = "6122"
        const val MINTEGRAL_KEY4 = "6123"
        const val MINTEGRAL_KEY5 = "6124"
        const val MINTEGRAL_KEY6 = "6125"
        const val MINTEGRAL_KEY7 = "6126"
        const val MINTEGRAL_KEY8 = "6127"
        const val MINTEGRAL_KEY9 = "6128"
        const val MINTEGRAL_KEY10 = "6129"

        // GAM広告ID
        const val GAM_KEY = "6060"

        /**
         * These are five separate class names: one general SDK class and four named by ad format.
         * Each string is independent of the others.
         */
        const val MINTEGRAL_LIBRARY = "com.mbridge.msdk.MBridgeSDK"
        const val MINTEGRAL_INTERSTITIAL_LIBRARY = "com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler"
        const val MINTEGRAL_REWARD_LIBRARY = "com.mbridge.msdk.out.MBRewardVideoHandler"
        const val MINTEGRAL_BANNER_LIBRARY = "com.mbridge.msdk.mbbanner.view.MBBannerWebView"
        const val MINTEGRAL_NATIVE_AD_LIBRARY = "com.mbridge.msdk.advanced.view.MBNativeAdvancedView"

        /**
         * These are plain strings. Kotlin String equality is case-sensitive, so "ok" would not
         * match RESULT_OK.
         */
        const val RESULT_OK = "OK"
        const val RESULT_NG = "NG"
        const val RESULT_CACHED = "Cached"

        const val RESULT_FOREGROUND = "foreground"
        const val RESULT_BACKGROUND = "background"
        const val RESULT_DISPLAYED_CLOSE_BUTTON = "displayed_close_button"

        /**
         * PREF_FILE and GETINFO_FILE must stay distinct if both name files in the same directory,
         * or writes under one name would replace the other.
         */
        const val PREF_FILE = "adfurikun_adpref.dat"
        const val GETINFO_FILE = "adfurikun_getinfo.dat"

        // getinfoのメソッド名
        const val METHOD_GETINFO_CACHE = "cache"
        const val METHOD_GETINFO_NETWORK = "network"
        const val METHOD_GETINFO_FAILOVER_CACHE = "failover_cache"

        // preference key
        const val PREF_KEY_INHOUSE_AD_LAST_IMP_DATE = "inhouse_ad_last_imp_date"
        /**
         * Preference keys must stay unique among themselves, because two constants with the same
         * string would read and write one stored entry. PREF_KEY_AD_LAST_TIME is the only key here
         * that ends in an underscore.
         */
        const val PREF_KEY_INHOUSE_AD_USER_AD_ID_SET = "inhouse_ad_user_ad_id_set"
        const val PREF_KEY_AD_LAST_TIME = "ad_last_time_"
        const val PREF_KEY_INHOUSE_AD_FREQUENCY = "inhouse_ad_frequency"
        const val PREF_KEY_FULL_SCREEN_AD_TIME_INFO = "full_screen_ad_time_info"
        const val PREF_KEY_SESSION_ID = "session_id"
        const val PREF_KEY_ADNW_STATE = "adnw_state"
        const val PREF_KEY_ADF_TRACKING_ID = "adf_tracking_id"
        const val PREF_KEY_ADF_AUTO_LOAD_MODE_CACHE = "adf_auto_load_mode_cache"
        const val PREF_KEY_ADF_PLAYED_POINT_CACHE = "adf_played_point_cache"
        const val PREF_KEY_SEVERE_EVENT_URL = "severe_event_url"
        const val PREF_KEY_EVENT_MAX_FILE_SIZE = "event_max_file_size"
        const val PREF_KEY_PLAYBACK_FREQUENCY = "playback_frequency"
        const val PREF_KEY_PLAYBACK_FREQUENCY_INTERVAL = "playback_frequency_interval"
        const val PREF_KEY_ADF_CRASH_FLG = "adf_crash_flg"

        const val MAX_RETRY_COUNT = 10
        /**
         * The value is 60 * 1000L = 60000. The L on the last factor makes the whole product a
         * Long. PLAYING_TIMEOUT_INTERVAL, DEFAULT_RETURN_DURING_LOADING_TIME and
         * DEFAULT_LOAD_FAILED_RETRY_INTERVAL are built the same way and are also the Long 60000.
         */
        const val MAX_RETRY_INTERVAL = 60 * 1000L

        const val PREPARE_MAX_NUM = 2
        const val PREPARE_MAX_RETRY_COUNT = 5
        const val CHECK_PREPARE_INTERVAL = 3000L
        const val PLAYING_TIMEOUT_INTERVAL = 60 * 1000L
        /**
         * This value is an Int, while the intervals around it are Long. Arithmetic that mixes it
         * with them widens to Long, but comparing it to one of them with == does not compile in
         * Kotlin without a conversion.
         */
        const val DEFAULT_ADNW_TIMEOUT = 3

        /**
         * The value is six hex digits with no leading #. android.graphics.Color.parseColor
         * requires the # prefix and throws IllegalArgumentException without it, so a caller must
         * add it before parsing.
         */
        const val DEFAULT_BG_COLOR = "ffffff"

        /**
         * This is one long inline string constant. Being const val, its full text is copied into
         * every class that reads it.
         */
        const val PRIVACY_POLICY_ICON = "iVBORw0KGgoAAAANSUhEUgAAACgAAAAoCAYAAACM/rhtAAAL90lEQVR4AbVZBVRcSdPtz2Xdd+PuLkRxIkjcBYisu7tr3D24hfBj6x53wbLEE2zCMMjgMsLcv+4H6cNGyGqfcx8v3dW37uuuapmoX1IA/FXwN4EiQkN3/ttoLHIrLja/UVJamlBaWppqNpeWlJSY6wm+s45ttKFt6M6d/xYoglyNnOpGuKHBsWPH/iFQxLlzOT2KikqWlZjNF0rLKlBsrsaZC4XYe/gCEr9KQ0T8YRB8Zx3baENb9jFJX3IIFKG5m8F1G/iFjVCnT+e2MJmKNsnIWMsq6rDn0HksWr/DMfHJeNs/xkdalXuYXeBQnmEg+M66v0sbbWjLPuxLDnKRU6D9/NoR1NOZYzAGlJSUmkke/0UKpj2dYFWjw+1qbISjx/RojAjYBrd5sXCbfwWkjm20oS37sC85yEXOHIMpQKAI7fMKNCvuUn5RkMVaj4PHL2LOC0lW5RLm6Dw1Gs6BsXBtFDBk7jY4XQdsow1t2Yd9yUEucpKbPgSKoO9mBcaJgUBJ+YvRVPKVxQZExh+xqTER9naTo+AuIzMyIJaOfxPYlxzkIie56YO+6FOgNVyGfmkaB/nSoaq2Hos27rAo1zAHiV1kFJzmaGe/GeQgFznJvVh80Bd9ChRBLVeOoK7MkyGvs6FB3Mgwh8eC7Rjmr6fsDwG5yEluNTIU9EWf9C24SqBO9xxDsX+NxYEITqtbgzgS/pmgD/qiT/q+mGMKEGhNWm2KpL2xuMy871iWxEe4ncEtX9mELAZDBcP8G8B/E1c5ZZ22E8zVYH+2yTQTl+0aEkmNDbfTt0k0UItAUZvOHEOBeVNRuRWzn0+ytpcgdg7UMddANicaTrMi0GdqGPpPD8eQ2ZFSH32FSNrFYPDsKPSbHi62oegzJUQQzL8YMD0Uw2dHwDUgCi4B0eyPwWLPmOwgPumbGqhFoKiND5V5ztjDWFRui/08Dco1tN59/nYtjk6dxOGgGWHoNG4j+k9aj57j16P7hC0UfIXIBnEDRUj/yZvQZ/xa9PZbRaCX4AGvFVD9l0J1FDivxYjZ4RjpL9yzo5nd9O2ghoLiCis1CZTiw2AqW2Yqs2Pq04nWrlOjMKLJUkIBznMjofqtwLc/psi2VYkCkxlvL0oQJ+vgHBCtp2u4TGn3KWEYHRiMs+cNKCouQ76xWCM7x4j0E+fx5bdH8PpHEnu9FuNfozYIf4SEQDToe6os5tRCTQKluPHnF1Vc+OFAFrjac2qbTtkI/2i089sC38CNqK6uxeVy+NgpqA6L4CLk/AjaU2CnCcHwCdyMqqoaNFfq6+txIvMiZj++VTJ5NUWKrxjREGanFmriAUNlGUvdjOY6fLBup0MC1cF4EGc69twkXlTnpYiO2wkWu90OFgqY9ehmPOC9CcPl653kYxoEBmGs/wbZysrAUlxciu0JO5D42V589+MxikJtbZ0WWlFRhSdfjYByXQvP+dGSoGEOaqEmalOGwuo38opsGP9Egq1n496qA54jMzMUasRSXMy6BBabzQa7fD1LXOIeqDaL4RYYJbEXrQV6U6C5HCxZ2Zeg1PNQ934A1f4TmdaP8eCzQTh5OluLzDOYcJfHcgyeHoLe0yNBLXnFNlCbMhRXJ6SdLcOtcvIYTnFNRo+ZpoavwTuL4sApYdl3IBU5uUaw5OQV4Fa3ZRgwLRhD51BgtBZobhRI294+y+A8Kxiu/uFwnhMmnKugur8v4vO1yKCI70T8CnjMi8Et4yOsaWdLKTBBGYpqUr87kAvlEWp3bbKdMa5c/COhWnyC/Yd+0kSPP78OX393ECwOhwPvLfk/qMGr5GOiwEDvNP5qgS09l2HgtBAM4WowKwqjF0RJ/C7G8nVJmjct4zxUjyXwnCdt7iF2aqI2lWuqLon5/CcKdLjq5YXxFI22vpvhG7ABZeWVYCkwFUPd+RI+WBKjiQ8clr73fyyjEyGjGCUCt14lsJXXci49HOWGxVnsWnpvBGO4sqoaLIZLhejsvQoj5oSLlhAHNVGbyjHV1G/dfhzKKxSu82MZ7A3JEcivXIqI2B1aTNJnEnPqMahur+tpLpcgn7xwI9r4boKzrGkdmxM4tzHb5W/HcVvgPXedtjMVmjF08tqGmB8VAmqiNpVdUFu/5X8CwxyXBTI5hs0Kgxq0GOcuGMBisVrx4ZJITF+wAl5TP8YPOw5r4cxw1XEJPAIj0YGOmx9BERiFVj6bMPWhjcximvFciB6+q2SnCedgOagpu0AEyqMk6vNMKM/QegrUySEr/esfxurk4PLC5aGuzoJagfyVuoa2bBFxs+tSDJkRjM7jKXD9zwS28GQihcCpMQY9GGdOK/Du4u1gHLP8dPIiVN/GGPQMqY+WKaY2lV1oSf16fx4FMkmgk6PdIuzZn6GTofniADNdDV2FPpO2YOzcnwvs5bMczrND4C4j7BYQgd4TN0Op15GSdlYzxCZI+HRaitELYxiDdmqiNpVlqks4eroCd0lqc5lhcnCafCQ5eBtjKS2twKoNiVi6JlEyLxkrN3wqiRKLz77cpx0w09UDH6HfpI0icN0V6+ArUF0WQXVdCtXyE9zmsghff3+EH675PWauQxfZ350DYnDXhAgrNVGbOptf++Z5E+Ani2OPaVHwmh8jybEMYTE/auc796Q2LLaDl8s0rIAauBLqro/l3x+gSHYKFma6X+B6qBEr4BewXgSW6cxfujoOqzd9itDo7/HdjmPcl9mkQ+eTlYlQ/VfICEehx7RIjBMt1HS+wPKGOpVX6XaxsB5vr9nt+IePJAq3tqErZefI19P7hsSicluD0fOjwHYXydaxCyKh2izCjt2p2llM/G4o9QEmLtgIZveNirGgRNbReKgByzFSlpeRMnp/9Q5zUAs1ncqqdFM8LJwzWi58sTcPt/uF2+/0DcaL7yXozf7MuTwo15UYJFnIIGcSDZY45TFJuW7AS+9tB235IafO5MoIroR34BZw2bDZ7KipqQOTqrqmFgyZPFnvjhw/jS1h36K7zyqoIavkoBCOwZI8IwO3cS+2f7HXAGoKDc36t5KHOmWoW3ahGJj0VKK19fhQTHgkCg+/vA0PvRgFvwUh6D4xqPGAqs99DYfNmRLwkhRzngoHbRe+KKdmyeSBU7ci4JlILHw+HPOfCQHh/0QQGNftRkt4tJd47L4cvScHgQnJMyTPAN0lxKiBWs7k1y0TKMXHocySHqeNVltIMneU4HonEfOfsVtxm/cWdJscwh3imqdn1jnNikSrcUG4VWzv9g3CQBE9SNDCT+rGbMZtYzbi1tEbcffYTdxluNxQlGwE0eDWSA5+uOxi3OIcocmZOFNgs1KTQOl7aGZu3abzRcD055Kt3aZEymWGV0NueRTS/P2Dds4C/uWRn+C7hnAQ5OJu0vRO4sT+vNSLT/qmBmoRKGrTl6Z9p4tanLpkN3910AjlHWbnkjOU100trBnQEe2ugNMVuNZFiz54gqfPrw8WgBr2pRS1EChqa7x24h8ClXKx1j+3ElgXm2bjhu02/8+/dtIHfdEnfVODQGviC6FHMi27LiivGnh77X6Lcg0CCYb+CRd3cpKbPuiLPulbcO1fFt6VSoEiMnJtX10saxDJr+MUME7+qJ8+yDVcOMlNH/RFnwJFNNXCh0ZcHP4mUFL+ki4dcqqAtbEZtr9JfHSRIGamkfi3imNfcpCLnOTOqQToiz4FWsNl8NEU+iJPpGRbg7IqgM8OFGLac59aZQlycDvkCDjPi9Vina4FLYq228E+7Kvcgx3k+lw4s8oZc9YggSJu9PObRtOvOHrR6n/C4DCfLAS2JJ3GxKeSrGpsqP1W2RZ7T5djvn+DAJcrwLrh0kYb2rIP+5KDXOQ8fL42QKCIpj6bG0ENxoFeglKqW6Tk2jelX4ItU8jjdxfgtdX7HL6PJ9payclDeYXYBQ41OgQE31nHNtrQln0yTQA5yPWdLCUCRR865q4BPpqDTndiT2Zlj5Tc+mXpBlw4YQTSLgE7My2I32PCluSzWBWTAYLvrGMbbWjLPuxLDoEiNHcz4OOG4Fc2/eWTm/jRLJtbSi7eFMcJ6flIlZEpSTOgnuA769hGG9qyj0ARcb/ivyH+H6dai8N+kbnMAAAAAElFTkSuQmCC"

        // 広告表示中の×ボタンアイコン
        const val CLOSE_BUTTON_ICON = "iVBORw0KGgoAAAANSUhEUgAAAEAAAABACAYAAACqaXHeAAAE6UlEQVR4Xu2aV88dNRBAT+hNPPB/QhUgRA0CQu+htwgEAhIQoSMQvfeS0JtAIET9R4gHegk6sEaXq7u7Htv7RZ++69e1xzPH41l7POtY423dGrefJYClB6xxAsstsMYdYBkES7bAAcB24FDgKeDmXehFuwGPABcDXwJnAj9G9IkC2B/4HFg/M4kQrgJ2RiZu0FfjXwLOm5H1HXAs8FOu/AiA/YDPgEMWCH8WuHwFIWj8K8A5C3T5toPwcw6EXAAa/ylw2IDQF4BLVgDC7sCrwFkDunwDHAeMQsgBsG9n/OEZRF/u9uNfGX1Lumj868AZGYO/Bo4fg5AD4H3g5IwJU5fXgAuA1hD26ILvaQFd3gNOHeqfA+B3wMkj7Q3gfODPyKCBvs7/JnBKUJ7B0MDd23IAGGld0WhTYYNULYQ9gbeCXph0fRq4ohZAieulOd/pgtUfUXpdf41/G9hQMN5YoRcObsUcD3Bug49ufXqBIu5Dg1YUwl6AAE8smNNf5EVjxis3F0CCMPb76dP1Q2AjYDzJaRovOKN4tLllN+UYHwVg/6EDyJiiHwNG8N9GOu4N+OfxRBdtzwOXRs4iEQ9IygjhxW5/RRX0MGUk/7VnoMbrLcdEBQPPdAEvdCQvAZA8QdoXFijqXcKgNg9hH+Aj4OgCmcX3kVIAaft4B3C/RdsXwEnAL91AT5tukSOjgoDHgWsKxv0zpAZAGi/9ywoU8PqaIvwnwBEFMrwKby4Y99+QWgAJwhNjB44eJT2vq0POPWNexEPADTXGt/CA2fkfA66uVShz/APATZl9B7u18IDZCR4Grmuh2ICMe4FbWs3RGoB6PQhc30rBOTl3AVtbyp4CgPrdD9zYUlFgG3B7Y5nVf4Ehfe5pmDDVcAE0b1N5QFL0TmBLpdaOv7tSRu/wqQE48R3AbYUG3AroSZO1qQF4bzBZWpJQ0Whvdub8Q+f7CK0pASjbS1Op8ckOZXjcngTCVACU68qXXJYWLeBkKfcpACjTm6IZmZZtEgitAUxlfAIZTniMrUBLAMp6rgtaY/PWfHcOb59NYkIrAMopzQ2UwGj2FtkCgDJMR/kuGG0+pdlK/hRFKbB5BWsB1BifUtfqVJpj9OHjyprtUAPAsSpgFjbaTK/7i0yPFove+nNlmpESQlErBeC40lRY3+OpENwS5xZYUgyhBIBjnuwKIqK6jr0c10BQJytVQi0KoMZ4n9YsZxl7Nq95fDE3GUrLRQFIefC1tQe/RVW69pjxabgQjBNnh5bz386hNHkEQKnxOzrjo8/kQnDLDJXC9PExQXttDrxcAKXG19YI+CotBMvfou3RnARtDoD7ClPQFjXowtGVnzc0Uhc0P3Y0iZoD4AfgwCB+ixp03Vrj07SlEL4HDhrSPQfAB8EKDYsadNlWxs9CiBZpqIt1Cb0tB0BOjWCa4N3O+Gg1SK6D6Qn+UQaN6oR9BZzQokxOeUNVokn50lKYXONnPcE/y1C5XFaNoAJzPCBNbLmZpbIHL9DYig7rh6Za+fkpLdwSwqIawOwq0SgA+y8qljZG6JIrZXyCsah2cNJi6TSx5fK6+1HdfvRWl1v8FHX3sf5CMFdoPaKVJ26L7ErxEg+YVcgavl1l+DwYT425x+z/jY3EgLHVWJXflwBW5bI1VHrpAQ1hrkpRSw9YlcvWUOm/Aa812kErBGjPAAAAAElFTkSuQmCC"

        // 音声ON/OFFボタン
        const val SOUND_ON_BUTTON_ICON = "iVBORw0KGgoAAAANSUhEUgAAABQAAAAUCAYAAACNiR0NAAAEn0lEQVR4AV2Uc3AkWxSH79q2bdu2bduM0ZMOJy/mxMnaG07MP7JZTNaKs7ZRb95kZn7v3K5KL07V1xdV97s8zX6P7Ozs6gTj/Pz5s83nzz82fPz83fv9xy/n3r//dO7jx69eX7/+WPv27Y9WBCPkMZXIFQDVCVZY+Kr5uw+f/Z49f/312bOXeFxQhDt370nw+rPnL/H8xZvPb99/9iwvL29MyGM5/CN3PH/+eiSJXpWUPsHly9EIDgnWq4JUupCQEF1QUJBOpQrkdX10dAzKy5+R/NXTFy/eDiJkh7zk0tJnI0pKyv/NyMiCu7ub1sfHx0ASo6+vD+zs7ODm5obAwECoVCqjt5eXwcrKQpuWlo6i4tJvBQVlAwkurcY/7N69e00KCoufJyenwF60+8/H2xv/uLpi39492LljOy6cPw8fH28Igi0cHOxhamKCSxcvwszMRBsXF4+CguKShw8f1icY458HDx575uVdw9bNm7Q7d+zAhnXrsHTxYgQGBKCsrAw8NBoNlixaKIn5ZLm5uUhLS8OiBfO0Gs1NPHpU5EgwdutWcYvc3LyPgiDAy9PTcOb0aURERIAmwu+Rn68BPQTagYiioiLY24u4e/cudu/aqXd3c8f16/mv8/NLG9F2H66Ii0vAoYMH9Fqt1oi/Qq/Xg0d6ejroTPmkSE5OxqmTJ5GakoLQkBDjkkULDJmZ2bhz5/58lnfthjI0NAzmZma6ysEGg0HCaDQSBvBIIYmfn6+0Kn5BKSQ7deoUoqOj0a9n1wr+KvLybgh0yzlRfMmHDx3UVVRUgAcXUchyHjk5ORg9cgTu378PTw8PpKamIiI8HGq1Go0Z00VFRSEzK0fF6OojnZ2c+ZZ1FPI2ufR3YVZWFkaNGC4JPdzdpRXys46Pj+NnS+8zlI4iPZCp1SlOrkpX7N+3V4e/gmSyMCEhAWFhodJte9AKefvs2TM4TdsmYUUYHZtanWTNYmISFqtUwZgyfpzhypUrxtLSUnoCj0C5/Mf2k5KScPzYMQi2tsjMzJSeVBaVokJh7NGhtSEyIgqxsepZJIxpHBYW/mbDurV8Jn37Fk14iV30Hm/cuIHKc9Vobkj9vj4+dJt3oBBspafUvCbT79y+HSR8duLEiXqMPiwiIsrB28sb40cP186cNhWzpk9D9w5tJIGVpQUeP37Mtyu1RUpDSwsL3Lp1CzwtqU/r7+eP8PBIK4Ix/hFDQuoG+AcWmhw5ir7dO2unTBiPGVOnEJMlCadT6xaYPkVqY/bMGfz9STLToybw9wu4J4piTYKxCxcuVCMYHXRvd3ePj/v37cPAPj21Qwf0048ZOdw4bdJETCUmjR+LsSOHUznOOKhPTz2XHTxwgN6k+2tvpXdXQnLxDyNzdYK5uLj0VjorC2ysrLFo/nwMGdDP0Ld7lwpC16d7Z13fHl0raCIDz2mFoIDSRXlPqVR2JWQHr3DkjiNHjtRxdnS2s7UVXvK/yt7de7Bty1Zs27oVe/fsgamJKd208NzJwcl6xYoVNQl57N9Cefscc3PzBvYK+3miINpSqAQbIVBhq7ARRcfZpqam9QhGyGMq+R8L0w4eH/I0uAAAAABJRU5ErkJggg=="
        const val SOUND_OFF_BUTTON_ICON = "iVBORw0KGgoAAAANSUhEUgAAABQAAAAUCAYAAACNiR0NAAAEgUlEQVR4AW2TA5QcWxPHO7Zt27Zt2zZn46y9O1wMlrFtO5NvbW+4+k525iXzovH/1e1z0mGd82sU/n3r3mruZ3v48GFpgmMUF39p8I/h82K93iAr1n88VVz88ZT+w79Sg+Hzos+fP9cnOMbPNQzhAUBpgsvPz6/1XvdB8S6vyPAurwAZmdlITEpm8M/Ml5df9PG9Ti/Py8urSQi1DHYRHO/eFfUhoYKXr97g/IULUGvUVqVKadZoNGaVWmVWKoPZs5XFKIfEC/MLCwt7EYKGsOSXL9/1zn355uv9+w/g7+9nlMtlNpVKZVcoFHB2doafnx+Cg4OhVCrtCrncJvb3Nz548BBU8+XNmzc9CV6Lbzc5OblGZmZO3s2bt+Hq4mySy2Tw9fXBpo0bsWb1Kpw+fRoKhRxOjgchEYt5pFIJnJ0Omm7euo3M7Ny3CQkJ1QmOY5e0tCyxVvs/rFyxzLh2zRosWbwIM6dPR1BgIF6+fAlmsbGxmDd3Dtzd3AQ8PTzgINppjIqKQXp6th/BcfHx8XWePdPqnRwdIZGIbSeOH0d4eDhSU1Pxs0VHR2Pc2DFYvWoVtm7ZAtHOnbSA5dTFBpufrx+0L6J0GRkZtbiE5OQ5ly9dZUnWb9++2fGbWa1WMLt16xYuXDgPmgJMmjABNGWg7pCWlmYfP3a09d69B4iPT5rFUaveISGh2OUgMlssFjCz2Ww8drudvzN7/PgxFi5YgK9fvzIR0N7zcSUd1Mhhg81nz57DixdRHnQojyL9/cW0ws1mMjBjiWTfxYWW2aqmTZ2K7x92dXXlfYvmz6NxCsGDB4/CuTt37kZ4enjygiaTSWiTif4sqNVq+eLnz5/DYDBAp9MhOzsbkyZOwKjhQ8zBQcG4efNOGHf9+k13H29ftrlm/GpC68xu3riBY0ePghk7wDGjR/HtJyUlsQ+ZNWoNrl274cpdvHh1ukqpxrDBA23Pnz2zszFJT0/Hly9ffm6f37MtmzfR7DmhXqXSaNu8CdauXg2aWXvfHl1toaFhOH/+8lQuMjKyOr38f8miRexL1sZ1avCtraHkqKgoYb9ovHh/v57dMXXSREylVocM6MfXrKFRCguLKDpz5kw1ji5ceHikm0wqw+D+vY1jR43EOGqnTdNGvMCe3btB80UFYahVmuPFRg0bgtHDh2LCmNEYNmiAUSaVgzRcCI5jFxcXl4qBgUFZbFg7tm5uHD5kEMaMHMHgRRnNG9TB0IEDiP5g8eGDB6F9iyZGh50iUG2GVCqtQHBshaUITiwWt/f3E+u2bNqMrh3aGnt26WQd0Le3feSwoWDQHmNQv74YSL6eXTtZWc6WzZtBI1cskUjaErwWu7AVliY4d3ffdl5e3hkH9h/AtCmTQaK2jq1bWAhzh9bNzR3btLAw3/QpU8ByvL2807y8vNoSggZ7YAiOOXPmVPDw8HA6eOBgvoNIhI3rN2DVypU8GzdsgIPIASzm7u7puHz58vKEUPu7oNA+Y/fu3VXIN9HR0eWg4wHHYIaTk9MB+jsmkL/y32oY/wEd2P+2okFpaQAAAABJRU5ErkJggg=="

        // スキップボタン
        const val SKIP_BUTTON_ICON = "iVBORw0KGgoAAAANSUhEUgAAAGQAAAAhCAMAAAAYqf65AAACmlBMVEX///8AAAD9/f3+/v78/Pz7+/vn5+fy8vLm5ub39/f19fX09PTo6Ojl5eX29vbz8/P4+PjT09NjY2PW1tZkZGTV1dU4ODjp6elxcXHR0dHx8fHu7u7Q0NDFxcXv7+9ycnLU1NTk5OS/v79zc3Pc3Nzw8PDf39/6+vrX19ekpKSurq7s7Oze3t6fn5/j4+NnZ2czMzPHx8fi4uLr6+uTk5O9vb3S0tLq6urh4eG4uLjGxsZDQ0NcXFyioqJlZWV2dnbg4OCamppCQkJGRkacnJyYmJiysrJAQEBISEisrKxra2uPj491dXWoqKilpaVHR0dwcHCwsLCNjY1FRUWOjo4/Pz9/f3+QkJB5eXnExMSCgoKtra1KSkqBgYFJSUnCwsL5+flvb2+UlJR8fHwxMTGqqqqenp6IiIgYGBibm5tZWVkXFxcGBgaDg4MsLCx3d3ft7e2KioqZmZlTU1PPz886OjonJydERETOzs4fHx+VlZW3t7ciIiIdHR3a2trY2NgHBweMjIw7OzttbW2+vr50dHQuLi4oKCinp6fNzc3JycmAgIDMzMx7e3skJCSLi4tPT08ODg68vLympqZdXFwjIyNQUFDZ2dmzs7NaWVnIyMi5ubm7u7tdXV1hYWF9fX1MTEwICAidnZ3Ly8ugoKC2trZiYWHi4eHBwcEcHBwNDQ20tLQPDw9sa2uhoaE+Pj45ODiSkpIgICCWlpZOTk4VFRVYWFiXl5fh4OACAgLKysrAwMBXV1doaGgvLy8wMDCjo6NgYGCpqalubm4DAwMyMjJfXl7o5+dWVlZeXV0qKio8PDx+fn49PT1ZWFhfX181NTWEhIQUFBSGhoYQEBC6urppaWl4eHiRkZHDw8NqampSUlJcW1sLCwudZbJwAAAExklEQVR4Xr2Wg7MkSxfEM8/pHuPatu21bdu2bfvZtm2bn83/5UX33J6eu3F3Y2Nf3JcxUZURUxO/yTqnugtPvj5+1qgB1Kzxc15CU0eBJ3MA5SlIH4c9tRhg5S5FRjFMGTAZYsIzChk+CAZQgsxp/UBUJMEqblHxpe5PLGMgFIeoYYUz1AG54w0oYrh8d2nMiBMi92Ev3CTiwrXsdKrRu74zvye3X8r1fIXZUVIBqCLSAhiwZKDijbALEWhFc/uyvLCp0JWc77epgnwyG9IvpfVYWF2KIpDGZwAVlE+sAURtyPPPheIQwfZ5r9BSWwSyk0ssiMLAAjIPogqo9t0c/xV+4oHhMASBFay2TfQ9TmoFxIJ0/c/jQAwkLSFTZq6bzs8LYGzgn5MgKqro7GnOhaqqKDQhkSCZZDdiZHtpMIt32xDvP8g78gBRQdfgOMTEBXKCH6j07Q5ARnBhEkw4BRQ40oS2eJtbOTkAiVemcjqnxiAp/JZckwQ1+yZ5gOszIbFiqw1B8P6iMkTTU6Mw64r8webupwvilRaEMli6lckQm9HZ82xy52QHksarB8j5DQC67kmAjCVLevvShgQQ3UEuQB6ZjpzHWD+U5MZ0J4ugm0uLFvKpWIUfGkdy8Tv8woEc5vojbMoXfOAmMVFEzln7UVcAMCzI4yInLIYFSUXOp+QdMxbdx5FhZwP9Z/hXjOUTHhiKKrLx5Zpd5BAHci+5eS85orL4wYQkOoEkMwpneGFBTgTrrWiKDhuSxUu5QPZZfuUc4g7yBZQd4SMQGDuY1gBkPspqF/IheXgvhzW/6nMgotDU10p/IrkqBzKGV9rIbsBEtg0p5CIAxhZe8vcWYScH56JyNrdFgMzxrAFgnuFUF0K++yJ5V1WKC4EACIQuZpF3Qdt4J/kvQKQXksXzUOhansqJtb9vFv87782VaWQyUEbmw0BwRR/IW2RKFcJ/8LgQiKEAKuawHjjIxkYuLoMacciUWNcVeiFQxSE6el9x1IKYCGS5kAPHr5JjvMBwt7vipyw8kl9Ax3Be3VBuDKEyvl0TAPhLOdu0Uwcnc2L7spKP/72FJ31oyIjtZqkL+WwT/7QMMBMPoyDvQm5kub94NtkD2cCFqPsLV0WADrIKOdM5txU4bfeCQlD0N7bDUtVm/h3+bUwZDiQPck58Cu/kP1sA6fNYEczktNK5hZvIa37IQesBmU9ei2C/fU7+QzaNnkT+LmAHkTb+PgRTTPiHcWgQF8ld9etIjrYh0YnkFD9EYCQmMXD5j7T05aIgoEM40w8cOsexSD939hhyTnHu1yQn1UIAgSeFQzRWnPZvVhdBSxaTrB7ttPCg1dmAocB1SRBsSd+fXFcOyxcUbxeFZPo8kuTzROAtZE3S0csVBhSWIh5f0DaKpJDPC6C2Y3cYgYYCAILy88XWBBvy3fcuxJFrFXFFre5yv1RncKyijwyBSsxh+A8JSVRE1Rrcd7yKiGUNRIdxDSAifV/8rlVR+yO9YFGgN8mPCZB+/pGbzdvIamu+iVT78wp/y3J1ITeWILqEMwDFravf28rNF0pt2IvblNj3rlu4QSoAuW3ZN8g9rb/BXbgpuTzUOYAKlaePw/GT+0b+Wg260WzZfT///xdL4xWenMFdsgAAAABJRU5ErkJggg=="

        /**
         * FIXED and INCREASE are 1 and 2. No constant in this pair takes 0, so a zero read from
         * stored settings matches neither.
         */
        const val LOAD_FAILED_RETRY_MODE_FIXED = 1
        const val LOAD_FAILED_RETRY_MODE_INCREASE = 2

        /**
         * The banner, app-open and movie type codes are all distinct: 0, 21, 9, 23, 17, 26, 24 and
         * 27 here, and 12, 7, 14 and 15 further down. One when over them has no overlapping
         * branches, and a new code must avoid these values.
         */
        const val BANNER_OLD_TYPE = 0
        const val BANNER_NEW_TYPE = 21
        const val BANNER_INTER_OLD_TYPE = 9
        const val BANNER_INTER_NEW_TYPE = 23
        const val BANNER_RECTANGLE_OLD_TYPE = 17
        const val BANNER_RECTANGLE_NEW_TYPE = 26
        const val BANNER_NATIVE_TYPE = 24
        const val APP_OPEN_AD_TYPE = 27

        /**
         * BANNER_KIND_UNKNOWN and MOVIE_TYPE_UNKNOWN are both -1, so comparing a value against the
         * wrong one still matches. Both lie outside the non-negative type codes.
         */
        const val BANNER_KIND_UNKNOWN = -1

        /**
         * データ送信フラグ
         */
        const val SEND = 1
        const val NO_SEND = 0

        const val MOVIE_TYPE_UNKNOWN = -1

        const val MOVIE_REWARD_TYPE = 12
        /**
         * This code sits among the movie types but is named as a banner kind. Its value, 7, is
         * distinct from every other type code.
         */
        const val BANNER_RECTANGLE_MID_TYPE = 7
        const val MOVIE_INTER_TYPE = 14
        const val MOVIE_NATIVE_TYPE = 15

        const val LIMIT_ERROR_MESSAGE = 100
        const val IN_HOUSE_AD_LIMIT_ERROR_MESSAGE = 200

        const val DEFAULT_UI_HIERARCHY_CLOSING_TIMING = 2000L

        const val SETUP_WORKER_INTERVAL = 4000L

        /**
         * CONNECTION_MOBILE and CONNECTION_WIFI are 0 and 1, so the default Int value 0 reads as
         * mobile.
         */
        const val CONNECTION_MOBILE = 0
        const val CONNECTION_WIFI = 1

        // 送信するログ内容レベル
        const val EVENT_LEVEL_ALL = 1
        /**
         * These levels are derived from EVENT_LEVEL_ALL: MEDIUM is 1 + 1 = 2 and LOW is 1 + 2 = 3,
         * with the sums computed at compile time. Changing EVENT_LEVEL_ALL shifts all three levels
         * while keeping them consecutive.
         */
        const val EVENT_LEVEL_MEDIUM = EVENT_LEVEL_ALL + 1
        const val EVENT_LEVEL_LOW = EVENT_LEVEL_ALL + 2

        // 送信するイベントボディの圧縮状態
        const val EVENT_BODY_UNCOMPRESSED = 0
        /**
         * The value is 0 + 1 = 1, one past EVENT_BODY_UNCOMPRESSED. Renumbering the base moves
         * both constants together.
         */
        const val EVENT_BODY_GZIP = EVENT_BODY_UNCOMPRESSED + 1

        /**
         * The limits are 50 keys, 50 characters per key and 100 per value. The TRACKING_ID limits
         * below keep the same key and value lengths but allow 10 keys instead of 50.
         */
        const val CUSTOM_MAX_KEY_NUM = 50
        const val CUSTOM_MAX_KEY_LENGTH = 50
        const val CUSTOM_MAX_VALUE_LENGTH = 100

        const val DEFAULT_DEBUG_LOG_MAX_LENGTH = 4096
        /**
         * This is a Float, unlike the Int and Long timings nearby. A comparison with == against an
         * Int or Long does not compile in Kotlin, so callers compare against a Float such as 0F.
         */
        const val DEFAULT_LOAD_FUNCTION_TIMEOUT = 0F

        const val TRACKING_ID_MAX_KEY_NUM = 10
        const val TRACKING_ID_MAX_KEY_LENGTH = 50
        const val TRACKING_ID_MAX_VALUE_LENGTH = 100

        const val DEFAULT_MAX_CACHE_COUNT = 20                      // キャッシュの上限数デフォルト値
        const val DEFAULT_PLAYBACK_FREQUENCY = 0                    // 再生頻度のデフォルト値
        const val DEFAULT_PLAYBACK_FREQUENCY_INTERVAL = 1           // 再生頻度のデフォルト値

        // 他社広告ネットワーク待機関連デフォルト値
        const val ENABLE_WAIT_FOR_ADNETWORK_RESPONSE = 1                                // 他社広告ネットワーク待機機能ON
        const val DISABLE_WAIT_FOR_ADNETWORK_RESPONSE = 0                               // 他社広告ネットワーク待機機能OFF
        const val DEFAULT_WAITING_ADNETWORK_RESPONSE_THRESHOLD = 10                    // 他社広告ネットワークの待機時間
        const val DEFAULT_RETURN_DURING_LOADING_TIME = 60 * 1000L

        /**
         * 15 * 60 is computed as the Int 900, then multiplied by 1000L. The result, 900000, is a
         * Long, far from any overflow.
         */
        const val DEFAULT_CHECK_EXPIRED_INTERVAL = 15 * 60 * 1000L

        /**
         * The ENABLE_/DISABLE_ pairs from here down use 1 for enable and 0 for disable, except
         * ENABLE_DEBUG_FORCE_STOP, which is 0, and DISABLE_DEBUG_FORCE_STOP, which is 1.
         */
        const val ENABLE_NETWORK_MONITORING = 1
        const val DISABLE_NETWORK_MONITORING = 0
        const val DEFAULT_ENOUGH_FREE_SPACE = 50
        /**
         * This is a Float, like DEFAULT_LOAD_FUNCTION_TIMEOUT, so expressions that combine it with
         * Int sizes promote to Float.
         */
        const val DEFAULT_EVENT_MAX_FILE_SIZE = 1F
        /**
         * This is the Int 60, while DEFAULT_LOAD_FAILED_RETRY_INTERVAL nearby is the Long 60000.
         * The two are not interchangeable and need an explicit conversion before either is checked
         * against the other.
         */
        const val MIN_NEXT_LOAD_INTERVAL = 60
        const val DEFAULT_LOAD_FAILED_RETRY_INTERVAL = 60 * 1000L
        const val DEFAULT_CHECK_PIXEL_COUNT = 10
        /**
         * MIN (0) is below MAX (1000), so a range written as MIN..MAX is non-empty and holds 1001
         * Int values.
         */
        const val DEFAULT_IMAGE_AD_SETTING_MIN = 0
        const val DEFAULT_IMAGE_AD_SETTING_MAX = 1000
        const val DEFAULT_EVENT_QUEUING_EVENT_COUNT = 500

        const val DEFAULT_THRESHOLD = 10
        const val DEFAULT_HYBRID_RATIO = 0L
        const val DEFAULT_HYBRID_WATER_FALL = 100L


        const val ENABLE_SEND_RETRY_INFO = 1
        const val DISABLE_SEND_RETRY_INFO = 0

        // VIMP関連
        const val DEFAULT_VIMP_TIMER_INTERVAL = 1000L
        /**
         * DEFAULT_VIMP_TIMER_INTERVAL and DEFAULT_VIMP_DISPLAY_TIME are both 1000L, so with these
         * defaults one timer period equals the display time. DEFAULT_VIMP_PIXEL_RATE is a plain
         * Int.
         */
        const val DEFAULT_VIMP_PIXEL_RATE = 50
        const val DEFAULT_VIMP_DISPLAY_TIME = 1000L

        const val DISABLE_GENERATE_MISSING_CALLBACK = 0
        const val ENABLE_GENERATE_MISSING_CALLBACK = 1

        const val DISABLE_AVAILABILITY_CHECK = 0
        const val ENABLE_AVAILABILITY_CHECK = 1

        // デバッグ関連
        const val ENABLE_DEBUG_FORCE_STOP = 0
        /**
         * This pair runs opposite to the other flag pairs: the DISABLE name holds 1 and the ENABLE
         * name holds 0. Always test against the names.
         */
        const val DISABLE_DEBUG_FORCE_STOP = 1
        const val DISABLE_DEBUG_LOG_SEND_ONLY_WIFI = 0
        const val ENABLE_DEBUG_LOG_SEND_ONLY_WIFI = 1
        const val TEST_MODE_FORCE_STOP_OFF = 0
        const val TEST_MODE_FORCE_STOP_ON = 1

        const val DISABLE_INITIALIZE_CACHED_DATA = 0
        const val ENABLE_INITIALIZE_CACHED_DATA = 1

        const val ENABLE_CHECK_AD_VIEW = 1
        const val DISABLE_CHECK_AD_VIEW = 0

        const val DEFAULT_PRE_INIT_NUM = 2                                  // 事前初期化される広告SDK数

        /**
         * These are map keys. The value of PARAM_KEY_AD_MOB_PARAMETER is the generic word
         * "parameter", so it must not be reused for another meaning in the same map.
         */
        const val PARAM_KEY_AD_MOB_PARAMETER = "parameter"
        const val PARAM_KEY_MOVIE_URL = "movie_url"
        const val PARAM_KEY_ALL_ZONES = "all_zones"
        const val PARAM_KEY_IMAGE_URL = "image_url"
        const val PARAM_KEY_END_CARD_IMAGE_URL = "endcard_image_url"
        const val PARAM_KEY_USER_AD_ID = "user_ad_id"

        // 再生すべき動画の有無結果
        const val ERROR_TYPE_NO_CONTENTS = "no_contents"
        /**
         * These are distinct lowercase strings matched exactly. ERROR_TYPE_IS_PREPARED_FALSE and
         * ERROR_TYPE_QUEUE_EMPTY use underscores, never spaces.
         */
        const val ERROR_TYPE_EXPIRED = "expired"
        const val ERROR_TYPE_SUSPEND_ADNETWORK = "suspend_adnetwork"
        const val ERROR_TYPE_NETWORK_ERROR = "network_error"
        const val ERROR_TYPE_QUEUE_EMPTY = "queue_empty"
        const val ERROR_TYPE_CALLBACK_ERROR = "callback_error"
        const val ERROR_TYPE_PLAY_ERROR = "play_error"
        const val ERROR_TYPE_IS_PREPARED_FALSE = "is_prepared_false"

        /**
         * REPLACE_IDFA2 and REPLACE_PACKAGE2 are the percent-encoded forms of REPLACE_IDFA and
         * REPLACE_PACKAGE, with %5B and %5D standing for the square brackets. Text that may or may
         * not be URL-encoded needs both forms replaced, or an encoded placeholder is left in
         * place.
         */
        const val REPLACE_IDFA = "[ADF_IDFA]"
        const val REPLACE_IDFA2 = "%5BADF_IDFA%5D"
        const val REPLACE_PACKAGE = "[ADF_PACKAGE]"
        const val REPLACE_PACKAGE2 = "%5BADF_PACKAGE%5D"

        /**
         * These are distinct lowercase strings with underscores. Two of them share the prefix
         * "played_", so a startsWith test on "played" matches both.
         */
        const val INFORMATION_TYPE_UI_HIERARCHY = "ui_hierarchy"
        const val INFORMATION_TYPE_APPLICATION_STATE = "application_state"
        const val INFORMATION_TYPE_FORCE_RESUME = "force_resume"
        const val INFORMATION_TYPE_RESUME_ADNETWORK = "resume_adnetwork"
        const val INFORMATION_TYPE_CHECK_ADNW_AFTER_GETINFO = "check_adnw_after_getinfo"
        const val INFORMATION_TYPE_PLAYED_POINT = "played_point"
        const val INFORMATION_TYPE_PLAYED_INTERVAL = "played_interval"
        const val INFORMATION_TYPE_GET_INFO_FAIL = "getinfo_fail"
        const val INFORMATION_TYPE_RESEND_EVENT = "resend_event"
        const val INFORMATION_TYPE_APPLICATION_LOG = "application_log"
        const val INFORMATION_TYPE_EVENT_SEND_ERROR = "event_send_error"
        const val INFORMATION_TYPE_IMAGE_REWARD_DOWNLOAD = "image_reward_download"
        const val INFORMATION_TYPE_IMAGE_REWARD_UI = "image_reward_ui"

        /**
         * CAPTURE_TIMING_AFTER_PLAYING holds "after closing", and CAPTURE_TIMING_BEFORE_PLAYING
         * contains a space. Any string comparison sees these values, not the names.
         */
        const val CAPTURE_TIMING_PLAYING = "playing"
        const val CAPTURE_TIMING_BEFORE_PLAYING = "before playing"
        const val CAPTURE_TIMING_AFTER_PLAYING = "after closing"

        // 広告ID -> 広告ネットワーク名変換
        @JvmStatic
        fun convertAdNetworkName(adNetworkKey: String?): String {
            // The function matches the key by String equality in one when expression and returns
            // the label of the first matching branch. Null and any unlisted string fall to
            // "unknown", with no trimming or case folding, so " 6001" with a leading space is
            // unknown. For example, "6033" equals UNITYADS_KEY5 and returns that branch's label.
            // Several labels come back for more than one branch, so the result cannot be mapped
            // back to a key. @JvmStatic exposes this function to Java as a static method on
            // Constants.
            return when (adNetworkKey) {
                "8004",
                -> {
                    "AdCorsa Native Ads"
                }

                // The trailing comma after the last condition is legal in Kotlin and does not add
                // an empty case. The returned literal differs from IRONSOURCE_NAME.
                IRONSOURCE_KEY, IRONSOURCE_KEY2, IRONSOURCE_KEY3, IRONSOURCE_KEY4,
                IRONSOURCE_KEY5, IRONSOURCE_KEY6, IRONSOURCE_KEY7, IRONSOURCE_KEY8,
                IRONSOURCE_KEY9, IRONSOURCE_KEY10,
                -> {
                    "ironSource"
                }

                ADMOB_KEY, ADMOB_KEY2, ADMOB_KEY3, ADMOB_KEY4, ADMOB_KEY5, ADMOB_KEY6,
                -> {
                    ADMOB_NAME
                }

                // This branch mixes named keys with the bare literal "1003". That literal has no
                // constant, so searching the constants for it finds nothing.
                INMOBI_KEY, INMOBI_KEY2, INMOBI_KEY3, INMOBI_KEY4, INMOBI_KEY5, INMOBI_KEY6,
                INMOBI_KEY7, INMOBI_KEY8, INMOBI_KEY9, INMOBI_KEY10, "1003",
                -> {
                    INMOBI_NAME
                }

                // APPLOVIN_KEY10 is listed first, but order inside one condition list has no
                // effect, because any match selects the branch.
                APPLOVIN_KEY10, APPLOVIN_KEY, APPLOVIN_KEY2, APPLOVIN_KEY3, APPLOVIN_KEY4,
                APPLOVIN_KEY5, APPLOVIN_KEY6, APPLOVIN_KEY7, APPLOVIN_KEY8, APPLOVIN_KEY9,
                -> {
                    APPLOVIN_NAME
                }

                FAN_KEY, FAN_KEY2, FAN_KEY3,
                -> {
                    "Facebook Audience Network"
                }

                FIVE_KEY, FIVE_KEY2, FIVE_KEY3, FIVE_KEY4, FIVE_KEY5, FIVE_KEY6,
                FIVE_KEY7, FIVE_KEY8, FIVE_KEY9, FIVE_KEY10, FIVE_KEY11,
                -> {
                    "LINE Ads Platform"
                }

                // This branch returns the same literal as the FIVE keys above and the "6997"
                // branch below.
                FIVE_CUSTOM_KEY -> {
                    "LINE Ads Platform"
                }

                PANGLE_KEY, PANGLE_KEY2, PANGLE_KEY3, PANGLE_KEY4, PANGLE_KEY5, PANGLE_KEY6,
                PANGLE_KEY7, PANGLE_KEY8, PANGLE_KEY9, PANGLE_KEY10,
                -> {
                    PANGLE_NAME
                }

                FYBER_KEY, FYBER_KEY2, FYBER_KEY3, FYBER_KEY4, FYBER_KEY5, FYBER_KEY6,
                FYBER_KEY7, FYBER_KEY8, FYBER_KEY9, FYBER_KEY10,
                -> {
                    FYBER_NAME
                }

                VUNGLE_KEY, VUNGLE_KEY2, VUNGLE_KEY3, VUNGLE_KEY4, VUNGLE_KEY5, VUNGLE_KEY6, VUNGLE_KEY7, VUNGLE_KEY8, VUNGLE_KEY9, VUNGLE_KEY10,
                -> {
                    VUNGLE_NAME
                }

                // These keys return a literal that matches neither AMOAD_NAME nor the label
                // returned for "1006".
                AMOAD_KEY, AMOAD_KEY2, AMOAD_KEY3, AMOAD_KEY4, AMOAD_KEY5, AMOAD_KEY6,
                -> {
                    "Afio"
                }

                "1006" -> {
                    "AMoAd"
                }

                MAIO_KEY, MAIO_KEY2, MAIO_KEY3, MAIO_KEY4, MAIO_KEY5, MAIO_KEY6,
                -> {
                    "maio"
                }

                UNITYADS_KEY, UNITYADS_KEY2, UNITYADS_KEY3, UNITYADS_KEY4, UNITYADS_KEY5,
                UNITYADS_KEY6, UNITYADS_KEY7, UNITYADS_KEY8, UNITYADS_KEY9, UNITYADS_KEY10,
                -> {
                    "Unity Ads"
                }

                MINTEGRAL_KEY, MINTEGRAL_KEY2, MINTEGRAL_KEY3, MINTEGRAL_KEY4, MINTEGRAL_KEY5,
                MINTEGRAL_KEY6, MINTEGRAL_KEY7, MINTEGRAL_KEY8, MINTEGRAL_KEY9, MINTEGRAL_KEY10,
                -> {
                    MINTEGRAL_NAME
                }

                // The returned literal is not GAM_NAME, and the two differ by one letter.
                GAM_KEY -> {
                    "Google Ad Manager"
                }

                "7777" -> {
                    "RTB"
                }

                "1005", "1054", "1087" -> {
                    "nend"
                }

                "1060" -> {
                    "ONE by AOL"
                }

                "1016", "1029", "8003",
                -> {
                    "fluct"
                }

                "1009" -> {
                    "appbank"
                }

                "8000", "1008", "1076" -> {
                    "i-mobile"
                }

                "1013" -> {
                    "AdStir"
                }

                "1078", "1035", "1036", "8001" -> {
                    "Zucks"
                }

                "1025" -> {
                    "Leadbolt"
                }

                "8888" -> {
                    "TJK"
                }

                // Only OWN_COMPANY_ADS_KEY is matched here, so OWN_COMPANY_ADS_BANNER_KEY reaches
                // the else branch.
                OWN_COMPANY_ADS_KEY -> {
                    "House Ad"
                }

                "1070" -> {
                    "AppVador"
                }

                "8002", "1080" -> {
                    "GunosyAds"
                }

                "6997" -> {
                    "LINE Ads Platform"
                }

                "8005" -> {
                    "GMO SSP"
                }

                "8006" -> {
                    "Cirqua"
                }

                else -> {
                    "unknown"
                }
            }
        }

        /**
         * This constant is declared after the function but is still part of the companion. Being a
         * compile-time constant, it is available regardless of where it is placed.
         */
        const val FILLER_FILE = "filler.html"
    }
}
