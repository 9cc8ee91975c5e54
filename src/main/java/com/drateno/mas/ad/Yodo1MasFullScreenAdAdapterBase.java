package com.drateno.mas.ad;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drateno.mas.adprotection.Yodo1MasAdQualityHelper;
import com.drateno.mas.analytics.model.Yodo1MasAdRequestResultInfo;
import com.drateno.mas.error.Yodo1MasError;

/**
 * Base for full-screen ad adapters.
 *
 * <p>Adds Drateno Ad Quality support to {@link Yodo1MasAdAdapterBase} by delegating
 * verdict timing and reload lifecycle to {@link Yodo1MasAdQualityCoordinator}.
 * Gate-aware load-success is routed through {@link #onNetworkAdLoaded(Runnable)}.
 */
public abstract class Yodo1MasFullScreenAdAdapterBase extends Yodo1MasAdAdapterBase {

    /**
     * One coordinator per adapter, so gate state, epochs and retry counts are never shared between
     * ads.
     */
    private final Yodo1MasAdQualityCoordinator mAdQualityCoordinator = new Yodo1MasAdQualityCoordinator();

    // -------------------------------------------------------------------------
    // Abstract hook
    // -------------------------------------------------------------------------

    /**
     * Triggers a fresh ad load. Called by the coordinator via {@link
     * Yodo1MasAdQualityCoordinator.AdQualityGateActions#onReload} after a block verdict.
     */
    public abstract void triggerQualityGatedReload(@NonNull Activity activity);

    // -------------------------------------------------------------------------
    // Template-method hooks — override in subclasses that support ad quality
    // -------------------------------------------------------------------------

    /**
     * Whether this ad session honours the Drateno ad-quality gate. When {@code false}
     * (the default), {@link #onNetworkAdLoaded} dispatches the load-success callback
     * immediately without arming the quality gate or checking proxy availability.
     */
    public boolean isAdQualityEnabled() {
        return false;
    }

    /**
     * Builds the terminal {@link Yodo1MasAdRequestResultInfo} for an ad-quality
     * blocked result.
     *
     * <p>Defaults to {@code null} (no result info).
     *
     * @param message detail message describing the block reason
     * @return a terminal result info for ad-quality blocks, or {@code null}
     */
    @Nullable
    public Yodo1MasAdRequestResultInfo buildAdQualityTerminalAdRequestResult(@NonNull String message) {
        return null;
    }

    /**
     * Delivers a terminal ad-quality block as a load error.
     * Centralizes price=0 + error code + result propagation so all network callbacks
     * share a single ad-quality terminal path.
     */
    public void notifyAdQualityBlockedTerminal(@NonNull String message) {
        // A blocked ad must not report a price.
        price = 0.0;

        Yodo1MasAdRequestResultInfo adRequestResultInfo = buildAdQualityTerminalAdRequestResult(message);
        // adQualityResult is already "blocked" here, because onBlockedTerminal sets it before
        // calling this method.
        if (adRequestResultInfo != null) {
            // Carry the ad-quality verdict on the reported request result.
            adRequestResultInfo.adQualityResult = adQualityResult;
        }
        adRequestResult = adRequestResultInfo;
        // Every ad-quality terminal block reports this same code, with the adapter class name and
        // block reason in the message.
        callbackError(new Yodo1MasError(
                -600202,
                "[" + getClass().getSimpleName() + "]:{AdQuality blocked, " + message + "}"
        ), 0, message, adRequestResultInfo);
    }

    /**
     * Fires the ad-quality timeout tracker event for a quality-gate timeout.
     */
    public void notifyAdQualityGateTimedOut(long waitMs) {
        // Prefers adNetworkUnitId, then unitId.adId, then "". The ids passed to the tracker are
        // never null.
        String networkUnitId = TextUtils.isEmpty(adNetworkUnitId)
                ? (unitId != null && unitId.adId != null ? unitId.adId : "")
                : adNetworkUnitId;
        String code = TextUtils.isEmpty(advertCode) ? "" : advertCode;
        Yodo1MasAdQualityHelper.trackAdQualityTimeout(adType, code, networkUnitId, adSourceUnitId, waitMs);
    }

    // -------------------------------------------------------------------------
    // Public API for subclasses
    // -------------------------------------------------------------------------

    /**
     * Returns a proxy callback for the ad-quality helper.
     *
     * <p>The callback dispatches verdict events back to the main thread automatically.
     */
    public final Yodo1MasAdQualityHelper.AdQualityCallback buildAdQualityCallback() {
        // Each hook records adQualityResult before notifying, so the error and tracker paths see
        // the final value.
        Yodo1MasAdQualityCoordinator.AdQualityGateActions gateActions = new Yodo1MasAdQualityCoordinator.AdQualityGateActions() {
            @Override
            public void onGateAnalyzed() {
                adQualityResult = "analyzed";
            }

            @Override
            public void onGateTimedOut(long waitMs) {
                adQualityResult = "timeout";
                notifyAdQualityGateTimedOut(waitMs);
            }

            @Override
            public void onBlockedTerminal(@NonNull String message) {
                adQualityResult = "blocked";
                notifyAdQualityBlockedTerminal(message);
            }

            @Override
            public void onReload(@NonNull Activity activity) {
                // The reload keeps "blocked" until the new load's prepareAdQualityForNewLoad
                // resets it to "".
                adQualityResult = "blocked";
                triggerQualityGatedReload(activity);
            }
        };

        // The inner callback is bound to the coordinator's current epoch. Build it after the
        // new-load reset has run on the main thread, or its verdicts are ignored.
        Yodo1MasAdQualityHelper.AdQualityCallback inner = mAdQualityCoordinator.buildCallback(gateActions);

        // Adds the network unit id and forwards every verdict and wait query to the coordinator
        // callback.
        return new Yodo1MasAdQualityHelper.AdQualityCallback() {
            @Nullable
            @Override
            public String getAdNetworkUnitId() {
                return Yodo1MasFullScreenAdAdapterBase.this.adSourceUnitId;
            }

            @Override
            public long getGateWaitMs() {
                return inner.getGateWaitMs();
            }

            @Override
            public void onAdAnalyzed() {
                inner.onAdAnalyzed();
            }

            @Override
            public void onAdBlocked(boolean shouldLoadNewAd) {
                inner.onAdBlocked(shouldLoadNewAd);
            }

            @Override
            public long getGateWaitMs(boolean consume) {
                return inner.getGateWaitMs(consume);
            }
        };
    }

    /**
     * Intercepts the SDK's load-success callback and dispatches {@code proceedAction}
     * to the main thread when the ad-quality gate allows.
     *
     * <p>Any calls arriving on a background thread are dispatched to the main thread.
     */
    public final void onNetworkAdLoaded(@NonNull Runnable proceedAction) {
        // Without the gate, success is only moved to the main thread. No timeout is armed and no
        // verdict is awaited.
        if (!isAdQualityEnabled() || !Yodo1MasAdQualityHelper.isAdQualityAvailable()) {
            Yodo1MasAdQualityCoordinator.dispatchToMain(proceedAction);
            return;
        }
        // awaitQualityResult touches main-only state, so it is always entered on the main thread.
        Yodo1MasAdQualityCoordinator.dispatchToMain(() -> mAdQualityCoordinator.awaitQualityResult(proceedAction));
    }

    /**
     * Resets internal quality state for a new ad load attempt on the main thread.
     */
    public final void prepareAdQualityForNewLoad(@NonNull Activity activity) {
        // Cleared in the same main-thread pass as the coordinator reset, so a reload cannot
        // observe a stale result.
        Yodo1MasAdQualityCoordinator.dispatchToMain(() -> {
            adQualityResult = "";
            mAdQualityCoordinator.prepareForNewLoad(activity);
        });
    }

    /**
     * Cancels pending timers and clears references. Safe to call from any thread.
     */
    public void destroyAdQualityResources() {
        mAdQualityCoordinator.destroy();
    }

}
