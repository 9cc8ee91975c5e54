/*
 * initialize registers the context, schedules foreground tracking on the main looper and syncs a
 * BlocklistConfig, which only a successful sync publishes. isInitialized is true exactly when a
 * published config has a blocklist. onAdLoaded judges each ad against that blocklist, stores the
 * verdict per ad object in a weak map and reports it to the listener. isAdBlocked reads that map,
 * so an ad that was never judged reads as false.
 */
package com.mibefen.sdk.engine

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.diagnostic.AHAdAnalyzedResult
import com.mibefen.sdk.engine.features.uan.UANFailureReason
import com.mibefen.sdk.engine.lifecycle.ForegroundActivityManager
import com.mibefen.sdk.engine.listeners.AdAnalyzedInfo
import com.mibefen.sdk.engine.listeners.AdIncidentInfo
import com.mibefen.sdk.engine.listeners.AdQualityListener
import com.mibefen.sdk.engine.listeners.MibeFenInitializationListener
import kotlinx.coroutines.Dispatchers
import p.haeg.adnetwork.BlocklistConfig
import p.haeg.adnetwork.Logger
import p.haeg.adnetwork.SyncCallback
import p.haeg.adnetwork.SyncResult
import p.haeg.adnetwork.synchronizeConfigCoroutines
import sdk.core.adnetwork.ActivityProvider
import java.util.WeakHashMap

/**
 * The engine's entry. The config endpoint (an http or file URL) is read from the system property
 * [CONFIG_URL_PROPERTY] at each initialize; there is no built-in host.
 */
object MibeFen {
    const val CONFIG_URL_PROPERTY = "mibefen.config.url"

    @Volatile
    private var blocklistConfig: BlocklistConfig? = null
    /**
     * Weak keys let judged ad objects be garbage-collected. WeakHashMap is unsynchronized, so
     * every access below locks on the map.
     */
    private val verdicts = WeakHashMap<Any, Boolean>()

    @JvmStatic
    fun initialize(context: Context, apiKey: String, debug: Boolean, listener: MibeFenInitializationListener) {
        try {
            ActivityProvider.register(context)
            // Posted, so an engine started from an activity's onCreate starts tracking after that
            // activity's onStart.
            Handler(Looper.getMainLooper()).post { if (!ForegroundActivityManager.isStarted()) ForegroundActivityManager.start() }
            // The property is read at every call, so a value set before initialize takes effect
            // for that call.
            val config = BlocklistConfig(System.getProperty(CONFIG_URL_PROPERTY))
            synchronizeConfigCoroutines(Dispatchers.IO, Dispatchers.Default, SyncCallback { result ->
                if (result == SyncResult.SUCCESS) {
                    blocklistConfig = config
                    listener.onInitializationSuccess()
                } else if (result == SyncResult.FAILURE_AND_STOP && config.blocklist == null) {
                    fail(listener, UANFailureReason.MISSING_CONFIG)
                }
            }, config)
        } catch (e: Exception) {
            Logger.logException(e)
            // Any Exception thrown during setup becomes an INTERNAL_ERROR failure instead of
            // reaching the caller.
            fail(listener, UANFailureReason.INTERNAL_ERROR)
        }
    }

    private fun fail(listener: MibeFenInitializationListener, reason: UANFailureReason) {
        // The description is the reason's own text, so the listener receives both forms.
        listener.onInitializationFailure(reason, reason.getDescription())
    }

    /**
     * A published config that lacks a blocklist still reads as not initialized.
     */
    @JvmStatic
    fun isInitialized(): Boolean = blocklistConfig?.blocklist != null

    /** Judges a loaded ad against the blocklist; the verdict reaches [listener]. */
    @JvmStatic
    fun onAdLoaded(adSdk: AdSdk, adFormat: AdFormat, ad: Any, unitId: String?, creativeId: String?, listener: AdQualityListener) {
        // Without a blocklist the error is logged and the listener is never called.
        val blocklist = blocklistConfig?.blocklist
            ?: return Logger.logError(IllegalStateException(UANFailureReason.INTEGRATION_ERROR.getDescription()))
        val blocked = blocklist.blocks(unitId, creativeId)
        // Recorded before the listener runs, so isAdBlocked inside the callback already sees this
        // verdict. A later judgement of the same object overwrites it.
        synchronized(verdicts) { verdicts[ad] = blocked }
        if (blocked) {
            // Block reasons and shouldLoadNewAd come from the blocklist; report reasons are null.
            listener.onAdBlocked(AdIncidentInfo(adSdk, unitId, creativeId, blocklist.reasons, null, blocklist.shouldLoadNewAd))
        } else {
            listener.onAdAnalyzed(AdAnalyzedInfo(adSdk, unitId, creativeId, AHAdAnalyzedResult.SAFE))
        }
    }

    /** True when the last verdict on this ad object was blocked. */
    @JvmStatic
    fun isAdBlocked(ad: Any): Boolean = synchronized(verdicts) { verdicts[ad] } == true
}
