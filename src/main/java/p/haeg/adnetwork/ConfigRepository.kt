/*
 * Process-wide holder for the latest config document, which get turns into typed configs per ad
 * SDK and format. update swaps the whole document in one volatile write. section returns an empty
 * object for a missing name, so callers never receive null.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import org.json.JSONObject

/**
 * Holds the config document that the engine's config sync downloaded.
 */
class ConfigRepository private constructor() {

    @Volatile
    private var config = JSONObject()

    fun update(config: JSONObject) {
        this.config = config
    }

    /**
     * Pairs compare by both values; only Facebook interstitial and GAM banner have configs, and
     * every other pair gives null.
     */
    fun get(adSdk: AdSdk, adFormat: AdFormat): Any? = when (adSdk to adFormat) {
        AdSdk.FACEBOOK to AdFormat.INTERSTITIAL ->
            FacebookInterstitialConfig(AdNetworkSettings(section("facebookInterstitial").text("md")))
        AdSdk.GAM to AdFormat.BANNER -> section("gamBanner").let {
            // A missing details object becomes an empty one, so getActualMd falls back to md.
            GamBannerAdNetworkConfig(it.text("md"), MdDetails(it.optJSONObject("details") ?: JSONObject()))
        }
        else -> null
    }

    internal fun section(name: String): JSONObject = config.optJSONObject(name) ?: JSONObject()

    companion object {
        private val INSTANCE = ConfigRepository()

        fun instance() = INSTANCE
    }
}

/**
 * optString gives an empty string for a missing key, so missing and empty values both become null.
 */
internal fun JSONObject.text(name: String): String? = optString(name).ifEmpty { null }
