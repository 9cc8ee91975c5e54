/*
 * Runs config syncing as one repeating coroutine: each pass syncs the blocklist config, then the
 * other enabled services in parallel, reports the result and waits for the shortest requested
 * delay or a wake-up. Job, result and wake-up flow are shared top-level state, so each new start
 * cancels the previous loop. A FAILURE_AND_STOP result fails the whole job and is reported through
 * the exception handler.
 */
package p.haeg.adnetwork

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.first

private var syncJob: Job? = null
private var periodicJob: Job? = null
/**
 * SUCCESS for the first pass after a start, SUCCESS_PERIODIC for every later pass.
 */
private var syncResult = SyncResult.SUCCESS
/**
 * With no replay, a wake-up emitted while no pass is waiting is dropped, not kept for the next
 * wait.
 */
private val wakeUpFlow = MutableSharedFlow<Unit>(replay = 0)

internal fun cancelSyncJob() {
    syncJob?.cancel()
}

private suspend fun createTasks(
    coroutineScope: CoroutineScope,
    configServiceList: Array<out ConfigService>,
    ahCallback: SyncCallback
): List<Deferred<Unit>> {
    val taskList = mutableListOf<Deferred<Unit>>()

    configServiceList.forEach { configService ->
        if (configService.isEnabled) {
            val task = coroutineScope.async {
                val result = configService.sync(ahCallback)
                if (result == SyncResult.FAILURE_AND_STOP) {
                    // The failing child also cancels its siblings and the parent sync job, which
                    // ends the loop.
                    throw ConfigDownloadException("Was not able to download ${configService.javaClass.simpleName} correctly")
                }
            }
            task.invokeOnCompletion {
                // A service whose task completes normally or is cancelled by a failing sibling
                // gets cancel(); the failing service does not.
                if (it !is ConfigDownloadException) {
                    configService.cancel()
                }
            }
            taskList.add(task)
        }
    }
    return taskList
}

/**
 * Example: enabled services asking 30000, 0 and 60000 ms plus a disabled one asking 1000 give
 * 30000; no positive request gives 0.
 */
private fun findMinDelay(configServiceList: Array<out ConfigService>): Long {
    return configServiceList.mapNotNull { service ->
        service.minDelay().takeIf { service.isEnabled && it > 0 }
    }.minOrNull() ?: 0L
}

internal fun wakeUpConfigSync() {
    CoroutineScopeProvider.getScope().launch {
        wakeUpFlow.emit(Unit)
    }
}

internal fun synchronizeConfigCoroutines(
    serviceCoroutineDispatcher: CoroutineDispatcher,
    callbackCoroutineDispatcher: CoroutineDispatcher,
    ahCallback: SyncCallback,
    blocklistConfig: BlocklistConfig,
    vararg ahServices: ConfigService
) {
    cancelSyncJob()
    syncResult = SyncResult.SUCCESS
    val coroutineScope = CoroutineScopeProvider.getScope()
    syncJob = coroutineScope.launch(serviceCoroutineDispatcher + createExceptionHandler(callbackCoroutineDispatcher, ahCallback)) {
        while (isActive) {
            val blocklistConfigTasks = createTasks(this, arrayOf(blocklistConfig), ahCallback)
            // The blocklist sync finishes before the other services start.
            blocklistConfigTasks.awaitAll()

            val tasks = createTasks(this, ahServices, ahCallback)
            tasks.awaitAll()
            invokeCallback(callbackCoroutineDispatcher, ahCallback, syncResult, *ahServices)

            // Falls back to two hours when no enabled service asks for a delay
            val minDelay = findMinDelay(ahServices).takeIf { it > 0 } ?: 2 * 60 * 60 * 1000L
            syncResult = SyncResult.SUCCESS_PERIODIC
            try {
                // Waits for the delay or an earlier wake-up before the next run
                periodicJob = launch {
                    // A timeout ends the wait without throwing, so the loop runs again either way;
                    // with no requests it waits 7,200,000 ms.
                    withTimeoutOrNull(minDelay) {
                        wakeUpFlow.first()
                    }
                }
                periodicJob?.join()
            } catch (e: Exception) {
                Logger.logException(exception = e)
            }
        }
    }
}

internal fun invokeCallback(
    callbackCoroutineDispatcher: CoroutineDispatcher, ahCallback: SyncCallback,
    result: SyncResult, vararg ahServices: ConfigService
) {
    // Releases services on the calling thread, then delivers the result in the provider scope,
    // outside syncJob, so cancelling the sync does not drop it.
    ahServices.forEach {
        it.release()
    }
    CoroutineScopeProvider.getScope().launch(callbackCoroutineDispatcher) {
        ahCallback.onSyncCompleted(result)
    }
}

/**
 * Installed on the root sync job, so it receives the download failure and reports it without
 * releasing any services.
 */
private fun createExceptionHandler(
    callbackCoroutineDispatcher: CoroutineDispatcher, ahCallback: SyncCallback
): CoroutineExceptionHandler = CoroutineExceptionHandler { _, exception ->
    Logger.logException(exception = exception)
    // Reports the failure to the callback
    invokeCallback(callbackCoroutineDispatcher, ahCallback, SyncResult.FAILURE_AND_STOP)
}
