package com.unity3d.services.core.di

import kotlin.jvm.internal.Lambda

/**
 * Each invoke builds a new AndroidSessionRepository from whatever the registry returns for these
 * keys.
 */
internal class ServiceProviderInitialize1_83(private val registry: com.unity3d.services.core.di.ServicesRegistry) : Lambda<com.unity3d.ads.core.data.repository.SessionRepository>(0), kotlin.jvm.functions.Function0<com.unity3d.ads.core.data.repository.SessionRepository> {
  public final override operator fun invoke(): com.unity3d.ads.core.data.repository.SessionRepository {
    // Four arguments share the ByteStringDataSource type and differ only by key name, so their
    // order must match the constructor's; swapping two still compiles. Each `as` cast throws
    // ClassCastException if the registered value has another type.
    return com.unity3d.ads.core.data.repository.AndroidSessionRepository(
      registry.resolveService(ServiceKey("gateway_cache.pb", com.unity3d.ads.core.data.datasource.ByteStringDataSource::class)) as com.unity3d.ads.core.data.datasource.ByteStringDataSource,
registry.resolveService(ServiceKey("privacy.pb", com.unity3d.ads.core.data.datasource.ByteStringDataSource::class)) as com.unity3d.ads.core.data.datasource.ByteStringDataSource,
registry.resolveService(ServiceKey("privacy_fsm.pb", com.unity3d.ads.core.data.datasource.ByteStringDataSource::class)) as com.unity3d.ads.core.data.datasource.ByteStringDataSource,
registry.resolveService(ServiceKey("native_configuration.pb", com.unity3d.ads.core.data.datasource.ByteStringDataSource::class)) as com.unity3d.ads.core.data.datasource.ByteStringDataSource,
registry.resolveService(ServiceKey("", com.unity3d.ads.core.data.datasource.AndroidUnityInfoDataSource::class)) as com.unity3d.ads.core.data.datasource.AndroidUnityInfoDataSource,
registry.resolveService(ServiceKey("", gatewayprotocol.v1.NativeConfigurationOuterClass.NativeConfiguration::class)) as gatewayprotocol.v1.NativeConfigurationOuterClass.NativeConfiguration,
registry.resolveService(ServiceKey("io_dispatcher", kotlinx.coroutines.CoroutineDispatcher::class)) as kotlinx.coroutines.CoroutineDispatcher,
registry.resolveService(ServiceKey("", com.unity3d.ads.core.domain.SendDiagnosticEvent::class)) as com.unity3d.ads.core.domain.SendDiagnosticEvent
    )
  }
}
