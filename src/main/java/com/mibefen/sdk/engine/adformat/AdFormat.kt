/*
 * Ad formats the engine judges. toAdFormat maps Reward to REWARDED.
 */
package com.mibefen.sdk.engine.adformat

enum class AdFormat {
    BANNER,
    INTERSTITIAL,
    REWARDED,
    NATIVE
}
