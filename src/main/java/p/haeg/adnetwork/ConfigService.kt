package p.haeg.adnetwork

enum class SyncResult {
    SUCCESS,
    SUCCESS_PERIODIC,
    FAILURE_AND_STOP
}

fun interface SyncCallback {
    fun onSyncCompleted(result: SyncResult)
}

class ConfigDownloadException(message: String) : Exception(message)

/**
 * One config that the sync downloads; [minDelay] asks for the next periodic run (0 asks nothing).
 */
interface ConfigService {
    val isEnabled: Boolean

    fun minDelay(): Long

    fun sync(callback: SyncCallback): SyncResult

    /** Stops a download that is still running. */
    fun cancel()

    fun release()
}
