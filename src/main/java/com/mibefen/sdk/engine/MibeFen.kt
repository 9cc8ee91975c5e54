package com.mibefen.sdk.engine

import android.content.Context
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.listeners.AdQualityListener
import com.mibefen.sdk.engine.listeners.MibeFenInitializationListener

/**
 * The engine's entry. The config endpoint (an http or file URL) is read from the system property
 * [CONFIG_URL_PROPERTY] at each initialize; there is no built-in host.
 */
object MibeFen {
    const val CONFIG_URL_PROPERTY = "mibefen.config.url"

    @JvmStatic
    fun initialize(context: Context, apiKey: String, debug: Boolean, listener: MibeFenInitializationListener) {
        TODO("engine issue")
    }

    @JvmStatic
    fun isInitialized(): Boolean = TODO("engine issue")

    /** Judges a loaded ad against the blocklist; the verdict reaches [listener]. */
    @JvmStatic
    fun onAdLoaded(adSdk: AdSdk, adFormat: AdFormat, ad: Any, unitId: String?, creativeId: String?, listener: AdQualityListener) {
        TODO("engine issue")
    }

    /** True when the last verdict on this ad object was blocked. */
    @JvmStatic
    fun isAdBlocked(ad: Any): Boolean = TODO("engine issue")
}
