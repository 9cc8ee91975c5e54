package com.drateno.mas.adprotection;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;

import java.util.Locale;

/**
 * Maps MAS ad network names to the engine's {@link AdSdk} and back to display names.
 */
final class Yodo1MasAdQualityNetworkNameUtils {

    private Yodo1MasAdQualityNetworkNameUtils() {
    }

    /** The engine's network for a name such as "admob" or "TopOn"; null when the engine has none. */
    @Nullable
    static AdSdk toAdSdk(@Nullable String adNetwork) {
        if (adNetwork == null) {
            return null;
        }
        try {
            return AdSdk.valueOf(adNetwork.toUpperCase(Locale.US));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @NonNull
    static String getNetworkDisplayName(@Nullable AdSdk adSdk) {
        if (adSdk == null) {
            return "";
        }
        switch (adSdk) {
            case ADMOB:
                return "AdMob";
            case MAX:
                return "AppLovin";
            case IRONSOURCE:
                return "ironSource";
            case UNITY:
                return "Unity Ads";
            case FACEBOOK:
                return "Meta Audience Network";
            case GAM:
                return "Google Ad Manager";
            case GFP:
                return "Naver GFP";
            case ADMOST:
                return "AdMost";
            case GRAVITE:
                return "Gravite";
            case TOPON:
                return "TopOn";
            default:
                return adSdk.name();
        }
    }
}
