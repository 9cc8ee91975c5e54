/*
 * Builds a Yodo1MasAdRequestResultInfo from its arguments field by field, storing the ad type's
 * lowercase name. adQualityResult keeps its empty default.
 */
package com.drateno.mas.utils;

import com.drateno.mas.Yodo1Mas;
import com.drateno.mas.analytics.model.Yodo1MasAdRequestResultInfo;

public final class Yodo1MasAdRequestTrackUtil {

    private Yodo1MasAdRequestTrackUtil() {
    }

    public static Yodo1MasAdRequestResultInfo getMediationAdRequestResult(
            Yodo1Mas.AdType adType,
            String mediation,
            String adSource,
            String unitId,
            boolean success,
            long loadDuration,
            String errorCode,
            String errorMessage) {
        Yodo1MasAdRequestResultInfo info = new Yodo1MasAdRequestResultInfo();
        // A null adType leaves the field null instead of throwing. Reward becomes reward.
        info.adType = adType != null ? adType.getName() : null;
        info.mediation = mediation;
        info.adSource = adSource;
        info.unitId = unitId;
        info.success = success;
        info.loadDuration = loadDuration;
        info.errorCode = errorCode;
        info.errorMessage = errorMessage;
        return info;
    }
}
