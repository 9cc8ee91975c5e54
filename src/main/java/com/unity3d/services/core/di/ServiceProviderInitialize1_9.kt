package com.unity3d.services.core.di

import kotlin.jvm.internal.Lambda

internal class ServiceProviderInitialize1_9(private val module: com.unity3d.services.core.di.UnityAdsModule, private val registry: com.unity3d.services.core.di.ServicesRegistry) : Lambda<kotlinx.coroutines.CoroutineScope>(0), kotlin.jvm.functions.Function0<kotlinx.coroutines.CoroutineScope> {
  public final override operator fun invoke(): kotlinx.coroutines.CoroutineScope {
    // The module builds the scope, not this factory. The handler and job are looked up by the
    // names "sdk" and "public_job", which must match their registrations.
    return module.showCoroutineScope(
      registry.resolveService(ServiceKey("", com.unity3d.services.core.domain.ISDKDispatchers::class)) as com.unity3d.services.core.domain.ISDKDispatchers,
registry.resolveService(ServiceKey("sdk", kotlinx.coroutines.CoroutineExceptionHandler::class)) as kotlinx.coroutines.CoroutineExceptionHandler,
registry.resolveService(ServiceKey("public_job", kotlinx.coroutines.Job::class)) as kotlinx.coroutines.Job
    )
  }
}
