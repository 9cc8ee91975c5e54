/*
 * Tells whether a country falls in EU_COUNTRIES. It checks either a given ISO code or the app's
 * current country, taken from the configured region detail when usable and otherwise from the
 * device locale.
 */
package com.drateno.mas.impl.ump.util;

import android.text.TextUtils;

import com.drateno.mas.helper.Yodo1MasRegionDetailHelper;
import com.drateno.mas.helper.model.Yodo1MasRegionDetail;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public final class Yodo1MasUmpUtil {

    /** The EU, the rest of the EEA, the UK and Switzerland, where GDPR-style consent applies. */
    private static final Set<String> EU_COUNTRIES = new HashSet<>(Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT",
            "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO",
            "GB", "CH"));

    private Yodo1MasUmpUtil() {
    }

    /** The configured region detail first, else the device's locale. */
    public static boolean isEUCountry() {
        Yodo1MasRegionDetail detail = Yodo1MasRegionDetailHelper.getInstance().getRegionDetail();
        // A null detail, an empty code, or the literal unknown falls through to the locale. A
        // detail of unknown on a device whose locale country is DE still yields true.
        if (detail != null && !TextUtils.isEmpty(detail.countryCode) && !"unknown".equals(detail.countryCode)) {
            return isEUCountry(detail.countryCode);
        }
        return isEUCountry(Locale.getDefault().getCountry());
    }

    public static boolean isEUCountry(String countryCode) {
        // Upper-cased with Locale.US so lowercase codes match, for example gb matches GB. Null and
        // empty codes give false.
        return countryCode != null && EU_COUNTRIES.contains(countryCode.toUpperCase(Locale.US));
    }
}
