/*
 * Verdict carried by AdAnalyzedInfo. onAdLoaded sends SAFE for every ad it does not block.
 */
package com.mibefen.sdk.engine.diagnostic

enum class AHAdAnalyzedResult {
    SAFE
}
