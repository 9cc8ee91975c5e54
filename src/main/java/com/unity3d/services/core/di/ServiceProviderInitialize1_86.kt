package com.unity3d.services.core.di

import kotlin.jvm.internal.Lambda

internal class ServiceProviderInitialize1_86(private val registry: com.unity3d.services.core.di.ServicesRegistry) : Lambda<com.unity3d.ads.core.domain.ExecuteAdViewerRequest>(0), kotlin.jvm.functions.Function0<com.unity3d.ads.core.domain.ExecuteAdViewerRequest> {
  public final override operator fun invoke(): com.unity3d.ads.core.domain.ExecuteAdViewerRequest {
    // The "io_dispatcher" key picks this dispatcher out of several CoroutineDispatcher
    // registrations, so changing the name silently swaps the dispatcher this request runs on.
    return com.unity3d.ads.core.domain.AndroidExecuteAdViewerRequest(
      registry.resolveService(ServiceKey("io_dispatcher", kotlinx.coroutines.CoroutineDispatcher::class)) as kotlinx.coroutines.CoroutineDispatcher,
registry.resolveService(ServiceKey("", com.unity3d.ads.core.domain.HttpClientProvider::class)) as com.unity3d.ads.core.domain.HttpClientProvider,
registry.resolveService(ServiceKey("", com.unity3d.ads.core.domain.GetCachedAsset::class)) as com.unity3d.ads.core.domain.GetCachedAsset
    )
  }
}
