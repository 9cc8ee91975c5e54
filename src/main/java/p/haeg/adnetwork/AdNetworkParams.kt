/*
 * Plain holders for the values an ad network integration is built with: per-view parameters,
 * mediator data, and init-time parameters with the SDKs, their dependencies and a listener.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.CoroutineScope

/**
 * metaDataExtractor has a star type; BaseAdNetwork.initialize casts it unchecked to
 * AdMetaDataExtractor<Any>.
 */
class AdNetworkParams(
    val adView: Any?,
    val mediatorExtraData: MediatorExtraData,
    val settings: AdNetworkSettings?,
    val scope: CoroutineScope,
    val metaDataExtractor: AdMetaDataExtractor<*>,
    val isDebug: Boolean
)

class MediatorExtraData(val mediatorSdk: AdSdk, val mediatorId: String?)

interface AdMetaDataExtractor<T>

open class AdNetworkListener

class AdNetworkInitParams(
    val adNetworkSettings: AdNetworkSettings?,
    val scope: CoroutineScope,
    val sdk: AdSdk,
    val sdkDependencies: List<String>,
    val adNetwork: AdFormat,
    val adProviderSdk: AdSdk,
    val mediatorName: String?,
    val adNetworkListener: AdNetworkListener,
    val extras: Any?
)

class AdNetworkAdapter(val initParams: AdNetworkInitParams)
