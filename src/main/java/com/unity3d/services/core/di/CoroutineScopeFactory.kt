/*
 * A zero-argument function that, on each call, resolves the SDK dispatchers, the "sdk" exception
 * handler and the "public_job" job from registry and passes them to module's showCoroutineScope.
 */
package com.unity3d.services.core.di

import com.unity3d.services.core.domain.ISDKDispatchers
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

internal class CoroutineScopeFactory(private val module: UnityAdsModule, private val registry: ServicesRegistry) : Lambda<CoroutineScope>(0), () -> CoroutineScope {
  override fun invoke(): CoroutineScope {
    // Each cast throws if the registry gives null or a value of another type.
    return module.showCoroutineScope(
      registry.resolveService(ServiceKey("", ISDKDispatchers::class)) as ISDKDispatchers,
      registry.resolveService(ServiceKey("sdk", CoroutineExceptionHandler::class)) as CoroutineExceptionHandler,
      registry.resolveService(ServiceKey("public_job", Job::class)) as Job
    )
  }
}
