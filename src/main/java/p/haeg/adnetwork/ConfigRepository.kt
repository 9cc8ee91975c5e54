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

    fun get(adSdk: AdSdk, adFormat: AdFormat): Any? = TODO("ad network issue")

    companion object {
        private val INSTANCE = ConfigRepository()

        fun instance() = INSTANCE
    }
}
