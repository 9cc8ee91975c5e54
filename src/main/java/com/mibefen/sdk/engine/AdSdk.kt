/*
 * Networks the engine can judge. Yodo1MasAdQualityNetworkNameUtils.toAdSdk matches upper-cased
 * names against these constants.
 */
package com.mibefen.sdk.engine

enum class AdSdk {
    ADMOB,
    MAX,
    IRONSOURCE,
    UNITY,
    FACEBOOK,
    GAM,
    GFP,
    ADMOST,
    GRAVITE,
    TOPON
}
