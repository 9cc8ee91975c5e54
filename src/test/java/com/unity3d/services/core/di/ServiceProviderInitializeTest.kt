/*
 * Tests that ServiceProvider.initialize fills a ServicesRegistry with factories that build
 * services from dependencies looked up by name and type. Each test registers fakes under named
 * keys and checks that the resolved object's fields hold exactly those instances. The io
 * dispatcher, the exception handler and the public job are registered when the test instance is
 * created, so every test has them.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.datasource.AndroidUnityInfoDataSource
import com.unity3d.ads.core.data.datasource.ByteStringDataSource
import com.unity3d.ads.core.data.repository.AndroidSessionRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.*
import com.unity3d.ads.gatewayclient.GatewayClient
import com.unity3d.services.core.domain.ISDKDispatchers
import gatewayprotocol.v1.NativeConfigurationOuterClass.NativeConfiguration
import kotlinx.coroutines.*
import org.junit.Assert.*
import org.junit.Test
import kotlin.coroutines.ContinuationInterceptor
import kotlin.reflect.KClass

class ServiceProviderInitializeTest {
    private val registry = ServicesRegistry().also(ServiceProvider::initialize)
    private val failures = mutableListOf<Throwable>()
    /**
     * The key is the given name plus the reified type, so the type argument decides the key. For
     * example, put<CoroutineDispatcher>(Dispatchers.IO) registers the dispatcher as
     * CoroutineDispatcher, not as its concrete class.
     */
    private inline fun <reified T : Any> put(v: T, name: String = "") = v.also { registry.register(ServiceKey(name, T::class), it) }
    /**
     * Resolves with an empty name, as the top-level services are registered.
     */
    private fun resolve(type: KClass<*>, from: ServicesRegistry = registry) = from.resolveService(ServiceKey("", type))
    private val io = put<CoroutineDispatcher>(Dispatchers.IO, "io_dispatcher")
    private val handler = put(CoroutineExceptionHandler { _, e -> failures += e }, "sdk")
    private val job = put<Job>(Job(), "public_job")
    private fun showScope(): CoroutineScope {
        // The main dispatcher is Unconfined, so a launched coroutine runs at once on the calling
        // thread. That is why failures is already filled when the next line checks it.
        put<ISDKDispatchers>(object : ISDKDispatchers { override val main = Dispatchers.Unconfined })
        return resolve(CoroutineScope::class) as CoroutineScope
    }

    @Test fun sessionRepository() {
        // Four data sources, each under a file name. Each repository field must receive the one
        // registered under its own name.
        val ds = listOf("gateway_cache.pb", "privacy.pb", "privacy_fsm.pb", "native_configuration.pb").map { put(ByteStringDataSource(), it) }
        val info = put(AndroidUnityInfoDataSource())
        val conf = put(NativeConfiguration())
        val diag = put(SendDiagnosticEvent())
        val r = resolve(SessionRepository::class) as AndroidSessionRepository
        assertEquals(ds, listOf(r.gatewayCacheDataSource, r.privacyDataSource, r.privacyFsmDataSource, r.nativeConfigurationDataSource))
        assertEquals(listOf(info, conf, io, diag), listOf(r.unityInfoDataSource, r.defaultNativeConfiguration, r.dispatcher, r.sendDiagnosticEvent))
        // Each resolve builds a new repository.
        assertNotSame(r, resolve(SessionRepository::class))
    }

    @Test fun executeAdViewerRequest() {
        val http = put(HttpClientProvider())
        val cached = put(GetCachedAsset())
        val r = resolve(ExecuteAdViewerRequest::class) as AndroidExecuteAdViewerRequest
        assertEquals(listOf(io, http, cached), listOf(r.ioDispatcher, r.httpClientProvider, r.getCachedAsset))
    }

    @Test fun refresh() {
        val default = put<CoroutineDispatcher>(Dispatchers.Default, "default_dispatcher")
        val req = put(GetAdDataRefreshRequest())
        val policy = put(GetRequestPolicy(), "ad_req")
        val gateway = put(GatewayClient())
        val r = resolve(Refresh::class) as AndroidRefresh
        assertEquals(listOf(default, req, policy, gateway), listOf(r.defaultDispatcher, r.getAdDataRefreshRequest, r.getRequestPolicy, r.gatewayClient))
    }

    @Test fun showCoroutineScope() {
        val c = showScope().coroutineContext
        assertSame(Dispatchers.Unconfined, c[ContinuationInterceptor])
        assertSame(handler, c[CoroutineExceptionHandler])
        // The scope's job is a child of the public job, so cancelling that job makes the scope
        // inactive.
        assertTrue(c.job in job.children)
    }

    @Test fun failures() {
        // A fresh registry has no io_dispatcher. Resolving fails with IllegalStateException, and
        // its message names the missing key.
        val e = assertThrows(IllegalStateException::class.java) { resolve(ExecuteAdViewerRequest::class, ServicesRegistry().also(ServiceProvider::initialize)) }
        assertTrue(e.message!!.contains("io_dispatcher"))
        val scope = showScope()
        val boom = RuntimeException()
        // The thrown exception reaches the registered handler, and the scope stays active
        // afterwards.
        scope.launch { throw boom }
        assertEquals(listOf(boom), failures)
        assertTrue(scope.isActive)
        job.cancel()
        assertFalse(scope.isActive)
    }
}
