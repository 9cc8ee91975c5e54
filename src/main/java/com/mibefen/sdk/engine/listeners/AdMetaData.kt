/*
 * Data passed to AdQualityListener. Both classes share network, unit id and creative id. The
 * analyzed one adds the verdict, and the incident one adds block and report reasons and the
 * load-new-ad flag.
 */
package com.mibefen.sdk.engine.listeners

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.diagnostic.AHAdAnalyzedResult

interface AdMetaData {
    val adNetwork: AdSdk?
    val unitId: String?
    val creativeId: String?
}

class AdAnalyzedInfo(
    override val adNetwork: AdSdk?,
    override val unitId: String?,
    override val creativeId: String?,
    val analyzedResult: AHAdAnalyzedResult?
) : AdMetaData

class AdIncidentInfo(
    override val adNetwork: AdSdk?,
    override val unitId: String?,
    override val creativeId: String?,
    val blockReasons: Array<String>?,
    val reportReasons: Array<String>?,
    val shouldLoadNewAd: Boolean
) : AdMetaData
