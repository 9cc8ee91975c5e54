package com.unity3d.services.core.di

import kotlin.jvm.internal.Lambda

internal class ServiceProviderInitialize1_90(private val registry: com.unity3d.services.core.di.ServicesRegistry) : Lambda<com.unity3d.ads.core.domain.Refresh>(0), kotlin.jvm.functions.Function0<com.unity3d.ads.core.domain.Refresh> {
  public final override operator fun invoke(): com.unity3d.ads.core.domain.Refresh {
    // This uses "default_dispatcher", not the "io_dispatcher" used by other factories. The request
    // policy comes from the "ad_req" registration, so renaming either key changes what is wired
    // in.
    return com.unity3d.ads.core.domain.AndroidRefresh(
      registry.resolveService(ServiceKey("default_dispatcher", kotlinx.coroutines.CoroutineDispatcher::class)) as kotlinx.coroutines.CoroutineDispatcher,
registry.resolveService(ServiceKey("", com.unity3d.ads.core.domain.GetAdDataRefreshRequest::class)) as com.unity3d.ads.core.domain.GetAdDataRefreshRequest,
registry.resolveService(ServiceKey("ad_req", com.unity3d.ads.core.domain.GetRequestPolicy::class)) as com.unity3d.ads.core.domain.GetRequestPolicy,
registry.resolveService(ServiceKey("", com.unity3d.ads.gatewayclient.GatewayClient::class)) as com.unity3d.ads.gatewayclient.GatewayClient
    )
  }
}
