package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.ExecuteAdViewerRequest
import com.unity3d.ads.core.domain.Refresh
import kotlinx.coroutines.CoroutineScope

/**
 * Registers the factories in a registry that already holds the services they resolve.
 */
object ServiceProvider {
    private val unityAdsModule = UnityAdsModule()

    fun initialize(registry: ServicesRegistry) {
        registry.registerFactory(ServiceKey("", SessionRepository::class), ServiceProviderInitialize1_83(registry)::invoke)
        registry.registerFactory(ServiceKey("", ExecuteAdViewerRequest::class), ServiceProviderInitialize1_86(registry)::invoke)
        registry.registerFactory(ServiceKey("", CoroutineScope::class), ServiceProviderInitialize1_9(unityAdsModule, registry)::invoke)
        registry.registerFactory(ServiceKey("", Refresh::class), ServiceProviderInitialize1_90(registry)::invoke)
    }
}
