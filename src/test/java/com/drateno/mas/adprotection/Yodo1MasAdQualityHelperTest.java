/*
 * Robolectric tests for the ad quality helper, run in name order because they share the engine
 * singleton. a_ checks behavior before any successful start, and the later tests start the engine
 * from a temporary blocklist file. monitor wraps a listener so its onAdLoaded also gets the
 * engine's verdict, and heard records the callbacks in order. Gated drives a reward adapter's load
 * path through the gate that holds a load success until a verdict, timeout or error arrives.
 * Results are read from the analytics events that logged returns.
 */
package com.drateno.mas.adprotection;

import static android.os.Looper.getMainLooper;
import static com.drateno.mas.Yodo1Mas.AdType.Reward;
import static com.drateno.mas.adprotection.Yodo1MasAdQualityHelper.*;
import static com.drateno.mas.analytics.Yodo1MasPropertyGroupResolverTest.logged;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import com.drateno.mas.analytics.model.Yodo1MasAdRequestResultInfo;
import com.drateno.mas.error.Yodo1MasError;
import com.drateno.mas.mediation.Yodo1MasAdapterBase;
import com.drateno.mas.reward.Yodo1MasRewardAdapterBase;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.*;
import org.robolectric.annotation.Config;

// Own sandbox (config differs): the engine singleton is unstarted at first.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.drateno.mas.adprotection")
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class Yodo1MasAdQualityHelperTest {
    /**
     * Listener type that monitorAd wraps; callers cast the returned object back to it.
     */
    public interface Net { void onAdLoaded(); }

    /**
     * Starts empty in every test, since JUnit creates a new instance per test method.
     */
    private final List<String> heard = new ArrayList<>();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Passes the config URL through a system property, then polls for up to about 5 seconds (500
     * tries of 10 ms) for the init event, returning null if none appears.
     */
    private static JSONObject init(String url) throws Exception {
        System.setProperty("mibefen.config.url", url);
        initialize(RuntimeEnvironment.getApplication(), "key", true, "test");
        for (int i = 0; i < 500 && logged("adQualityInit") == null; i++) Thread.sleep(10);
        return logged("adQualityInit");
    }

    private static JSONObject start() throws Exception {
        // The file blocks unit id "bad" for reason "malware" and asks for a new ad; it is read
        // through a file URI.
        File config = File.createTempFile("blocklist", ".json");
        config.deleteOnExit();
        Files.writeString(config.toPath(), "{\"blocklist\":{\"unitIds\":[\"bad\"],\"reasons\":[\"malware\"],\"shouldLoadNewAd\":true}}");
        return init(config.toURI().toString());
    }

    /**
     * Each monitored ad reports the given unit id and a 7 ms gate wait, which c_ expects in the
     * blocked event.
     */
    private Net monitor(Object ad, String unit) {
        return (Net) monitorAd("TopOn", Reward, ad, (Net) () -> heard.add("loaded"), new AdQualityCallback() {
            public void onAdBlocked(boolean newAd) { heard.add("blocked " + newAd); }
            public void onAdAnalyzed() { heard.add("analyzed"); }
            public String getAdNetworkUnitId() { return unit; }
            public long getGateWaitMs() { return 7; }
        });
    }

    @Test
    public void a_withoutEngine() throws Exception {
        Net original = () -> { };
        // Before initialization, monitorAd returns the listener itself, unwrapped.
        assertSame(original, monitorAd("topon", Reward, new Object(), original, null));
        assertFalse(isInitialized() || isAdQualityAvailable() || isAdBlocked(Reward, original));
        // An empty key produces no init event.
        initialize(RuntimeEnvironment.getApplication(), "", true, "test");
        assertNull(logged("adQualityInit"));
        // An unreadable config reports a failure with code 3, together with the debug flag and key
        // source passed to initialize.
        JSONObject e = init("file:/nonexistent/config.json");
        assertEquals("failed 3 Failed to load the config true test", e.get("result") + " " + e.get("errorCode") + " "
                + e.get("errorMessage") + " " + e.get("debug") + " " + e.get("apiKeySource"));
        // A 200-character message is cut to 127 characters in the event.
        Yodo1MasAdQualityAnalytics.trackInit("failed", 1, false, 1, "é".repeat(200), "test");
        assertEquals("é".repeat(127), logged("adQualityInit").getString("errorMessage"));
    }

    @Test
    public void b_helperLetsEngineJudgeMonitoredAds() throws Exception {
        start();
        assertTrue(isInitialized() && isAdQualityAvailable());
        Object good = new Object(), bad = new Object();
        // Both ads reach the listener first; the verdict follows: analyzed for "ok", blocked with
        // a new-ad request for "bad".
        monitor(good, "ok").onAdLoaded();
        monitor(bad, "bad").onAdLoaded();
        assertEquals(List.of("loaded", "analyzed", "loaded", "blocked true"), heard);
        // The blocked ad is remembered per object, and the network name matches regardless of case
        // ("TopOn" monitored, "topon" queried).
        assertTrue(isAdBlocked(Reward, bad) && isNativeAdBlocked("topon", bad, "bad"));
        assertFalse(isAdBlocked(Reward, good) || isNativeAdBlocked("nosuch", bad, "bad"));
        Net original = () -> { };
        // An unknown network name still gets the listener back unwrapped after start.
        assertSame(original, monitorAd("nosuch", Reward, bad, original, null));
    }

    @Test
    public void c_eventsOfInitAndVerdicts() throws Exception {
        JSONObject e = start();
        assertEquals("success 0", e.get("result") + " " + e.get("errorCode"));
        monitor(new Object(), "bad").onAdLoaded();
        // The blocked event carries the blocklist's reasons and new-ad flag, plus the gate wait,
        // unit and network from the callback.
        e = logged("adQualityBlocked");
        assertEquals("[\"malware\"] true 7 bad TopOn", e.get("blockReasons") + " " + e.get("shouldLoadNewAd") + " "
                + e.get("adQualityGateWaitDurationMs") + " " + e.get("adNetworkUnitId") + " " + e.get("adNetworkName"));
        monitor(new Object(), "ok").onAdLoaded();
        // A unit not in the blocklist is reported as SAFE.
        assertEquals("SAFE", logged("adQualityAnalyzed").getString("analyzedResult"));
    }

    /**
     * Reward adapter whose load monitors a fresh ad object each time, with tests switching the
     * gate and unit per load.
     */
    class Gated extends Yodo1MasRewardAdapterBase {
        boolean gate = true;
        int loads;
        String unit = "ok";
        AdQualityCallback cb;
        Net net;

        Gated() {
            super(new Yodo1MasAdapterBase.AdId("u"));
            setAdvertListener(new AdvertListener() {
                // Records the result attached when the load reaches the listener; with the gate
                // off it is empty, as e_ shows.
                public void onAdvertLoaded(Yodo1MasAdRequestResultInfo r) { heard.add("loaded " + adQualityResult); }
                public void onAdvertError(Yodo1MasError e, Yodo1MasAdRequestResultInfo r) { heard.add(e.getCode() + " " + r.adQualityResult); }
            });
        }

        public boolean isAdQualityEnabled() { return gate; }

        public void loadRewardAdvert(Activity activity) {
            super.loadRewardAdvert(activity);
            loads++;
            cb = buildAdQualityCallback();
            // The wrapped listener sets adSourceUnitId before reporting the load, so the verdict
            // sees the current unit.
            net = (Net) monitorAd("topon", Reward, new Object(), (Net) () -> { adSourceUnitId = unit; loaded(); }, cb);
        }

        /**
         * Goes through onNetworkAdLoaded so the gate can hold the success.
         */
        void loaded() { onNetworkAdLoaded(() -> callbackLoad(null)); }
    }

    @Test
    public void d_gateHoldsLoadSuccessForTheVerdict() throws Exception {
        start();
        Gated a = new Gated();
        a.unit = "bad";
        a.loadRewardAdvert(activity);
        // Unit "bad" is blocked with a new-ad request, which reloads and raises loads to 2; this
        // load reaches neither listener method.
        a.net.onAdLoaded();
        assertEquals(2, a.loads);
        a.unit = "ok";
        a.net.onAdLoaded();
        a.loadRewardAdvert(activity);
        // No verdict arrives for this load, so the gate holds it.
        a.loaded();
        assertEquals(List.of("loaded analyzed"), heard);
        // After one second on the main looper, the held load passes with result timeout, and the
        // event records a 1000 ms wait.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of("loaded analyzed", "loaded timeout"), heard);
        assertEquals(1000, logged("adQualityTimeout").getLong("adQualityGateWaitDurationMs"));
    }

    @Test
    public void e_gateBranches() throws Exception {
        start();
        Gated a = new Gated();
        // With the gate off, the load passes at once with an empty result.
        a.gate = false;
        a.loadRewardAdvert(activity);
        a.loaded();
        a.gate = true;
        a.loadRewardAdvert(activity);
        // A verdict that comes before the load lets the load pass at once.
        a.cb.onAdAnalyzed();
        a.loaded();
        AdQualityCallback earlier = a.cb;
        a.loadRewardAdvert(activity);
        a.loaded();
        // A verdict from an earlier load's callback does not release the current load.
        earlier.onAdAnalyzed();
        assertEquals(List.of("loaded ", "loaded analyzed"), heard);
        // Three blocks in a row raise loads only from 3 to 5, so not every block reloads.
        for (int i = 0; i < 3; i++) {
            a.cb.onAdBlocked(true);
            a.loaded();
        }
        assertEquals(5, a.loads);
        activity.finish();
        a.loadRewardAdvert(activity);
        a.loaded();
        a.cb.onAdBlocked(true);
        // These blocks end as errors with code -600202 and result blocked, not as loads.
        assertEquals(List.of("loaded ", "loaded analyzed", "-600202 blocked", "-600202 blocked"), heard);
    }

    @Test
    public void f_engineThatFailsToLoadCountsAsAbsent() throws Exception {
        String helper = Yodo1MasAdQualityHelper.class.getName();
        // Throws NoClassDefFoundError for every engine class and defines the helper's classes
        // itself, so the helper's engine references fail to load.
        ClassLoader brokenEngine = new ClassLoader(getClass().getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (name.startsWith("com.mibefen.")) throw new NoClassDefFoundError(name.replace('.', '/'));
                // Names outside the helper's prefix, which covers its nested classes, go to the
                // parent loader.
                if (!name.startsWith(helper)) return super.loadClass(name, resolve);
                // The bytes come from the parent's resources, so this loader defines the class and
                // resolves its references through itself.
                try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
                    byte[] bytes = in.readAllBytes();
                    return defineClass(name, bytes, 0, bytes.length);
                } catch (java.io.IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
            }
        };
        Class<?> h = brokenEngine.loadClass(helper);
        // Called reflectively because this copy of the class differs from the one the test
        // compiles against; it must complete without throwing.
        h.getMethod("initialize", Context.class, String.class, boolean.class, String.class)
                .invoke(null, RuntimeEnvironment.getApplication(), "key", false, "test");
        assertFalse((Boolean) h.getMethod("isAdQualityAvailable").invoke(null));
    }
}
