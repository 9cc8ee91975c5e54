/*
 * Runs an ad-quality library end to end under Robolectric. The test writes a local JSON config,
 * points the engine's config URL property at it, and starts an activity whose onCreate initializes
 * the quality helper, then loads a rewarded ad through the adapter and shows it from the load
 * callback. The test then waits for initialization, drains the main looper and prints the state
 * and the init log lines; it asserts nothing.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.drateno.mas.ad.Yodo1MasAdAdapterBase;
import com.drateno.mas.adprotection.Yodo1MasAdQualityHelper;
import com.drateno.mas.analytics.model.Yodo1MasAdRequestResultInfo;
import com.drateno.mas.error.Yodo1MasError;
import com.drateno.mas.mediation.Yodo1MasAdapterBase;
import com.drateno.mas.mediation.topon.Yodo1MasTopOnHyperbidRewardAdapter;
import com.mibefen.sdk.engine.MibeFen;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The library in use: an activity starts the ad-quality engine, then loads and shows a rewarded ad. */
@RunWith(RobolectricTestRunner.class)
public class RewardedAdExample {

    public static class GameActivity extends Activity {
        Yodo1MasTopOnHyperbidRewardAdapter adapter;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Yodo1MasAdQualityHelper.initialize(this, "example-key", true, "example");
            adapter = new Yodo1MasTopOnHyperbidRewardAdapter(new Yodo1MasAdapterBase.AdId("example-rewarded-unit"));
            adapter.setAdvertListener(new Yodo1MasAdAdapterBase.AdvertListener() {
                public void onAdvertLoaded(Yodo1MasAdRequestResultInfo result) {
                    System.out.println("loaded: source=" + result.adSource + " unit=" + result.unitId);
                    // Showing from the load callback plays the ad as soon as it is ready; the
                    // error path only prints the code.
                    adapter.showRewardAdvertFromActivity(GameActivity.this);
                }
                public void onAdvertError(Yodo1MasError error, Yodo1MasAdRequestResultInfo result) {
                    System.out.println("error: " + error.getCode());
                }
                public void onAdvertRewardEarned() { System.out.println("rewarded"); }
                public void onAdvertClosed() { System.out.println("closed"); }
            });
            adapter.loadRewardAdvert(this);
        }
    }

    @Test
    public void run() throws Exception {
        File config = File.createTempFile("mibefen", ".json");
        // The blocklist names "bad-unit", not the "example-rewarded-unit" that the activity loads.
        Files.writeString(config.toPath(), "{\"blocklist\":{\"unitIds\":[\"bad-unit\"],\"reasons\":[\"example\"],\"shouldLoadNewAd\":true}}");
        // The property is set before the activity is built, because onCreate starts the engine.
        System.setProperty(MibeFen.CONFIG_URL_PROPERTY, config.toURI().toString());
        Robolectric.buildActivity(GameActivity.class).setup();
        // Initialization can finish after setup returns, so this polls every 100 ms for at most 50
        // rounds, about 5 seconds, and goes on either way.
        for (int i = 0; i < 50 && !Yodo1MasAdQualityHelper.isInitialized(); i++) {
            Thread.sleep(100);
        }
        // Runs whatever is still queued on the main looper before the state is printed.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("engine initialized: " + Yodo1MasAdQualityHelper.isInitialized());
        // ShadowLog keeps the Log calls made during the run; only the messages starting with
        // "adQualityInit " are echoed.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.startsWith("adQualityInit ")) System.out.println("engine init event: " + item.msg);
        }
    }
}
