/*
 * Downloads a JSON document from a URL, parses its blocklist section into a Blocklist, and hands
 * the whole document to ConfigRepository. sync downloads on the caller's thread and reports
 * through its return value; the callback is not called. The connection is kept in a volatile field
 * so cancel can disconnect a running HTTP download from another thread.
 */
package p.haeg.adnetwork

import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection

/** Blocklist part of the document at [url]: {"blocklist":{"unitIds":[..],"creativeIds":[..],"reasons":[..],"shouldLoadNewAd":true}} */
class BlocklistConfig(private val url: String?) : ConfigService {
    class Blocklist(
        val unitIds: Set<String>,
        val creativeIds: Set<String>,
        val reasons: Array<String>,
        val shouldLoadNewAd: Boolean
    ) {
        /**
         * Either id alone is enough; for example blocks("bad", null) is true when "bad" is a
         * listed unit id, and a null id never matches.
         */
        fun blocks(unitId: String?, creativeId: String?) = unitId in unitIds || creativeId in creativeIds
    }

    @Volatile
    var blocklist: Blocklist? = null
        private set

    @Volatile
    private var connection: URLConnection? = null

    override val isEnabled = true

    override fun minDelay() = 0L

    /**
     * Any exception, such as a missing blocklist section or an unreadable URL, is logged and
     * returns FAILURE_AND_STOP, leaving the previous blocklist and repository document in place.
     */
    override fun sync(callback: SyncCallback): SyncResult = try {
        val json = JSONObject(download())
        val section = json.getJSONObject("blocklist")
        val list = Blocklist(
            section.strings("unitIds").toSet(), section.strings("creativeIds").toSet(),
            section.strings("reasons").toTypedArray(), section.optBoolean("shouldLoadNewAd")
        )
        // The repository gets the document before blocklist is set, so a reader who sees the new
        // list also finds the new document.
        ConfigRepository.instance().update(json)
        blocklist = list
        SyncResult.SUCCESS
    } catch (e: Exception) {
        Logger.logException(e)
        SyncResult.FAILURE_AND_STOP
    }

    private fun download(): String {
        // A null url throws here, and sync's catch turns that into a failure.
        val conn = URL(url ?: throw ConfigDownloadException("No config endpoint is set")).openConnection()
        // Stored before reading so cancel can reach it while getInputStream blocks.
        connection = conn
        // Connecting and reading each give up after 15 seconds.
        conn.connectTimeout = TIMEOUT_MS
        conn.readTimeout = TIMEOUT_MS
        return conn.getInputStream().bufferedReader().use { it.readText() }
    }

    /**
     * A missing or non-array field gives an empty list.
     */
    private fun JSONObject.strings(name: String): List<String> =
        optJSONArray(name)?.let { array -> List(array.length()) { array.getString(it) } } ?: emptyList()

    /**
     * Only HTTP connections are disconnected; for a file URL this does nothing.
     */
    override fun cancel() {
        (connection as? HttpURLConnection)?.disconnect()
    }

    /**
     * Drops the reference without disconnecting.
     */
    override fun release() {
        connection = null
    }

    private companion object {
        const val TIMEOUT_MS = 15_000
    }
}
