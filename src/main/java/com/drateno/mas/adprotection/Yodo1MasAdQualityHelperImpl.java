/*
 * Wraps the MibeFen engine for the ad adapters. initialize starts the engine and reports the
 * outcome and elapsed time to Yodo1MasAdQualityAnalytics. The block queries read the engine's last
 * verdict on an ad object. monitorAd wraps an adapter's network listener in a dynamic proxy that
 * forwards every call and, after a call named onAdLoaded, has the engine judge the ad. judge sends
 * the verdict to analytics and then to the optional AdQualityCallback. Until the engine holds a
 * blocklist, the block queries return false and monitorAd returns the listener unwrapped.
 */
package com.drateno.mas.adprotection;

import android.content.Context;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drateno.mas.ExceptionLogger;
import com.drateno.mas.Yodo1Mas;
import com.drateno.mas.Yodo1MasLog;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.MibeFen;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.features.uan.UANFailureReason;
import com.mibefen.sdk.engine.listeners.AdAnalyzedInfo;
import com.mibefen.sdk.engine.listeners.AdIncidentInfo;
import com.mibefen.sdk.engine.listeners.AdQualityListener;
import com.mibefen.sdk.engine.listeners.MibeFenInitializationListener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Talks to the MibeFen engine; reached only through {@link Yodo1MasAdQualityHelper}.
 */
final class Yodo1MasAdQualityHelperImpl {

    private static final String TAG = "Yodo1MasAdQualityHelper";

    private static final Yodo1MasAdQualityHelperImpl INSTANCE = new Yodo1MasAdQualityHelperImpl();

    static Yodo1MasAdQualityHelperImpl getInstance() {
        return INSTANCE;
    }

    private Yodo1MasAdQualityHelperImpl() {
    }

    void initialize(@NonNull Context context, @NonNull String key, boolean debug, @NonNull String keySource) {
        // elapsedRealtime is monotonic, so the durations reported below are unaffected by
        // wall-clock changes.
        long start = SystemClock.elapsedRealtime();
        try {
            MibeFen.initialize(context, key, debug, new MibeFenInitializationListener() {
                @Override
                public void onInitializationSuccess() {
                    // Code 0 and an empty description mark success in the shared trackInit shape
                    // used by the failure paths too.
                    Yodo1MasAdQualityAnalytics.trackInit("success", SystemClock.elapsedRealtime() - start,
                            debug, 0, "", keySource);
                }

                @Override
                public void onInitializationFailure(@NonNull UANFailureReason reason, @NonNull String description) {
                    // The tracked code is the reason's ordinal plus one: a reason with ordinal 2
                    // is sent as 3.
                    Yodo1MasLog.w(TAG, "MibeFen initialization failed: " + reason + ", " + description);
                    // 0 stands for no error, so the reasons count from 1.
                    Yodo1MasAdQualityAnalytics.trackInit("failed", SystemClock.elapsedRealtime() - start,
                            debug, reason.ordinal() + 1, description, keySource);
                }
            });
        } catch (Throwable e) {
            // Reached when MibeFen.initialize itself throws. Code -1 sets this case apart from
            // engine-reported reasons, which start at 1. The description is the throwable's
            // toString.
            ExceptionLogger.log(e, new StringBuilder("MibeFen initialize error: "), TAG);
            Yodo1MasAdQualityAnalytics.trackInit("failed", SystemClock.elapsedRealtime() - start,
                    debug, -1, String.valueOf(e), keySource);
        }
    }

    boolean isInitialized() {
        return MibeFen.isInitialized();
    }

    /**
     * Same test as isInitialized: quality checks count as available exactly when the engine holds
     * a blocklist.
     */
    boolean isAdQualityAvailable() {
        return MibeFen.isInitialized();
    }

    boolean isAdBlocked(@NonNull Yodo1Mas.AdType adType, @NonNull Object ad) {
        // True only when the engine holds a blocklist and its last verdict on this exact ad object
        // was blocked. An ad that was never judged reads as false.
        return MibeFen.isInitialized() && MibeFen.isAdBlocked(ad);
    }

    boolean isNativeAdBlocked(@NonNull String adNetwork, @NonNull Object nativeAd, @NonNull String adUnitId) {
        // A network name with no AdSdk constant is never reported blocked. Otherwise the answer is
        // isAdBlocked with the Native type.
        return Yodo1MasAdQualityNetworkNameUtils.toAdSdk(adNetwork) != null && isAdBlocked(Yodo1Mas.AdType.Native, nativeAd);
    }

    @NonNull
    Object monitorAd(@NonNull String adNetwork, @NonNull Yodo1Mas.AdType adType, @NonNull Object ad,
                     @NonNull Object originalListener, @Nullable Yodo1MasAdQualityHelper.AdQualityCallback callback) {
        // Null for a network name with no matching AdSdk constant, which leaves the listener
        // unwrapped below.
        AdSdk adSdk = Yodo1MasAdQualityNetworkNameUtils.toAdSdk(adNetwork);
        // Gathers interfaces from the listener's class and every superclass, keeping first-seen
        // order and dropping duplicates. This lets the proxy stand in for the listener under any
        // of those interfaces.
        Set<Class<?>> interfaces = new LinkedHashSet<>();
        for (Class<?> c = originalListener.getClass(); c != null; c = c.getSuperclass()) {
            for (Class<?> i : c.getInterfaces()) {
                interfaces.add(i);
            }
        }
        // A proxy needs at least one interface. A listener with none, an unknown network, or an
        // engine without a blocklist each get the original listener back.
        if (adSdk == null || interfaces.isEmpty() || !MibeFen.isInitialized()) {
            return originalListener;
        }
        // The listener's own class loader is used, so the proxy resolves the same interface
        // classes the listener implements.
        return Proxy.newProxyInstance(originalListener.getClass().getClassLoader(),
                interfaces.toArray(new Class<?>[0]), (proxy, method, args) -> {
                    Object result;
                    try {
                        // The original listener runs first, so adapter code has updated its state
                        // before the ad is judged. args is null for no-argument methods, which
                        // Method.invoke accepts.
                        result = method.invoke(originalListener, args);
                    } catch (InvocationTargetException e) {
                        // Rethrows what the listener itself threw rather than the reflection
                        // wrapper, so callers see the same exception they would without the proxy.
                        throw e.getCause();
                    }
                    // Matched by name only, so any interface method called onAdLoaded triggers a
                    // judgement, whatever its parameters. Each such call judges the ad again.
                    if ("onAdLoaded".equals(method.getName())) {
                        judge(adSdk, adNetwork, adType, ad, callback);
                    }
                    // The listener's own return value passes through unchanged; a judgement never
                    // alters it.
                    return result;
                });
    }

    private void judge(@NonNull AdSdk adSdk, @NonNull String adNetwork, @NonNull Yodo1Mas.AdType adType,
                       @NonNull Object ad, @Nullable Yodo1MasAdQualityHelper.AdQualityCallback callback) {
        // Read after the original listener ran, which is where adapters learn the network unit id.
        String unitId = callback != null ? callback.getAdNetworkUnitId() : null;
        // The engine is asked with the unit id and a null creative id.
        MibeFen.onAdLoaded(adSdk, toAdFormat(adType), ad, unitId, null, new AdQualityListener() {
            @Override
            public void onAdAnalyzed(@NonNull AdAnalyzedInfo info) {
                // A gate wait of -1 marks that no callback was given. getGateWaitMs receives false
                // on this path and true on the blocked path.
                Yodo1MasAdQualityAnalytics.trackAnalyzed(info, adType, adNetwork,
                        callback != null ? callback.getGateWaitMs(false) : -1L, unitId);
                if (callback != null) {
                    callback.onAdAnalyzed();
                }
            }

            @Override
            public void onAdBlocked(@NonNull AdIncidentInfo info) {
                Yodo1MasAdQualityAnalytics.trackBlocked(info, adType, adNetwork,
                        callback != null ? callback.getGateWaitMs(true) : -1L, unitId);
                if (callback != null) {
                    // shouldLoadNewAd is the blocklist's value, passed to the callback unchanged.
                    callback.onAdBlocked(info.getShouldLoadNewAd());
                }
            }
        });
    }

    @NonNull
    private static AdFormat toAdFormat(@NonNull Yodo1Mas.AdType adType) {
        // Reward is the only AdType left for the default branch, so it maps to REWARDED.
        switch (adType) {
            case Banner:
                return AdFormat.BANNER;
            case Interstitial:
                return AdFormat.INTERSTITIAL;
            case Native:
                return AdFormat.NATIVE;
            default:
                return AdFormat.REWARDED;
        }
    }
}
