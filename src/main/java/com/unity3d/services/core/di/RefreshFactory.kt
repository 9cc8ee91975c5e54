/*
 * Builds a new AndroidRefresh on each call from four registry services, including the request
 * policy named "ad_req" and the gateway client.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.AndroidRefresh
import com.unity3d.ads.core.domain.GetAdDataRefreshRequest
import com.unity3d.ads.core.domain.GetRequestPolicy
import com.unity3d.ads.core.domain.Refresh
import com.unity3d.ads.gatewayclient.GatewayClient
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.CoroutineDispatcher

internal class RefreshFactory(private val registry: ServicesRegistry) : Lambda<Refresh>(0), () -> Refresh {
  override fun invoke(): Refresh {
    // This dispatcher key differs from the "io_dispatcher" key the other factories use only in its
    // name, "default_dispatcher"; a null or wrongly typed result makes its cast throw.
    return AndroidRefresh(
      registry.resolveService(ServiceKey("default_dispatcher", CoroutineDispatcher::class)) as CoroutineDispatcher,
      registry.resolveService(ServiceKey("", GetAdDataRefreshRequest::class)) as GetAdDataRefreshRequest,
      registry.resolveService(ServiceKey("ad_req", GetRequestPolicy::class)) as GetRequestPolicy,
      registry.resolveService(ServiceKey("", GatewayClient::class)) as GatewayClient
    )
  }
}
