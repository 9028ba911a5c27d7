package jp.tjkapp.adfurikunsdk.moviereward

/**
 * A loaded rectangle (300x250).
 */
class AdfurikunRectangleAdInfo(worker: BannerWorker, adNetworkKey: String, id: String?) :
    AdfurikunNativeAdInfo(worker, adNetworkKey, id)
