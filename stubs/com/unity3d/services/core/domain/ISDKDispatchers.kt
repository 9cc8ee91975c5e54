// Stand-in for the ad SDK's set of coroutine dispatchers.
package com.unity3d.services.core.domain

import kotlinx.coroutines.CoroutineDispatcher

interface ISDKDispatchers {
    val main: CoroutineDispatcher
}
