// Stand-in for the ad SDK's session repository; the built one keeps what it was built from.
package com.unity3d.ads.core.data.repository

import com.unity3d.ads.core.data.datasource.AndroidUnityInfoDataSource
import com.unity3d.ads.core.data.datasource.ByteStringDataSource
import com.unity3d.ads.core.domain.SendDiagnosticEvent
import gatewayprotocol.v1.NativeConfigurationOuterClass.NativeConfiguration
import kotlinx.coroutines.CoroutineDispatcher

/**
 * Has no members here, unlike the Unity Ads interface, which declares session state.
 */
interface SessionRepository

class AndroidSessionRepository(
    val gatewayCacheDataSource: ByteStringDataSource,
    val privacyDataSource: ByteStringDataSource,
    val privacyFsmDataSource: ByteStringDataSource,
    val nativeConfigurationDataSource: ByteStringDataSource,
    val unityInfoDataSource: AndroidUnityInfoDataSource,
    val defaultNativeConfiguration: NativeConfiguration,
    val dispatcher: CoroutineDispatcher,
    val sendDiagnosticEvent: SendDiagnosticEvent,
) : SessionRepository
