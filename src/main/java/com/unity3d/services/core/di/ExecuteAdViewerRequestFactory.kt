/*
 * Builds a new AndroidExecuteAdViewerRequest on each call from the "io_dispatcher" dispatcher, the
 * HTTP client provider and the cached-asset lookup, all resolved from registry.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.AndroidExecuteAdViewerRequest
import com.unity3d.ads.core.domain.ExecuteAdViewerRequest
import com.unity3d.ads.core.domain.GetCachedAsset
import com.unity3d.ads.core.domain.HttpClientProvider
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.CoroutineDispatcher

internal class ExecuteAdViewerRequestFactory(private val registry: ServicesRegistry) : Lambda<ExecuteAdViewerRequest>(0), () -> ExecuteAdViewerRequest {
  override fun invoke(): ExecuteAdViewerRequest {
    // Arguments go by position, so their order must match the constructor's; a null or wrongly
    // typed result makes its cast throw.
    return AndroidExecuteAdViewerRequest(
      registry.resolveService(ServiceKey("io_dispatcher", CoroutineDispatcher::class)) as CoroutineDispatcher,
      registry.resolveService(ServiceKey("", HttpClientProvider::class)) as HttpClientProvider,
      registry.resolveService(ServiceKey("", GetCachedAsset::class)) as GetCachedAsset
    )
  }
}
