/*
 * Drives the TopOn rewarded adapter through load, show, repeated calls and error paths. The
 * listener records each callback name in events and keeps the last result info. The main looper is
 * idled after each action because the callbacks are only seen once it runs.
 */
package com.drateno.mas.mediation.topon;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;

import com.drateno.mas.ad.Yodo1MasAdAdapterBase;
import com.drateno.mas.analytics.model.Yodo1MasAdRequestResultInfo;
import com.drateno.mas.error.Yodo1MasError;
import com.drateno.mas.mediation.Yodo1MasAdapterBase;

import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class Yodo1MasTopOnHyperbidRewardAdapterTest {
    private final List<String> events = new ArrayList<>();
    private Yodo1MasAdRequestResultInfo result;
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private Yodo1MasTopOnHyperbidRewardAdapter adapter(String unitId) {
        var a = new Yodo1MasTopOnHyperbidRewardAdapter(new Yodo1MasAdapterBase.AdId(unitId));
        a.setAdvertListener(new Yodo1MasAdAdapterBase.AdvertListener() {
            public void onAdvertLoaded(Yodo1MasAdRequestResultInfo r) { events.add("loaded"); result = r; }
            // A negative code gives entries such as "error-600201".
            public void onAdvertError(Yodo1MasError e, Yodo1MasAdRequestResultInfo r) { events.add("error" + e.getCode()); result = r; }
            public void onAdvertOpened() { events.add("opened"); }
            public void onAdvertRewardEarned() { events.add("earned"); }
            public void onAdvertClosed() { events.add("closed"); }
            public void onAdvertPayRevenue() { events.add("revenue"); }
        });
        return a;
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void loadsAndPlaysRewardedAd() {
        var a = adapter("unit-1");
        // With isMax set, a load is followed by a "revenue" callback. errorPaths leaves it unset
        // and hears no revenue.
        a.isMax = true;
        a.loadRewardAdvert(activity);
        idle();
        assertEquals(List.of("loaded", "revenue"), events);
        assertTrue(result.success && a.isRewardAdLoaded() && result.loadDuration >= 0);
        // The result reports the ad source "mcsdk" and echoes the requested unit id.
        assertEquals("mcsdk unit-1", result.adSource + " " + result.unitId);
        assertEquals("undisclosed", a.revenuePrecision);
        a.showRewardAdvertFromActivity(activity);
        idle();
        assertEquals(List.of("loaded", "revenue", "opened", "earned", "closed"), events);
        assertFalse(a.isRewardAdLoaded());
    }

    @Test
    public void errorPaths() {
        // An empty unit id produces no callback at all.
        adapter("").loadRewardAdvert(activity);
        var a = adapter("unit-2");
        a.loadRewardAdvert(activity);
        // A second load made while the first is still pending adds no second answer.
        a.loadRewardAdvert(activity);
        idle();
        // Nothing for the empty unit, one answer for two loads, no revenue heard without isMax.
        assertEquals(List.of("loaded"), events);
        a.showRewardAdvertFromActivity(activity);
        // The first show consumes the ad, so the second show reports error -600201.
        a.showRewardAdvertFromActivity(activity);
        idle();
        assertEquals(List.of("loaded", "opened", "earned", "closed", "error-600201"), events);
        a.loadRewardAdvert(activity);
        // Destroying the adapter before the looper runs drops the pending load, so the event count
        // stays at 5.
        a.destroy();
        idle();
        assertEquals(5, events.size());
        // With no active network, a load fails with -600202 and result.success is false.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        a.loadRewardAdvert(activity);
        idle();
        assertEquals("error-600202", events.get(5));
        assertFalse(result.success);
    }
}
