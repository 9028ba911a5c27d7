package jp.tjkapp.adfurikunsdk.moviereward

class AdfurikunAdNetwork {
    // The networks whose parameters AdNetworkSetting.isCheckParams checks.
    enum class AdNetwork {
        ADMOB, AMOAD, APPLOVIN, FAN, FIVE, FYBER, INMOBI, IRONSOURCE, MAIO, MINTEGRAL, PANGLE, UNITY_ADS, VUNGLE
    }
}
