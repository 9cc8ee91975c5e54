package com.mibefen.sdk.engine.features.uan

import androidx.annotation.Keep

@Keep
enum class UANFailureReason {
    /**
     * failed on version mismatch
     */
    VERSION_MISMATCH,

    /**
     * failed on unsupported adapter
     */
    UNSUPPORTED_ADAPTER,

    /**
     * failed during config retrieval
     */
    MISSING_CONFIG,

    /**
     * publisher configuration
     */
    PUBLISHER_ADNETWORK_IGNORE,

    /**
     * case when something went internally wrong
     */
    INTERNAL_ERROR,

    /**
     * case when something went wrong with integration under runtime
     */
    INTEGRATION_ERROR,

    /**
     * ad network is not implemented in MibeFen
     */
    UNSUPPORTED_ADNETWORK,

    /**
     * Format is not supported
     */
    UNSUPPORTED_ADFORMAT;

    /**
     * Arguments are positional and any count is accepted: missing ones become bracketed
     * placeholders and extras are ignored. VERSION_MISMATCH reads three (ad network, its version,
     * supported versions); the other argument-taking cases read only the first.
     */
    fun getDescription(vararg arguments: String) = when (this) {
        VERSION_MISMATCH -> "Version mismatch, ${arguments.getOrNull(0) ?: "[Unknown ad network]"} " +
                "has version ${arguments.getOrNull(1) ?: "[Unknown version]"}, MibeFen supports versions ${arguments.getOrNull(2) ?: "[Unknown support scope]"}"
        UNSUPPORTED_ADAPTER -> "Unsupported adapter: ${arguments.firstOrNull() ?: "[Unknown adapter]"}"
        MISSING_CONFIG -> "Failed to load the config"
        PUBLISHER_ADNETWORK_IGNORE -> "${arguments.firstOrNull() ?: "[Unknown ad network]"} is not added to " +
                "monitored ad networks"
        INTERNAL_ERROR -> "Internal error"
        INTEGRATION_ERROR -> "MibeFen SDK is not initialized"
        UNSUPPORTED_ADNETWORK -> "${arguments.firstOrNull() ?: "[Unknown ad network]"} is not implemented yet"
        UNSUPPORTED_ADFORMAT -> "Ad format ${arguments.firstOrNull() ?: "[Unknown ad format]"} is not supported"
    }

    /**
     * The lowercase name is what findByName matches against, so the two must stay in step.
     */
    override fun toString(): String {
        return super.toString().lowercase()
    }

    companion object {
        /**
         * Matching ignores case on both sides, e.g. "Missing_Config" finds MISSING_CONFIG; returns
         * null when nothing matches.
         */
        fun findByName(str: String): UANFailureReason? {
            return values().find { it.toString().lowercase() == str.lowercase() }
        }
    }
}
