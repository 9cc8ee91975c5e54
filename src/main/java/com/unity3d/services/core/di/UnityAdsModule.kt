/*
 * Builds a coroutine scope on the main dispatcher of the given dispatchers.
 */
package com.unity3d.services.core.di

import com.unity3d.services.core.domain.ISDKDispatchers
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob

class UnityAdsModule {
    /**
     * SupervisorJob(parentJob) cancels with parentJob, but a failing child leaves its siblings
     * running; errorHandler receives uncaught failures.
     */
    fun showCoroutineScope(dispatchers: ISDKDispatchers, errorHandler: CoroutineExceptionHandler, parentJob: Job): CoroutineScope =
        CoroutineScope(dispatchers.main + SupervisorJob(parentJob) + errorHandler)
}
