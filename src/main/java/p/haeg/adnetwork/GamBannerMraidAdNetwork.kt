/*
 * Tracks a Google Ad Manager banner served through a mediator and hands the banner's WebView to
 * the injector, either at once or when an arity signal fires. onMediatorData builds adViewWrapper,
 * and onAdLoaded asks ObjectFactory for the banner's WebView, then carries on in the params scope.
 * For a ready wrapper on an AdManagerAdView, it wraps the view's app event listener and schedules
 * a delayed fallback job. Whichever comes first, a matching app event or the delay, runs
 * startArityFlow once, guarded by arityStarted. release puts the publisher's listener back and
 * resets that state.
 */
package p.haeg.adnetwork

import android.webkit.WebView
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.android.gms.ads.admanager.AppEventListener
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GamBannerMraidAdNetwork(adNetworkParams: AdNetworkParams) :
    BaseAdNetwork(adNetworkParams, createAdapter(adNetworkParams), false) {

    companion object {
        private fun createAdapter(adNetworkParams: AdNetworkParams): AdNetworkAdapter {
            return AdNetworkAdapter(
                AdNetworkInitParams(
                    adNetworkSettings = adNetworkParams.settings,
                    scope = adNetworkParams.scope,
                    sdk = AdSdk.GAM,
                    sdkDependencies = emptyList(),
                    adNetwork = AdFormat.BANNER,
                    adProviderSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                    mediatorName = adNetworkParams.mediatorExtraData.mediatorId,
                    adNetworkListener = AdNetworkListener(),
                    null
                )
            )
        }
    }

    private var cachedConfig: GamBannerAdNetworkConfig? = null
    @Volatile private var bannerListener: AppEventListener? = null
    @Volatile private var wrappedListener: AppEventListener? = null

    /**
     * Because of the as? cast, cachedConfig stays null while the repository has no
     * GamBannerAdNetworkConfig, so each read of this property queries the repository again until
     * one appears.
     */
    private val adNetworkConfig: GamBannerAdNetworkConfig?
        get() {
            if (cachedConfig == null) {
                loadAdNetworkConfig()
            }
            return cachedConfig
        }

    private val arityTracker by lazy {
        ArityTracker()
    }

    init {
        // Reading arityTracker here creates the lazy instance during construction, so the base
        // class holds the same tracker that startArityFlow later flags as started.
        initialize(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null, arityTracker)
    }

    @Volatile private var adManagerViewRef: WeakReference<AdManagerAdView>? = null

    override fun onAdLoaded(adView: Any?) {
        super.onAdLoaded(adView)
        // md is null when no config has loaded yet.
        val md = adNetworkConfig?.details?.getActualMd(adViewWrapper.md, AdFormat.BANNER)
        val onWebView: (WebView?) -> Unit = { webView ->
            adNetworkParams.scope.launch {
                // Skips the work if the scope is no longer active by the time this coroutine runs.
                if (!isActive) return@launch
                handleAdView(webView, adView)
            }
        }
        // With no ad view the callback runs directly with null, and handleAdView then injects a
        // null WebView because null is not an AdManagerAdView.
        if (adView == null) {
            onWebView(null)
        } else {
            ObjectFactory.create(AdObjectType.GAM_BANNER_WEBVIEW, WebView::class.java, adView, md, CallbackWrapper(onWebView))
        }
    }

    private fun sendToMediator() {
        (adViewWrapper.source as? ReadyAdViewSource)?.notifyReady()
    }

    override fun onStart() {
        super.onStart()
        loadAdNetworkConfig()
    }

    private fun loadAdNetworkConfig() {
        cachedConfig = ConfigRepository.instance().get(AdSdk.GAM, AdFormat.BANNER) as? GamBannerAdNetworkConfig
    }

    override fun onMediatorData(adObject: Any?, mediatorExtraData: MediatorExtraData?) {
        try {
            // If building the wrapper throws, the error is logged and the previous adViewWrapper
            // stays in use.
            adViewWrapper = AdViewWrapper(
                adObject = adObject,
                mediatorExtraData = mediatorExtraData,
                adNetworkConfig = adNetworkConfig,
                metaDataExtractor = adNetworkParams.metaDataExtractor as AdMetaDataExtractor<Any>,
                isDebug = adNetworkParams.isDebug
            )
        } catch (e: Exception) {
            Logger.logError(e)
        }
    }

    private fun handleAdView(webView: WebView?, adView: Any?) {
        // Only a ready wrapper on a real AdManagerAdView waits for the arity signal; every other
        // case injects at once.
        if (adViewWrapper.isReady && adView is AdManagerAdView) {
            listenToArity(webView, adView)
        } else {
            injector.inject(webView)
        }
    }

    @Volatile private var arityJob: Job? = null
    private var arityStarted = AtomicBoolean(false)

    private fun listenToArity(webView: WebView?, adView: AdManagerAdView) {
        val arityConfig = ArityConfigProvider.get()
        // The listener is wrapped even when arity is disabled, so app events are still forwarded,
        // and a matching event can still start the flow with no fallback timer.
        adNetworkParams.scope.launch {
            wrapAppEventListener(webView, adView, arityConfig)
        }

        if (!arityConfig.enabled) {
            return
        }

        // Fallback: start the flow after the configured delay if the app event never arrives
        arityJob?.cancel()
        // Cancelling any earlier job first leaves one pending timer per view. For example, with
        // delayMs 3000 the flow starts 3 s after load unless the matching event arrives sooner.
        arityJob = adNetworkParams.scope.launch {
            delay(arityConfig.delayMs)
            startArityFlow(webView, fallback = true)
        }
    }

    private suspend fun wrapAppEventListener(webView: WebView?, adView: AdManagerAdView, arityConfig: ArityConfig) {
        // The view's listener is read and replaced on the main thread.
        withContext(Dispatchers.Main) {
            try {
                val primaryId = arityConfig.primaryId
                val secondaryId = arityConfig.secondaryId

                // A weak reference lets release restore the listener without keeping the view
                // alive.
                adManagerViewRef = WeakReference(adView)
                // Keeps the publisher's own listener so the wrapper can forward to it and
                // release() can put it back; on a reload the view still holds the earlier wrapper.
                if (adView.appEventListener !== wrappedListener) bannerListener = adView.appEventListener
                // Both values of the event must equal the configured primaryId and secondaryId to
                // trigger the flow.
                wrappedListener = AppEventListener { arityPrimaryId, aritySecondaryId ->

                    if (primaryId == arityPrimaryId && secondaryId == aritySecondaryId) {
                        adNetworkParams.scope.launch {
                            startArityFlow(webView, false)
                        }
                    }

                    // Forward every event to the listener the publisher had set
                    bannerListener?.onAppEvent(arityPrimaryId, aritySecondaryId)
                }
                adView.appEventListener = wrappedListener
            } catch (e: Exception) {
                Logger.logError(e)
            }

        }
    }

    private suspend fun startArityFlow(webView: WebView?, fallback: Boolean) {
        // getAndSet lets only the first of the event path and the fallback path proceed; release
        // resets the flag.
        if (arityStarted.getAndSet(true)) return

        // An event-triggered start cancels the pending fallback timer, while the fallback runs
        // inside that job itself.
        if (!fallback) {
            arityJob?.cancel()
        }

        // The mediator is notified and the tracker marked before the WebView is injected.
        withContext(Dispatchers.Default) {
            sendToMediator()
            arityTracker.setStarted(true)
            injector.inject(webView)
        }
    }

    override fun release() {
        // If the view still exists, the publisher's listener is restored before the references are
        // dropped.
        adManagerViewRef?.get()?.apply {
            appEventListener = bannerListener
        }
        adManagerViewRef?.clear()
        adManagerViewRef = null
        wrappedListener = null
        bannerListener = null

        arityJob?.cancel()
        arityJob = null
        // Resetting the flag lets a later load start the flow again.
        arityStarted.set(false)

        super.release()
    }

}
