/*
 * One shared instance builds a fresh map on each call. The map holds the locale's language, the
 * default time-zone id, whether the locale's country is in the EU set, and the runtime's free
 * heap.
 */
package com.drateno.mas.deviceprofile;

import com.drateno.mas.impl.ump.util.Yodo1MasUmpUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Device values that can change while the app runs, read anew for each event.
 */
public final class Yodo1MasDeviceProfileProvider {

    private static final Yodo1MasDeviceProfileProvider INSTANCE = new Yodo1MasDeviceProfileProvider();

    private Yodo1MasDeviceProfileProvider() {
    }

    public static Yodo1MasDeviceProfileProvider getInstance() {
        return INSTANCE;
    }

    public Map<String, Object> getAdEventProperties() {
        Locale locale = Locale.getDefault();
        Map<String, Object> properties = new HashMap<>();
        properties.put("language", locale.getLanguage());
        properties.put("timeZone", TimeZone.getDefault().getID());
        // Uses the locale's country, not the configured region detail that the no-argument
        // Yodo1MasUmpUtil.isEUCountry prefers.
        properties.put("isEUCountry", Yodo1MasUmpUtil.isEUCountry(locale.getCountry()));
        // Free bytes in the current VM heap, not total device memory.
        properties.put("freeMemory", Runtime.getRuntime().freeMemory());
        return properties;
    }
}
