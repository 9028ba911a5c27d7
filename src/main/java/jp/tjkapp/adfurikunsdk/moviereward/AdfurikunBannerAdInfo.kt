package jp.tjkapp.adfurikunsdk.moviereward

/**
 * A loaded banner (320x50).
 */
class AdfurikunBannerAdInfo(worker: BannerWorker, adNetworkKey: String, id: String?) :
    AdfurikunNativeAdInfo(worker, adNetworkKey, id)
