/*
 * Tests the connectivity checker against a fake https handler installed for the whole JVM. The
 * handler records each probed host in hits and answers from codes. Before each test the main
 * looper clock is moved on and codes, hits and the region detail are reset. Each check then
 * asserts the result delivered on the main looper and the exact order in which hosts were probed
 * for a given locale or region.
 */
package com.drateno.mas.network;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.drateno.mas.helper.Yodo1MasRegionDetailHelper;
import com.drateno.mas.helper.model.Yodo1MasRegionDetail;

import java.net.*;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.locks.LockSupport;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class Yodo1MasNetworkConnectivityCheckerTest {

    // Answers each https probe after 0.1 s: host -> status, 0 = time-out, else 503.
    static final List<String> hits = new CopyOnWriteArrayList<>();
    static final Map<String, Integer> codes = new ConcurrentHashMap<>();
    /**
     * The common hosts in probe order. The trailing ", " lets the string sit in front of the last
     * host of an expected list.
     */
    static final String ALL = "captive.apple.com, cp.cloudflare.com, detectportal.firefox.com, ";

    /**
     * Counts the tests run so far. expireCache advances the clock by this many days.
     */
    static int runs;

    static {
        // The stream handler factory can be set only once per JVM, hence the static block.
        // Returning null for any other protocol leaves its default handler in place.
        URL.setURLStreamHandlerFactory(p -> !"https".equals(p) ? null : new URLStreamHandler() {
            protected URLConnection openConnection(URL u) {
                return new HttpURLConnection(u) {
                    public int getResponseCode() throws SocketTimeoutException {
                        hits.add(u.getHost());
                        // The 0.1 s delay keeps a probe running long enough for a second check to
                        // overlap it.
                        LockSupport.parkNanos(100_000_000);
                        int c = codes.getOrDefault(u.getHost(), 503);
                        if (c == 0) throw new SocketTimeoutException();
                        return c;
                    }
                    public void connect() {}
                    public void disconnect() {}
                    public boolean usingProxy() { return false; }
                };
            }
        });
    }

    final Context ctx = RuntimeEnvironment.getApplication();
    final List<String> results = new ArrayList<>();

    @Before
    public void expireCache() {
        shadowOf(getMainLooper()).idleFor(Duration.ofDays(++runs));
        Yodo1MasRegionDetailHelper.getInstance().setRegionDetail(null);
        codes.clear();
        hits.clear();
    }

    private void check() {
        // A result delivered off the main looper is recorded as "off main", so the equality
        // assertions fail.
        Yodo1MasNetworkConnectivityChecker.getInstance().check(ctx,
                r -> results.add(Looper.myLooper() == getMainLooper() ? r : "off main"));
    }

    /**
     * Polls up to 500 times, 10 ms apart (about 5 s), idling the main looper so posted results are
     * delivered, then returns the nth result.
     */
    private String await(int n) throws Exception {
        for (int i = 0; i < 500 && results.size() < n; i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        return results.get(n - 1);
    }

    private void expect(String result, String hosts) throws Exception {
        // Advancing 5 s takes the previous result out of the cache, so this check probes again.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        hits.clear();
        check();
        assertEquals(result, await(results.size() + 1));
        assertEquals(hosts, hits.toString());
    }

    @Test
    public void probesCountryUrlsThenAreaList() throws Exception {
        RuntimeEnvironment.setQualifiers("fr-rFR");
        // FR locale with no region: google.fr first, then the common list, then baidu. Every host
        // answers 503, so the result is unreachable.
        expect("unreachable", "[www.google.fr, " + ALL + "www.baidu.com]");
        Yodo1MasRegionDetailHelper.getInstance().setRegionDetail(new Yodo1MasRegionDetail("RU"));
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(ctx.getPackageManager()).installPackage(store);
        codes.put("connectivitycheck.gstatic.com", 204);
        // Region RU with the Play Store installed: the Yandex hosts come first and gstatic last.
        // Its 204 makes the result reachable.
        expect("reachable", "[ya.ru, yandex.ru, " + ALL + "connectivitycheck.gstatic.com]");
        codes.put("ya.ru", 0);
        // A time-out on the first host ends probing at once and yields timeout.
        expect("timeout", "[ya.ru]");
        shadowOf(ctx.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // With no active network the result is unreachable without any probe.
        expect("unreachable", "[]");
    }

    @Test
    public void cachesFiveSecondsAndSharesARunningProbe() throws Exception {
        codes.put("captive.apple.com", 204);
        check();
        // The second check arrives while the first probe is running and gets the same reachable
        // answer.
        check();
        await(2);
        assertEquals("[reachable, reachable]", results.toString());
        codes.clear();
        // After 4999 ms the cached reachable still answers, even though codes is cleared, and no
        // new host is hit.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(4999));
        check();
        assertEquals("reachable", await(3));
        assertEquals(1, hits.size());
        // The first probe stopped at captive.apple.com's 204, so hits holds one host. Once the
        // cache expires, a new probe runs the common list and then baidu.
        expect("unreachable", "[" + ALL + "www.baidu.com]");
    }
}
