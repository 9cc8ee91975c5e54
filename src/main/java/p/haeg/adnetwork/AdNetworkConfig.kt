package p.haeg.adnetwork

import com.mibefen.sdk.engine.adformat.AdFormat
import org.json.JSONObject

/**
 * md: a dot-separated path of field names (or child indexes in a view group) that ObjectFactory
 * follows to reach the ad object.
 */
class AdNetworkSettings(val md: String?)

class FacebookInterstitialConfig(val adNetworkSettings: AdNetworkSettings)

class GamBannerAdNetworkConfig(val md: String?, val details: MdDetails?)

/**
 * Holds an md per ad format, keyed by the format's name.
 */
class MdDetails(private val mdByFormat: JSONObject) {
    fun getActualMd(md: String?, adFormat: AdFormat): String? = mdByFormat.text(adFormat.name) ?: md
}

class ArityConfig(val enabled: Boolean, val delayMs: Long, val primaryId: String?, val secondaryId: String?)

object ArityConfigProvider {
    fun get(): ArityConfig = ConfigRepository.instance().section("arity").let {
        ArityConfig(it.optBoolean("enabled"), it.optLong("delayMs", 3000L), it.text("primaryId"), it.text("secondaryId"))
    }
}
