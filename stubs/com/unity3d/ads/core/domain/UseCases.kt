// Stand-ins for the ad SDK's use cases: the ones the DI factories pass on, and the built ones keeping what they were built from.
package com.unity3d.ads.core.domain

import com.unity3d.ads.gatewayclient.GatewayClient
import kotlinx.coroutines.CoroutineDispatcher

class SendDiagnosticEvent

class HttpClientProvider

class GetCachedAsset

class GetAdDataRefreshRequest

class GetRequestPolicy

interface ExecuteAdViewerRequest

class AndroidExecuteAdViewerRequest(
    val ioDispatcher: CoroutineDispatcher,
    val httpClientProvider: HttpClientProvider,
    val getCachedAsset: GetCachedAsset,
) : ExecuteAdViewerRequest

interface Refresh

class AndroidRefresh(
    val defaultDispatcher: CoroutineDispatcher,
    val getAdDataRefreshRequest: GetAdDataRefreshRequest,
    val getRequestPolicy: GetRequestPolicy,
    val gatewayClient: GatewayClient,
) : Refresh
