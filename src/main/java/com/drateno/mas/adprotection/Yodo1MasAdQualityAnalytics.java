package com.drateno.mas.adprotection;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.diagnostic.AHAdAnalyzedResult;
import com.mibefen.sdk.engine.listeners.AdAnalyzedInfo;
import com.mibefen.sdk.engine.listeners.AdIncidentInfo;
import com.mibefen.sdk.engine.listeners.AdMetaData;
import com.drateno.mas.Yodo1Mas;
import com.drateno.mas.analytics.Yodo1MasDataAnalytics;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Event reporting for the AdQuality lifecycle (init, analyzed, blocked, timeout).
 *
 * <p>{@code adMediation} is the advert code when it is one of the known third-party mediators
 * ({@code APPLOVIN} / {@code ADMOB} / {@code IRONSOURCE}), else {@code DRATENO}.
 */
final class Yodo1MasAdQualityAnalytics {

    /**
     * Exactly 23 characters long, which is the longest tag older Android releases accept for
     * logging.
     */
    private static final String TAG = "Yodo1MasAdQualityAnalyt";

    /** Mediator short codes (matching MAS advert codes) that should be reported as adMediation. */
    private static final Set<String> MEDIATOR_CODES = Collections.unmodifiableSet(new HashSet<>(
            Arrays.asList("APPLOVIN", "ADMOB", "IRONSOURCE")));

    /**
     * Only static helpers live here, so no instance is ever created.
     */
    private Yodo1MasAdQualityAnalytics() {
    }

    /**
     * Adds the AdQuality gate telemetry to an event. The configured timeout is always reported.
     *
     * @param gateWaitMs how long the caller waited for quality results; negative means
     *                   "no gate wait" and omits the duration key
     */
    private static void appendGateTelemetry(@NonNull JSONObject properties, long gateWaitMs) throws Exception {
        // The timeout is added to every event that has gate telemetry, so each event records the
        // limit it was measured against.
        properties.put("adQualityGateTimeoutMs", Yodo1MasAdQualityHelper.AD_QUALITY_GATE_TIMEOUT_MS);
        if (gateWaitMs >= 0) {
            properties.put("adQualityGateWaitDurationMs", gateWaitMs);
        }
    }

    /**
     * @param adNetworkUnitId the ad network unit id resolved by the caller (may be null, reported as empty)
     */
    private static JSONObject commonAdLevelProperties(
            @Nullable Object commonAdInfo,
            @Nullable Yodo1Mas.AdType adType,
            @NonNull String mediationCode,
            @Nullable String adNetworkUnitId) throws Exception {
        // These are the defaults when commonAdInfo is null or is neither info type: no network,
        // and empty unit and creative ids.
        AdSdk adSdk = null;
        String mediationUnitId = "";
        String creativeId = "";
        // Both info types can be assigned to AdMetaData, so both branches read the same three
        // fields.
        if (commonAdInfo instanceof AdIncidentInfo) {
            AdMetaData metaData = (AdIncidentInfo) commonAdInfo;
            adSdk = metaData.getAdNetwork();
            mediationUnitId = nonNull(metaData.getUnitId());
            creativeId = nonNull(metaData.getCreativeId());
        } else if (commonAdInfo instanceof AdAnalyzedInfo) {
            AdMetaData metaData = (AdAnalyzedInfo) commonAdInfo;
            adSdk = metaData.getAdNetwork();
            mediationUnitId = nonNull(metaData.getUnitId());
            creativeId = nonNull(metaData.getCreativeId());
        }
        JSONObject properties = new JSONObject();
        if (adType != null) {
            properties.put("adType", adType.getName());
        }
        // Only an exact, case-sensitive match keeps the code, so "ADMOB" is reported as is but
        // "admob" becomes "DRATENO".
        properties.put("adMediation", mediationForAdvertCode(mediationCode));
        properties.put("adMediationUnitId", mediationUnitId);
        properties.put("adNetworkName", Yodo1MasAdQualityNetworkNameUtils.getNetworkDisplayName(adSdk));
        properties.put("adNetworkUnitId", nonNull(adNetworkUnitId));
        properties.put("adCreativeId", creativeId);
        // The provider name and version are fixed strings. They are not read from the SDK at run
        // time.
        properties.put("adQualityProvider", providerName());
        properties.put("adQualityProviderVersion", providerVersion());
        return properties;
    }

    private static String mediationForAdvertCode(@NonNull String mediationCode) {
        return MEDIATOR_CODES.contains(mediationCode) ? mediationCode : "DRATENO";
    }

    private static String nonNull(@Nullable String value) {
        return value == null ? "" : value;
    }

    private static String providerName() {
        return "mibefen";
    }

    private static String providerVersion() {
        return "2.35.0";
    }

    private static JSONArray toJsonArray(@NonNull List<?> values) {
        JSONArray array = new JSONArray();
        for (Object value : values) {
            // A null element becomes "" rather than being dropped, so the array keeps the list's
            // length and order.
            array.put(value != null ? value.toString() : "");
        }
        return array;
    }

    public static void trackAnalyzed(
            @Nullable AdAnalyzedInfo commonAdInfo,
            @Nullable Yodo1Mas.AdType adType,
            @NonNull String mediationCode,
            long gateWaitMs,
            @Nullable String adNetworkUnitId
    ) {
        // Any failure while building the event drops it silently, so analytics never throws into
        // the ad flow.
        try {
            JSONObject properties = commonAdLevelProperties(commonAdInfo, adType, mediationCode, adNetworkUnitId);
            AHAdAnalyzedResult result = commonAdInfo != null ? commonAdInfo.getAnalyzedResult() : null;
            // org.json removes the key when the value is null, so the event has no analyzedResult
            // key when there is no info or no result.
            properties.put("analyzedResult", result != null ? result.name() : null);
            appendGateTelemetry(properties, gateWaitMs);
            Yodo1MasDataAnalytics.trackEvent("adQualityAnalyzed", properties);
        } catch (Exception ignored) {
        }
    }

    public static void trackBlocked(
            @Nullable AdIncidentInfo commonAdInfo,
            @Nullable Yodo1Mas.AdType adType,
            @NonNull String mediationCode,
            long gateWaitMs,
            @Nullable String adNetworkUnitId
    ) {
        try {
            JSONObject properties = commonAdLevelProperties(commonAdInfo, adType, mediationCode, adNetworkUnitId);
            // A missing info or a null array still yields an empty list, so blockReasons is always
            // present, even if only as [].
            List<?> blockReasons = commonAdInfo != null && commonAdInfo.getBlockReasons() != null
                    ? Arrays.asList(commonAdInfo.getBlockReasons()) : Collections.emptyList();
            List<?> reportReasons = commonAdInfo != null && commonAdInfo.getReportReasons() != null
                    ? Arrays.asList(commonAdInfo.getReportReasons()) : Collections.emptyList();
            properties.put("blockReasons", toJsonArray(blockReasons));
            properties.put("reportReasons", toJsonArray(reportReasons));
            // This is false whenever there is no incident info.
            properties.put("shouldLoadNewAd", commonAdInfo != null && commonAdInfo.getShouldLoadNewAd());
            appendGateTelemetry(properties, gateWaitMs);
            Yodo1MasDataAnalytics.trackEvent("adQualityBlocked", properties);
        } catch (Exception ignored) {
        }
    }

    /**
     * Reports a single timed-out ad quality gate read, so timeout traffic can be told apart
     * from analyzed or blocked traffic.
     */
    public static void trackTimeout(
            @Nullable Yodo1Mas.AdType adType,
            @NonNull String mediationCode,
            @NonNull String mediationUnitId,
            @Nullable String adNetworkUnitId,
            long gateWaitMs
    ) {
        try {
            JSONObject properties = new JSONObject();
            if (adType != null) {
                properties.put("adType", adType.getName());
            }
            properties.put("adMediation", mediationForAdvertCode(mediationCode));
            // nonNull still guards here, because the annotation is not enforced at run time.
            properties.put("adMediationUnitId", nonNull(mediationUnitId));
            // No ad metadata is available for a timeout, so the network name is left empty.
            properties.put("adNetworkName", "");
            // Unlike the ad-level events, a timeout carries no adCreativeId key.
            properties.put("adNetworkUnitId", nonNull(adNetworkUnitId));
            properties.put("adQualityProvider", providerName());
            properties.put("adQualityProviderVersion", providerVersion());
            appendGateTelemetry(properties, gateWaitMs);
            Yodo1MasDataAnalytics.trackEvent("adQualityTimeout", properties);
        } catch (Exception ignored) {
        }
    }

    /** Reports one MibeFen initialization attempt; errorMessage is truncated to 255 UTF-8 bytes. */
    public static void trackInit(
            @NonNull String result,
            long durationMs,
            boolean includeDeveloperPlatform,
            int adQualityErrorStatusCode,
            @NonNull String adQualityErrorMessage,
            @NonNull String adQualityApiKeySource
    ) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("result", result);
            properties.put("duration", durationMs);
            properties.put("apiKeySource", adQualityApiKeySource);
            properties.put("debug", includeDeveloperPlatform);
            properties.put("errorCode", adQualityErrorStatusCode);
            // The limit is counted in UTF-8 bytes, not chars.
            properties.put("errorMessage", truncate(adQualityErrorMessage, 255));
            properties.put("adQualityProvider", providerName());
            properties.put("adQualityProviderVersion", providerVersion());
            Yodo1MasDataAnalytics.trackEvent("adQualityInit", properties);
        } catch (Exception ignored) {
        }
    }

    /**
     * Cuts the text to its first {@code maxBytes} UTF-8 bytes; a multi-byte character split at
     * the limit is dropped whole.
     */
    private static String truncate(@NonNull String text, int maxBytes) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        // 255 ASCII chars are 255 bytes and are kept whole.
        if (bytes.length <= maxBytes) {
            return text;
        }
        // 200 'é' is 400 bytes; cutting at 255 keeps 127 'é' and drops the split 128th.
        int end = maxBytes;
        while (end > 0 && (bytes[end] & 0xC0) == 0x80) {
            end--;
        }
        return new String(bytes, 0, end, StandardCharsets.UTF_8);
    }
}
