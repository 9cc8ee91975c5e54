package com.mibefen.sdk.engine

import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.features.uan.UANFailureReason
import com.mibefen.sdk.engine.listeners.*
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import p.haeg.adnetwork.*
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.SECONDS

@RunWith(RobolectricTestRunner::class)
class EngineTest {
    private val doc = """{"blocklist":{"unitIds":["bad-unit"],"creativeIds":["bad-cr"],"reasons":["malware"],"shouldLoadNewAd":true}}"""
    private val results = LinkedBlockingQueue<Any>()

    private fun docFile() = File.createTempFile("config", ".json").apply { writeText(doc); deleteOnExit() }

    private fun init(url: String) {
        System.setProperty(MibeFen.CONFIG_URL_PROPERTY, url)
        MibeFen.initialize(RuntimeEnvironment.getApplication(), "key", false, object : MibeFenInitializationListener {
            override fun onInitializationSuccess() { results.add("ok") }
            override fun onInitializationFailure(reason: UANFailureReason, description: String) { results.add("$reason: $description") }
        })
    }

    @Test
    fun initializeThenJudgesAdsByBlocklist() {
        init(docFile().toURI().toString())
        assertEquals("ok", results.poll(10, SECONDS))
        assertTrue(MibeFen.isInitialized())
        val listener = object : AdQualityListener {
            override fun onAdAnalyzed(info: AdAnalyzedInfo) { results.add(info) }
            override fun onAdBlocked(info: AdIncidentInfo) { results.add(info) }
        }
        val bad = Any()
        val good = Any()
        MibeFen.onAdLoaded(AdSdk.MAX, AdFormat.BANNER, bad, "u1", "bad-cr", listener)
        val incident = results.poll() as AdIncidentInfo
        assertEquals(listOf("malware"), incident.blockReasons!!.toList())
        assertTrue(incident.shouldLoadNewAd)
        MibeFen.onAdLoaded(AdSdk.MAX, AdFormat.BANNER, good, "u1", "c1", listener)
        assertEquals(com.mibefen.sdk.engine.diagnostic.AHAdAnalyzedResult.SAFE, (results.poll() as AdAnalyzedInfo).analyzedResult)
        assertTrue(MibeFen.isAdBlocked(bad))
        assertFalse(MibeFen.isAdBlocked(good))

        init("file:/nonexistent/config.json")
        assertEquals("missing_config: Failed to load the config", results.poll(10, SECONDS))
    }

    @Test
    fun failureReasonDescriptionAndLookup() {
        assertEquals("Version mismatch, GAM has version 1, MibeFen supports versions [Unknown support scope]",
            UANFailureReason.VERSION_MISMATCH.getDescription("GAM", "1"))
        assertEquals("Unsupported adapter: [Unknown adapter]", UANFailureReason.UNSUPPORTED_ADAPTER.getDescription())
        assertEquals(UANFailureReason.MISSING_CONFIG, UANFailureReason.findByName("Missing_Config"))
        assertNull(UANFailureReason.findByName("nothing"))
    }

    private fun sync(url: String, vararg services: ConfigService) = BlocklistConfig(url).also {
        synchronizeConfigCoroutines(Dispatchers.IO, Dispatchers.Default, { r -> results.add(r) }, it, *services)
    }

    @Test
    fun syncDownloadsBlocklistFirstThenRunsPeriodically() {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex -> ex.sendResponseHeaders(200, 0); ex.responseBody.use { it.write(doc.toByteArray()) } }
        server.start()
        var blocklist: BlocklistConfig? = null
        val seen = LinkedBlockingQueue<Boolean>()
        val other = object : ConfigService {
            override val isEnabled = true
            override fun minDelay() = 300L
            override fun sync(callback: SyncCallback): SyncResult { seen.add(blocklist?.blocklist != null); return SyncResult.SUCCESS }
            override fun cancel() {}
            override fun release() {}
        }
        try {
            blocklist = sync("http://127.0.0.1:${server.address.port}/config", other)
            assertEquals(SyncResult.SUCCESS, results.poll(10, SECONDS))
            assertEquals(true, seen.poll())
            assertEquals(SyncResult.SUCCESS_PERIODIC, results.poll(10, SECONDS))
            cancelSyncJob()
            results.poll(1, SECONDS)
            assertNull(results.poll(1, SECONDS))
        } finally {
            cancelSyncJob()
            server.stop(0)
        }
    }

    private fun wakeUntilResult() = (1..20).firstNotNullOfOrNull { wakeUpConfigSync(); results.poll(200, java.util.concurrent.TimeUnit.MILLISECONDS) }

    @Test
    fun wakeUpRunsEarlyAndFailedDownloadStopsTheLoop() {
        val file = docFile()
        sync(file.toURI().toString())
        assertEquals(SyncResult.SUCCESS, results.poll(10, SECONDS))
        assertEquals(SyncResult.SUCCESS_PERIODIC, wakeUntilResult())
        file.delete()
        assertEquals(SyncResult.FAILURE_AND_STOP, wakeUntilResult())
        assertNull(wakeUntilResult())
    }
}
