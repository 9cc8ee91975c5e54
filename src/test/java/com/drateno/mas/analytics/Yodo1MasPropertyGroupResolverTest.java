/*
 * Checks that shared analytics properties are built from the privacy flags, the consent status,
 * the region detail and the default locale, and that a tracked event merges these shared
 * properties with its own keys. The tests set process-wide singletons, then read the tracked
 * output back from Robolectric's captured log. restore puts the locale and region detail back
 * after each test so that a later test does not inherit them.
 */
package com.drateno.mas.analytics;

import static com.drateno.mas.analytics.Yodo1MasPropertyGroup.*;
import static com.drateno.mas.analytics.Yodo1MasPropertyGroupResolver.resolveSharedProperties;
import static org.junit.Assert.*;

import com.drateno.mas.helper.*;
import com.drateno.mas.helper.model.Yodo1MasRegionDetail;
import com.drateno.mas.impl.ump.Yodo1MasUmpHelper;

import java.util.*;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class Yodo1MasPropertyGroupResolverTest {
    private final Locale locale = Locale.getDefault();

    /**
     * Scans every entry logged under the analytics tag and keeps the last one whose message starts
     * with the event name plus a space, parsing the rest as JSON. For example, "adClosed {...}"
     * yields the object after its first 8 characters. Returns null when nothing matches.
     */
    public static JSONObject logged(String name) throws Exception {
        JSONObject last = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Yodo1MasDataAnalytics.TAG)) {
            if (item.msg.startsWith(name + " ")) last = new JSONObject(item.msg.substring(name.length() + 1));
        }
        return last;
    }

    @After
    public void restore() {
        Locale.setDefault(locale);
        Yodo1MasRegionDetailHelper.getInstance().setRegionDetail(null);
    }

    @Test
    public void resolvesSharedPropertiesFromAppAndDevice() throws Exception {
        Yodo1MasRegionDetailHelper.getInstance().setRegionDetail(null);
        Yodo1MasPrivacy.getInstance().setGDPR(true);
        Yodo1MasPrivacy.getInstance().setCOPPA(false);
        Yodo1MasPrivacy.getInstance().setCCPA(true);
        Yodo1MasUmpHelper.getInstance().setConsentStatus(Yodo1MasUmpHelper.OBTAINED);
        // With no region detail set, the FR locale alone makes isEUCountry true and sets language
        // to "fr".
        Locale.setDefault(Locale.FRANCE);
        JSONObject p = resolveSharedProperties("adShow");
        assertTrue(p.getBoolean("GDPRValue") && !p.getBoolean("COPPAValue") && p.getBoolean("CCPAValue"));
        assertTrue(p.getBoolean("isEUCountry"));
        assertEquals("obtained", p.getString("umpConsentStatus"));
        assertEquals("fr", p.getString("language"));
        assertEquals(EnumSet.of(SESSION_FORMAT, MEDIATION, NETWORK), Yodo1MasPropertyGroupResolver.getGroupsForEvent("adQualityTimeout"));
    }

    @Test
    public void firstGroupAndEventKeysWin() throws Exception {
        Locale.setDefault(Locale.FRANCE);
        // A US region detail is set against a French locale, to show which source wins when they
        // disagree.
        Yodo1MasRegionDetailHelper.getInstance().setRegionDetail(new Yodo1MasRegionDetail("US"));
        // UMP (region US) before device (locale FR)
        assertFalse(resolveSharedProperties("deviceProfile").getBoolean("isEUCountry"));
        // The event carries its own "language" key, so the assertions below can show that it beats
        // the shared value "fr" while the other shared keys are still added.
        Yodo1MasDataAnalytics.trackEvent("adClosed", new JSONObject().put("language", "own"));
        JSONObject event = logged("adClosed");
        assertEquals("own", event.getString("language"));
        assertFalse(event.getBoolean("isEUCountry"));
        assertTrue(event.has("umpConsentStatus"));
    }
}
