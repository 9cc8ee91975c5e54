package com.drateno.mas.analytics;

import static org.junit.Assert.*;

import com.drateno.mas.helper.Yodo1MasPrivacy;
import com.drateno.mas.helper.Yodo1MasRegionDetailHelper;
import com.drateno.mas.helper.model.Yodo1MasRegionDetail;
import com.drateno.mas.impl.ump.Yodo1MasUmpHelper;

import java.util.EnumSet;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class Yodo1MasPropertyGroupResolverTest {
    private final Locale locale = Locale.getDefault();

    /** The last logged event of that name, or null. */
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
        Yodo1MasPrivacy.getInstance().setGDPR(true);
        Yodo1MasPrivacy.getInstance().setCOPPA(false);
        Yodo1MasPrivacy.getInstance().setCCPA(true);
        Yodo1MasUmpHelper.getInstance().setConsentStatus(Yodo1MasUmpHelper.OBTAINED);
        Locale.setDefault(Locale.FRANCE);
        JSONObject p = Yodo1MasPropertyGroupResolver.resolveSharedProperties("adShow");
        assertTrue(p.getBoolean("GDPRValue") && !p.getBoolean("COPPAValue") && p.getBoolean("CCPAValue"));
        assertTrue(p.getBoolean("isEUCountry"));
        assertEquals("obtained", p.getString("umpConsentStatus"));
        assertEquals("fr", p.getString("language"));
        assertEquals(EnumSet.of(Yodo1MasPropertyGroup.SESSION_FORMAT, Yodo1MasPropertyGroup.MEDIATION,
                Yodo1MasPropertyGroup.NETWORK), Yodo1MasPropertyGroupResolver.getGroupsForEvent("adQualityTimeout"));
    }

    @Test
    public void firstGroupAndEventKeysWin() throws Exception {
        Locale.setDefault(Locale.FRANCE);
        Yodo1MasRegionDetailHelper.getInstance().setRegionDetail(new Yodo1MasRegionDetail("US"));
        // UMP (region detail: US) comes before the device group (locale: FR).
        assertFalse(Yodo1MasPropertyGroupResolver.resolveSharedProperties("deviceProfile").getBoolean("isEUCountry"));
        Yodo1MasDataAnalytics.trackEvent("adClosed", new JSONObject().put("language", "own"));
        JSONObject event = logged("adClosed");
        assertEquals("own", event.getString("language"));
        assertFalse(event.getBoolean("isEUCountry"));
        assertTrue(event.has("umpConsentStatus"));
    }
}
