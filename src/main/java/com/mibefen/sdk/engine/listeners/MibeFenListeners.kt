/*
 * Callback interfaces. initialize reports success, or a failure reason with its description,
 * through the first one. onAdLoaded reports each verdict through the second.
 */
package com.mibefen.sdk.engine.listeners

import com.mibefen.sdk.engine.features.uan.UANFailureReason

interface MibeFenInitializationListener {
    fun onInitializationSuccess()
    fun onInitializationFailure(reason: UANFailureReason, description: String)
}

interface AdQualityListener {
    fun onAdAnalyzed(info: AdAnalyzedInfo)
    fun onAdBlocked(info: AdIncidentInfo)
}
