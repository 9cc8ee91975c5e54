/*
 * Base for ad network integrations. initialize must run first: it wraps the ad view, mediator data
 * and config into an AdViewWrapper and stores an optional tracker. release later marks that
 * tracker as not started. Subclasses must implement onMediatorData and may override the load,
 * start and release hooks.
 */
package p.haeg.adnetwork

abstract class BaseAdNetwork(
    val adNetworkParams: AdNetworkParams,
    val adNetworkAdapter: AdNetworkAdapter,
    val isFullscreen: Boolean
) {

    /**
     * Reading this before initialize throws UninitializedPropertyAccessException.
     */
    lateinit var adViewWrapper: AdViewWrapper
    val injector = ScriptInjector()
    /**
     * Stays null when initialize gets no tracker, and then release changes nothing.
     */
    private var tracker: ArityTracker? = null

    @Suppress("UNCHECKED_CAST")
    fun initialize(adView: Any?, mediatorExtraData: MediatorExtraData?, adNetworkConfig: GamBannerAdNetworkConfig?, tracker: ArityTracker?) {
        this.tracker = tracker
        // The view, mediator data and config come from the arguments, but the extractor and debug
        // flag come from adNetworkParams.
        adViewWrapper = AdViewWrapper(
            adView, mediatorExtraData, adNetworkConfig,
            adNetworkParams.metaDataExtractor as AdMetaDataExtractor<Any>, adNetworkParams.isDebug
        )
    }

    open fun onAdLoaded(adView: Any?) {}

    open fun onStart() {}

    abstract fun onMediatorData(adObject: Any?, mediatorExtraData: MediatorExtraData?)

    open fun release() {
        tracker?.setStarted(false)
    }
}

/**
 * Ready when the mediator's ad object waits to be told the ad is ready.
 */
class AdViewWrapper(
    adObject: Any?,
    val mediatorExtraData: MediatorExtraData?,
    adNetworkConfig: GamBannerAdNetworkConfig?,
    val metaDataExtractor: AdMetaDataExtractor<Any>,
    val isDebug: Boolean
) {
    val source: Any? = adObject
    /**
     * Null when no config was passed.
     */
    val md: String? = adNetworkConfig?.md
    /**
     * Computed on each read: true only while the ad object implements ReadyAdViewSource.
     */
    val isReady: Boolean get() = source is ReadyAdViewSource
}

fun interface ReadyAdViewSource {
    fun notifyReady()
}

class ArityTracker {
    /**
     * Volatile, so a value set by release on one thread is seen by reads on others.
     */
    @Volatile private var started = false

    fun setStarted(started: Boolean) {
        this.started = started
    }
}
