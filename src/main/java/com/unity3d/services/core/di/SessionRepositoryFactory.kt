/*
 * Builds a new AndroidSessionRepository on each call from eight services resolved from registry:
 * four byte-string data sources, the Unity info source, a NativeConfiguration, the IO dispatcher
 * and the diagnostic-event sender.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.datasource.AndroidUnityInfoDataSource
import com.unity3d.ads.core.data.datasource.ByteStringDataSource
import com.unity3d.ads.core.data.repository.AndroidSessionRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.SendDiagnosticEvent
import gatewayprotocol.v1.NativeConfigurationOuterClass.NativeConfiguration
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.CoroutineDispatcher

internal class SessionRepositoryFactory(private val registry: ServicesRegistry) : Lambda<SessionRepository>(0), () -> SessionRepository {
  override fun invoke(): SessionRepository {
    // The four ByteStringDataSource arguments share one type and differ only by key name
    // ("gateway_cache.pb", "privacy.pb", "privacy_fsm.pb", "native_configuration.pb"), so their
    // positions must follow the constructor's order; swapping two still compiles but hands the
    // repository the wrong data source.
    return AndroidSessionRepository(
      registry.resolveService(ServiceKey("gateway_cache.pb", ByteStringDataSource::class)) as ByteStringDataSource,
      registry.resolveService(ServiceKey("privacy.pb", ByteStringDataSource::class)) as ByteStringDataSource,
      registry.resolveService(ServiceKey("privacy_fsm.pb", ByteStringDataSource::class)) as ByteStringDataSource,
      registry.resolveService(ServiceKey("native_configuration.pb", ByteStringDataSource::class)) as ByteStringDataSource,
      registry.resolveService(ServiceKey("", AndroidUnityInfoDataSource::class)) as AndroidUnityInfoDataSource,
      registry.resolveService(ServiceKey("", NativeConfiguration::class)) as NativeConfiguration,
      registry.resolveService(ServiceKey("io_dispatcher", CoroutineDispatcher::class)) as CoroutineDispatcher,
      registry.resolveService(ServiceKey("", SendDiagnosticEvent::class)) as SendDiagnosticEvent
    )
  }
}
