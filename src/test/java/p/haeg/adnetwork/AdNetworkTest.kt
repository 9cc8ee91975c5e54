/*
 * Tests ad network wrappers that find an ad object or an ad WebView inside what a mediation SDK
 * hands them, steered by JSON fed to a shared config repository. The Facebook cases take an
 * interstitial out of a mediator object, by default or through a configured field, and get null
 * when the Facebook classes cannot load. The GAM banner cases nest a WebView in an
 * AdManagerAdView, let the network swap in its own app event listener, and check when the ready
 * callback fires and script reaches the WebView: on a matching event, on a timer, or at once.
 */
package p.haeg.adnetwork

import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import com.facebook.ads.InterstitialAd
import com.facebook.ads.internal.dynamicloading.DynamicLoaderFactory
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.android.gms.ads.admanager.AppEventListener
import com.mibefen.sdk.engine.AdSdk
import com.naver.gfpsdk.GfpSdk
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdNetworkTest {
    private val ctx = RuntimeEnvironment.getApplication()
    private val heard = mutableListOf<String>()
    private val publisher = AppEventListener { n, i -> heard += "$n:$i" }
    /**
     * The ready callback can run on the Dispatchers.Default scope given in params, and the test
     * thread reads this count in its awaits.
     */
    @Volatile private var ready = 0
    private lateinit var web: WebView
    private lateinit var view: AdManagerAdView
    private lateinit var net: GamBannerMraidAdNetwork

    /**
     * A mediator ad whose fields a and b each hold an interstitial.
     */
    private class Mediator(val a: Any, val b: Any)

    private fun params(adView: Any?, sdk: AdSdk = AdSdk.GAM) =
        AdNetworkParams(adView, MediatorExtraData(sdk, "m"), null, CoroutineScope(Dispatchers.Default), object : AdMetaDataExtractor<Any> {}, false)

    // The SDK cannot load its dex here; fallback mode skips that load and the error report it sends.
    @Before
    fun fallback() = DynamicLoaderFactory.setFallbackMode(true)

    private fun config(json: String) = ConfigRepository.instance().update(JSONObject(json))

    /**
     * Polls for up to 5 seconds and fails the test at the deadline; each round runs queued
     * main-looper work, then sleeps 5 ms so background work can progress.
     */
    private fun await(until: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!until()) {
            assertTrue(System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    /**
     * The shadow records the last script passed to evaluateJavascript, so a non-null value means
     * something was injected.
     */
    private fun injected() = shadowOf(web).lastEvaluatedJavascript != null

    /**
     * Puts arity under the "arity" config key, and with a ready source waits until the network has
     * replaced the publisher's listener.
     */
    private fun load(arity: String, readySource: Boolean = true) {
        config("""{"arity":$arity}""")
        web = WebView(ctx)
        view = AdManagerAdView(ctx).apply { addView(FrameLayout(ctx).apply { addView(web) }); appEventListener = publisher }
        net = GamBannerMraidAdNetwork(params(view))
        if (readySource) net.onMediatorData(ReadyAdViewSource { ready++ }, null)
        net.onAdLoaded(view)
        if (readySource) await { view.appEventListener !== publisher }
    }

    @Test
    fun facebookFindsInterstitialInMediatorAd() {
        config("{}")
        val a = InterstitialAd(ctx, "p1")
        val b = InterstitialAd(ctx, "p2")
        val p = params(Mediator(a, b), AdSdk.MAX)
        val fb = FacebookInterstitialAdNetwork(p)
        // With no config, field a is taken; naming "b" below switches the same network object, so
        // the config is read on each resolve.
        assertSame(a, fb.resolveAdObject())
        config("""{"facebookInterstitial":{"md":"b"}}""")
        assertSame(b, fb.resolveAdObject())
        assertSame(p, fb.createUnderlyingAd().adNetworkParams)
    }

    @Test
    fun facebookOtherMediatorAndAbsentSdk() {
        val ad = Mediator(InterstitialAd(ctx, "p1"), 0)
        // Under ADMOB, the mediator object itself comes back.
        assertSame(ad, FacebookInterstitialAdNetwork(params(ad, AdSdk.ADMOB)).resolveAdObject())
        // A child-first loader: it redefines the network and SdkClassChecker, with their nested
        // classes, from the parent's bytes, so their Facebook references resolve here and fail.
        // Every other class comes from the parent, so the cast below holds; findLoadedClass keeps
        // a name from being defined twice.
        val noFacebook = object : ClassLoader(javaClass.classLoader) {
            override fun loadClass(name: String, resolve: Boolean): Class<*> = when {
                name.startsWith("com.facebook.ads.") -> throw ClassNotFoundException(name)
                !name.matches(Regex("p\\.haeg\\.adnetwork\\.(FacebookInterstitialAdNetwork|SdkClassChecker).*")) -> super.loadClass(name, resolve)
                else -> findLoadedClass(name) ?: parent.getResourceAsStream(name.replace('.', '/') + ".class")!!
                    .readBytes().let { defineClass(name, it, 0, it.size) }
            }
        }
        val fb = noFacebook.loadClass(FacebookInterstitialAdNetwork::class.java.name)
            .getConstructor(AdNetworkParams::class.java).newInstance(params(ad, AdSdk.MAX)) as InterstitialAdNetworkBase
        assertNull(fb.resolveAdObject())
    }

    @Test
    fun gfpAdapter() {
        val gfp = GfpSdkAdapter()
        assertEquals(AdSdk.GFP, gfp.getAdSdk())
        assertEquals(GfpSdk.getSdkProperties().sdkVersion, gfp.getSdkVersion())
        assertTrue(gfp.isAvailable())
    }

    @Test
    fun gamMatchingEventNotifiesOnceAndReleaseRestoresListener() {
        // The 60 s delay keeps the timer from firing during the test, so only app events can
        // trigger.
        load("""{"enabled":true,"delayMs":60000,"primaryId":"arity","secondaryId":"go"}""")
        val first = view.appEventListener
        net.onAdLoaded(view)
        await { view.appEventListener !== first }
        // Info "other" does not match secondaryId "go", so nothing fires; heard shows the
        // publisher still gets every event.
        view.appEventListener!!.onAppEvent("arity", "other")
        assertEquals(0, ready)
        assertFalse(injected())
        view.appEventListener!!.onAppEvent("arity", "go")
        await { ready == 1 && injected() }
        // The 100 ms sleep gives a second notification time to show up if one would.
        view.appEventListener!!.onAppEvent("arity", "go")
        Thread.sleep(100)
        assertEquals(1, ready)
        assertEquals(listOf("arity:other", "arity:go", "arity:go"), heard)
        net.release()
        assertSame(publisher, view.appEventListener)
    }

    @Test
    fun gamTimerAndDisabledConfig() {
        load("""{"enabled":true,"delayMs":20}""")
        await { ready == 1 && injected() }
        // Disabled: after 200 ms ready is still 1, left by the first network, and nothing has
        // reached the new WebView; a matching event below still triggers.
        load("""{"enabled":false,"delayMs":20,"primaryId":"arity","secondaryId":"go"}""")
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, ready)
        assertFalse(injected())
        view.appEventListener!!.onAppEvent("arity", "go")
        await { ready == 2 && injected() }
    }

    @Test
    fun gamInjectsAtOnceWithoutReadySourceOrGamView() {
        // With no ready source, nothing waits: the script goes in at once and the publisher's
        // listener stays.
        load("{}", readySource = false)
        await { injected() }
        assertSame(publisher, view.appEventListener)
        web = WebView(ctx)
        val other = FrameLayout(ctx).apply { addView(web) }
        // A plain FrameLayout is no GAM view: the script is injected at once and the ready
        // callback is never called.
        GamBannerMraidAdNetwork(params(other)).apply { onMediatorData(ReadyAdViewSource { ready++ }, null) }.onAdLoaded(other)
        await { injected() }
        assertEquals(0, ready)
        // The fold wraps the WebView in six FrameLayouts, so the chain of first children from deep
        // runs through five more FrameLayouts before the WebView.
        config("""{"gamBanner":{"md":"0.0.0.0.0"}}""")
        web = WebView(ctx)
        val deep = (1..6).fold<Int, View>(web) { child, _ -> FrameLayout(ctx).apply { addView(child) } }
        GamBannerMraidAdNetwork(params(deep)).apply { onMediatorData(null, null) }.onAdLoaded(deep)
        await { injected() }
    }
}
