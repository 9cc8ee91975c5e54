/*
 * Supplies the ad object for a Facebook interstitial served through a mediator. For MAX, AdMost or
 * Gravite it builds an InterstitialAd from the ad view and the configured md. For any other
 * mediator it returns the ad view as given, and it never makes a fallback object.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.facebook.ads.InterstitialAd

class FacebookInterstitialAdNetwork(override val adNetworkParams: AdNetworkParams) : InterstitialAdNetworkBase() {

    override fun resolveAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.MAX, AdSdk.ADMOST, AdSdk.GRAVITE -> createFacebookInterstitial()
            else -> adNetworkParams.adView
        }
    }

    override fun createFallbackAdObject(): Nothing? = null

    override fun createUnderlyingAd(): FacebookUnderlyingAd {
        return FacebookUnderlyingAd(adNetworkParams)
    }

    private fun createFacebookInterstitial(): Any? {
        // If the Facebook InterstitialAd class is not on the classpath, it returns null, so
        // resolveAdObject yields null for those three mediators.
        if (!SdkClassChecker.isAvailable("com.facebook.ads.InterstitialAd")) {
            return null
        }
        val cfg = ConfigRepository.instance()
            .get(AdSdk.FACEBOOK, AdFormat.INTERSTITIAL) as FacebookInterstitialConfig
        return ObjectFactory.create(
            AdObjectType.FACEBOOK_INTERSTITIAL_OBJECT,
            InterstitialAd::class.java,
            adNetworkParams.adView,
            cfg.adNetworkSettings.md
        )
    }

}
