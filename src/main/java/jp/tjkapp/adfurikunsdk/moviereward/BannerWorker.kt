package jp.tjkapp.adfurikunsdk.moviereward

/**
 * Base of the banner workers: the same life as a native ad, with the size taken from the kind of
 * the app id (banner 320x50 or rectangle 300x250).
 */
abstract class BannerWorker : NativeAdWorker() {

    // The kind the settings give; before they are read, the kind the GetInfo was made for.
    private fun bannerKind(): Int {
        val kind = mGetInfo?.adInfo?.bannerKind ?: Constants.BANNER_KIND_UNKNOWN
        // An unknown kind in the settings falls back to the GetInfo's ad type. With no GetInfo
        // both isBanner and isRectangle are false.
        return if (kind != Constants.BANNER_KIND_UNKNOWN) kind else mGetInfo?.adType ?: Constants.BANNER_KIND_UNKNOWN
    }

    fun isBanner(): Boolean {
        val kind = bannerKind()
        return kind == Constants.BANNER_OLD_TYPE || kind == Constants.BANNER_NEW_TYPE
    }

    fun isRectangle(): Boolean {
        val kind = bannerKind()
        return kind == Constants.BANNER_RECTANGLE_OLD_TYPE || kind == Constants.BANNER_RECTANGLE_NEW_TYPE
    }
}
