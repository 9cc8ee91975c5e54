/*
 * Wires four factories into a ServicesRegistry under keys with an empty name. Each registered
 * function is a bound invoke of one factory object, so every resolve builds a fresh instance. The
 * dependencies are resolved only when invoked, so they must be registered before the first resolve
 * of these keys, not before initialize.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.ExecuteAdViewerRequest
import com.unity3d.ads.core.domain.Refresh
import kotlinx.coroutines.CoroutineScope

/**
 * Registers the factories in a registry that already holds the services they resolve.
 */
object ServiceProvider {
    /**
     * Shared by every scope the CoroutineScope factory builds.
     */
    private val unityAdsModule = UnityAdsModule()

    fun initialize(registry: ServicesRegistry) {
        // Registering a key that is already present replaces the earlier entry, since the registry
        // stores one supplier per key.
        registry.registerFactory(ServiceKey("", SessionRepository::class), SessionRepositoryFactory(registry)::invoke)
        registry.registerFactory(ServiceKey("", ExecuteAdViewerRequest::class), ExecuteAdViewerRequestFactory(registry)::invoke)
        registry.registerFactory(ServiceKey("", CoroutineScope::class), CoroutineScopeFactory(unityAdsModule, registry)::invoke)
        registry.registerFactory(ServiceKey("", Refresh::class), RefreshFactory(registry)::invoke)
    }
}
