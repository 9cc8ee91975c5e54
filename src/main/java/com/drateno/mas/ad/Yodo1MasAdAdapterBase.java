/*
 * Subclasses fill the public fields while loading and then call the callback methods. Each
 * callback forwards to the single registered AdvertListener when one is set, and otherwise does
 * nothing. Only callbackError also logs, and it includes the network's code and message, which the
 * listener never receives. Load timing works from adLoadStartTimeStamp. If that stamp is left at
 * zero, getAdLoadDuration returns the whole wall-clock time since the epoch.
 */
package com.drateno.mas.ad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drateno.mas.Yodo1Mas;
import com.drateno.mas.Yodo1MasLog;
import com.drateno.mas.analytics.model.Yodo1MasAdRequestResultInfo;
import com.drateno.mas.error.Yodo1MasError;
import com.drateno.mas.mediation.Yodo1MasAdapterBase;

/**
 * State of one ad unit and the callbacks that reach the app's {@link AdvertListener}.
 */
public abstract class Yodo1MasAdAdapterBase {

    private static final String TAG = "Yodo1MasAdAdapterBase";

    /** What the app hears from an adapter; one call per event. */
    public interface AdvertListener {
        default void onAdvertLoaded(@Nullable Yodo1MasAdRequestResultInfo result) {
        }

        default void onAdvertError(@NonNull Yodo1MasError error, @Nullable Yodo1MasAdRequestResultInfo result) {
        }

        default void onAdvertOpened() {
        }

        default void onAdvertClicked() {
        }

        default void onAdvertRewardEarned() {
        }

        default void onAdvertClosed() {
        }

        default void onAdvertPayRevenue() {
        }
    }

    public Yodo1Mas.AdType adType;
    public Yodo1MasAdapterBase.AdId unitId;
    public String advertCode;
    public String adSource;
    public String adSourceUnitId;
    public String adNetworkUnitId;
    public String adQualityResult = "";
    public Yodo1MasAdRequestResultInfo adRequestResult;
    public double price;
    public double revenue;
    public String revenuePrecision;
    public boolean isMax;
    /**
     * Wall-clock milliseconds when a load began. getAdLoadDuration subtracts it from the current
     * time: a start of 1000 with the clock at 3500 gives 2500.
     */
    public long adLoadStartTimeStamp;

    /**
     * Holds at most one listener. setAdvertListener replaces it, and null detaches it, after which
     * every callback is dropped without error.
     */
    @Nullable
    private AdvertListener listener;

    public void setAdvertListener(@Nullable AdvertListener listener) {
        this.listener = listener;
    }

    @Nullable
    public String getAdUnitId() {
        // Returns null when no unitId was assigned, instead of throwing.
        return unitId != null ? unitId.adId : null;
    }

    public long getAdLoadDuration() {
        return System.currentTimeMillis() - adLoadStartTimeStamp;
    }

    /**
     * Yodo1MasRewardAdapterBase overrides this and the other status-changing callbacks to update
     * its state first and then call this method through super.
     */
    public void callbackLoad(@Nullable Yodo1MasAdRequestResultInfo result) {
        if (listener != null) {
            listener.onAdvertLoaded(result);
        }
    }

    public void callbackError(@NonNull Yodo1MasError error, int networkCode, @Nullable String networkMessage,
                              @Nullable Yodo1MasAdRequestResultInfo result) {
        // Logged before the listener call, so the network code and message still reach the debug
        // log when no listener is set.
        Yodo1MasLog.d(TAG, "callbackError: " + error + ", network code: " + networkCode + ", message: " + networkMessage);
        if (listener != null) {
            listener.onAdvertError(error, result);
        }
    }

    public void callbackOpen() {
        if (listener != null) {
            listener.onAdvertOpened();
        }
    }

    public void callbackClick() {
        if (listener != null) {
            listener.onAdvertClicked();
        }
    }

    public void callbackEarned() {
        if (listener != null) {
            listener.onAdvertRewardEarned();
        }
    }

    public void callbackClose() {
        if (listener != null) {
            listener.onAdvertClosed();
        }
    }

    public void callbackPayRevenue() {
        if (listener != null) {
            listener.onAdvertPayRevenue();
        }
    }
}
