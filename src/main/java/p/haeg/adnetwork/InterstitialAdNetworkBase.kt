/*
 * Contract for interstitial integrations: find the ad object, build a fallback one, and create the
 * underlying ad.
 */
package p.haeg.adnetwork

abstract class InterstitialAdNetworkBase {
    abstract val adNetworkParams: AdNetworkParams

    abstract fun resolveAdObject(): Any?

    abstract fun createFallbackAdObject(): Any?

    abstract fun createUnderlyingAd(): Any
}

class FacebookUnderlyingAd(val adNetworkParams: AdNetworkParams)
