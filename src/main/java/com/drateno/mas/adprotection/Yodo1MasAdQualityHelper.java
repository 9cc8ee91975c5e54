package com.drateno.mas.adprotection;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drateno.mas.Yodo1Mas;

/**
 * MAS call boundary for AdQuality. A lazy probe for the MibeFen SDK reports availability;
 * only after it succeeds is the {@link Yodo1MasAdQualityHelperImpl} singleton touched.
 * All public methods are safe to call unconditionally.
 */
public final class Yodo1MasAdQualityHelper {

    /** AdQuality gate timeout, ms; reported with the gate telemetry. */
    public static final long AD_QUALITY_GATE_TIMEOUT_MS = 1000L;

    /** Optional callback for ad quality verdicts. */
    public interface AdQualityCallback {
        /**
         * Called when MibeFen blocks the ad.
         *
         * @param shouldLoadNewAd whether a new ad should be loaded in place of the blocked one
         */
        void onAdBlocked(boolean shouldLoadNewAd);

        /** Called when an analysis result exists for the ad. */
        default void onAdAnalyzed() {
        }

        /** Optional ad network unit id reported with the analytics events. */
        @Nullable
        default String getAdNetworkUnitId() {
            // A null id is reported as an empty adNetworkUnitId.
            return null;
        }

        /** How long the caller waited for quality results. Negative means there was no gate wait,
         *  so telemetry omits the duration. */
        default long getGateWaitMs() {
            // -1 makes the gate telemetry leave out adQualityGateWaitDurationMs.
            return -1L;
        }

        /** Defaults to {@link #getGateWaitMs()}. */
        default long getGateWaitMs(boolean blockedDecision) {
            // Override this to report a different wait for blocked and analyzed decisions; by
            // default both use the same value.
            return getGateWaitMs();
        }
    }

    /**
     * Tri-state: null means not probed yet. Once set, the value is kept for the life of the
     * process.
     */
    private static volatile Boolean sAvailable;

    private Yodo1MasAdQualityHelper() {
    }

    public static void initialize(
            @NonNull Context context,
            @Nullable String adQualityKey,
            boolean adQualityDebug,
            @NonNull String adQualityApiKeySource
    ) {
        // A null or empty key returns before the SDK probe runs.
        if (TextUtils.isEmpty(adQualityKey)) {
            return;
        }
        if (!isAvailable()) {
            return;
        }
        try {
            // The impl is touched only after the probe has succeeded. Any Throwable from it is
            // swallowed.
            Yodo1MasAdQualityHelperImpl.getInstance().initialize(
                    context,
                    adQualityKey,
                    adQualityDebug,
                    adQualityApiKeySource
            );
        } catch (Throwable ignored) {
        }
    }

    public static boolean isAdBlocked(@NonNull Yodo1Mas.AdType adType, @NonNull Object ad) {
        if (!isAvailable()) {
            // Fails open: without the SDK, or on any error, the ad counts as not blocked.
            return false;
        }
        try {
            return Yodo1MasAdQualityHelperImpl.getInstance().isAdBlocked(adType, ad);
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static boolean isAdQualityAvailable() {
        if (!isAvailable()) {
            return false;
        }
        try {
            return Yodo1MasAdQualityHelperImpl.getInstance().isAdQualityAvailable();
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static boolean isAvailable() {
        if (sAvailable == null) {
            // Double-checked locking: volatile makes the value set inside the lock visible to
            // readers that skip it.
            synchronized (Yodo1MasAdQualityHelper.class) {
                if (sAvailable == null) {
                    try {
                        // Class.forName also runs the class's static initialization, not just a
                        // presence check, so a failed link or initialization counts as absent too.
                        Class.forName("com.mibefen.sdk.engine.MibeFen");
                        sAvailable = true;
                    } catch (ClassNotFoundException | LinkageError e) {
                        sAvailable = false;
                    }
                }
            }
        }
        return sAvailable;
    }

    public static boolean isInitialized() {
        if (!isAvailable()) {
            return false;
        }
        try {
            return Yodo1MasAdQualityHelperImpl.getInstance().isInitialized();
        } catch (Throwable ignored) {
            return false;
        }
    }

    /** True if AdQuality blocks this native ad object. */
    public static boolean isNativeAdBlocked(
            @NonNull String adNetwork,
            @NonNull Object nativeAd,
            @NonNull String adUnitId
    ) {
        if (!isAvailable()) {
            return false;
        }
        try {
            return Yodo1MasAdQualityHelperImpl.getInstance()
                    .isNativeAdBlocked(adNetwork, nativeAd, adUnitId);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Wraps one MAS listener for AdQuality monitoring. When AdQuality is unavailable or
     * wrapping fails, the original listener is returned unchanged.
     */
    @NonNull
    public static Object monitorAd(
            @NonNull String adNetwork,
            @NonNull Yodo1Mas.AdType adType,
            @NonNull Object ad,
            @NonNull Object originalListener,
            @Nullable AdQualityCallback adQualityCallback
    ) {
        if (!isAvailable()) {
            // Without the SDK, or if wrapping throws, the caller keeps using its own listener.
            return originalListener;
        }
        try {
            return Yodo1MasAdQualityHelperImpl.getInstance()
                    .monitorAd(adNetwork, adType, ad, originalListener, adQualityCallback);
        } catch (Throwable ignored) {
            return originalListener;
        }
    }

    /**
     * Reports one AdQuality gate timeout (fire-and-forget).
     */
    public static void trackAdQualityTimeout(
            @Nullable Yodo1Mas.AdType adType,
            @NonNull String mediationCode,
            @NonNull String mediationUnitId,
            @Nullable String adNetworkUnitId,
            long gateWaitMs
    ) {
        // This also catches Errors, which trackTimeout's own catch of Exception would let through.
        try {
            Yodo1MasAdQualityAnalytics.trackTimeout(adType, mediationCode, mediationUnitId,
                    adNetworkUnitId, gateWaitMs);
        } catch (Throwable ignored) {
        }
    }
}
