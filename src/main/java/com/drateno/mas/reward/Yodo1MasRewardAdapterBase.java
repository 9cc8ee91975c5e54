/*
 * Each overridden callback sets rewardStatus before calling super, so a listener that asks
 * isRewardAdLoaded sees the new state. Load gives LOADED, open gives SHOWING, and error and close
 * give NONE. Clicks, earned rewards and revenue leave rewardStatus unchanged. A load copies the
 * unit id into adNetworkUnitId and hands the activity to prepareAdQualityForNewLoad.
 */
package com.drateno.mas.reward;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drateno.mas.Yodo1Mas;
import com.drateno.mas.ad.Yodo1MasFullScreenAdAdapterBase;
import com.drateno.mas.analytics.model.Yodo1MasAdRequestResultInfo;
import com.drateno.mas.error.Yodo1MasError;
import com.drateno.mas.mediation.Yodo1MasAdapterBase;
import com.drateno.mas.utils.Yodo1MasAdRequestTrackUtil;

/**
 * Base of rewarded ad adapters: keeps rewardStatus in step with the callbacks and reloads after an
 * ad-quality block.
 */
public abstract class Yodo1MasRewardAdapterBase extends Yodo1MasFullScreenAdAdapterBase {

    public Yodo1MasAdapterBase.AdvertStatus rewardStatus = Yodo1MasAdapterBase.AdvertStatus.NONE;

    public Yodo1MasRewardAdapterBase(Yodo1MasAdapterBase.AdId unitId) {
        this.unitId = unitId;
        this.adType = Yodo1Mas.AdType.Reward;
    }

    public void loadRewardAdvert(@NonNull Activity activity) {
        // Refreshed at every load from unitId; it is null when unitId is unset.
        adNetworkUnitId = getAdUnitId();
        prepareAdQualityForNewLoad(activity);
    }

    public void showRewardAdvertFromActivity(@NonNull Activity activity) {
    }

    public boolean isRewardAdLoaded() {
        return rewardStatus == Yodo1MasAdapterBase.AdvertStatus.LOADED;
    }

    public void destroy() {
        destroyAdQualityResources();
        // The status is reset after the ad-quality resources are released, so a destroyed adapter
        // reads as not loaded.
        rewardStatus = Yodo1MasAdapterBase.AdvertStatus.NONE;
    }

    @Override
    public void triggerQualityGatedReload(@NonNull Activity activity) {
        // The blocked ad is dropped, so the pending load no longer holds the adapter.
        rewardStatus = Yodo1MasAdapterBase.AdvertStatus.NONE;
        loadRewardAdvert(activity);
    }

    @Nullable
    @Override
    public Yodo1MasAdRequestResultInfo buildAdQualityTerminalAdRequestResult(@NonNull String message) {
        // Builds a failed request result with a null error code, the given message, and the
        // duration measured from adLoadStartTimeStamp.
        return Yodo1MasAdRequestTrackUtil.getMediationAdRequestResult(adType, advertCode, adSource,
                getAdUnitId(), false, getAdLoadDuration(), null, message);
    }

    @Override
    public void callbackLoad(@Nullable Yodo1MasAdRequestResultInfo result) {
        rewardStatus = Yodo1MasAdapterBase.AdvertStatus.LOADED;
        super.callbackLoad(result);
    }

    @Override
    public void callbackError(@NonNull Yodo1MasError error, int networkCode, @Nullable String networkMessage,
                              @Nullable Yodo1MasAdRequestResultInfo result) {
        rewardStatus = Yodo1MasAdapterBase.AdvertStatus.NONE;
        super.callbackError(error, networkCode, networkMessage, result);
    }

    @Override
    public void callbackOpen() {
        rewardStatus = Yodo1MasAdapterBase.AdvertStatus.SHOWING;
        super.callbackOpen();
    }

    @Override
    public void callbackClose() {
        rewardStatus = Yodo1MasAdapterBase.AdvertStatus.NONE;
        super.callbackClose();
    }
}
