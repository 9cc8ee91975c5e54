/*
 * Wraps one mediation SDK rewarded ad for the base reward adapter, so the base class can load it,
 * report on the load, show it, and receive its events. loadRewardAdvert() builds a new
 * MCRewardedAd for each load and attaches the two listener fields. Those listeners write the
 * inherited fields adSource, price, revenue and adRequestResult, then hand off to the base
 * callback methods. Call loadRewardAdvert() before showRewardAdvertFromActivity(): show does
 * nothing unless isRewardAdLoaded() is true, and destroy() releases the current SDK object.
 */
package com.drateno.mas.mediation.topon;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.mcsdk.core.api.MCAdInfo;
import com.mcsdk.core.api.MCAdRevenueListener;
import com.mcsdk.core.api.MCError;
import com.mcsdk.core.api.MCReward;
import com.mcsdk.reward.api.MCRewardedAd;
import com.mcsdk.reward.api.MCRewardedAdListener;
import com.drateno.mas.Yodo1Mas;
import com.drateno.mas.Yodo1MasLog;
import com.drateno.mas.error.Yodo1MasError;
import com.drateno.mas.mediation.Yodo1MasAdapterBase;
import com.drateno.mas.reward.Yodo1MasRewardAdapterBase;
import com.drateno.mas.utils.Yodo1MasAdRequestTrackUtil;

public class Yodo1MasTopOnHyperbidRewardAdapter extends Yodo1MasRewardAdapterBase {

    /**
     * Prefixes every log line and is also embedded in the Yodo1MasError messages built in the
     * listener.
     */
    private static final String TAG = "Yodo1MasTopOnHyperbidRe";

    /**
     * Stays null until the first load that gets past the guards; each later load destroys it and
     * replaces it.
     */
    private MCRewardedAd rewardAd;

    public Yodo1MasTopOnHyperbidRewardAdapter(Yodo1MasAdapterBase.AdId identifier) {
        super(identifier);
    }

    @Override
    public void destroy() {
        super.destroy();
        if (rewardAd != null) {
            rewardAd.destroy();
        }
    }

    @Override
    public boolean isRewardAdLoaded() {
        // Short-circuit order matters: the null check stops isReady() from throwing before any
        // load, and the base check adds the adapter's own status on top of the SDK's readiness.
        return rewardAd != null && rewardAd.isReady() && super.isRewardAdLoaded();
    }

    @Override
    public void loadRewardAdvert(@NonNull Activity activity) {
        // The base method runs first, so its bookkeeping happens even when this method returns
        // early below.
        super.loadRewardAdvert(activity);

        String adUnitId = getAdUnitId();
        // A null or empty unit id ends the load here, with no status change and no load or error
        // callback.
        if (TextUtils.isEmpty(adUnitId)) {
            return;
        }

        // A load already in flight makes a second call a no-op, and the caller gets no callback
        // for the dropped request.
        if (rewardStatus == Yodo1MasAdapterBase.AdvertStatus.LOADING) {
            return;
        }

        Yodo1MasLog.d(TAG, "method: loadRewardAdvert, loading reward ad...");
        rewardStatus = Yodo1MasAdapterBase.AdvertStatus.LOADING;

        // Start time of this load; both load listeners report getAdLoadDuration() with their
        // request results.
        adLoadStartTimeStamp = System.currentTimeMillis();

        // Every load builds a fresh ad object and destroys the one before. Listeners are attached
        // before loadAd() so that no callback is missed.
        if (rewardAd != null) {
            rewardAd.destroy();
        }
        rewardAd = new MCRewardedAd(activity, adUnitId);
        rewardAd.setListener(rewardedAdListener);
        rewardAd.setRevenueListener(revenueListener);
        rewardAd.loadAd();
    }

    @Override
    public void showRewardAdvertFromActivity(@NonNull Activity activity) {
        super.showRewardAdvertFromActivity(activity);
        // If the ad is not ready, nothing is shown and no error callback is raised here.
        if (isRewardAdLoaded()) {
            Yodo1MasLog.d(TAG, "method: showRewardAdvert, show reward ad...");
            rewardAd.showAd(activity, null);
        }
    }

    /**
     * One listener instance is created with the adapter and reused for every MCRewardedAd made by
     * later loads.
     */
    private final MCRewardedAdListener rewardedAdListener = new MCRewardedAdListener() {

        /**
         * Ad loaded.
         */
        @Override
        public void onAdLoaded(MCAdInfo mcAdInfo) {
            // Records the serving network and its placement so the success report and later
            // callbacks can name the source.
            adSource = mcAdInfo.getNetworkFirmName();
            adSourceUnitId = mcAdInfo.getNetworkPlacementId();
            Yodo1MasLog.d(TAG, "method: onAdLoaded, mediationName: " + mcAdInfo.getMediationName() + " networkName: " + mcAdInfo.getNetworkFirmName());

            adRequestResult = Yodo1MasAdRequestTrackUtil.getMediationAdRequestResult(
                    Yodo1Mas.AdType.Reward,
                    advertCode,
                    adSource,
                    adNetworkUnitId,
                    true,
                    getAdLoadDuration(),
                    null,
                    null);
            callbackLoad(adRequestResult);
        }

        /**
         * Ad load failed.
         */
        @Override
        public void onAdLoadFailed(MCError mcError) {
            String errorMessage = "method: onAdLoadFailed, errorCode: " + mcError.getAdapterErrorMap() + ", errorMessage: " + mcError.getMessage();
            Yodo1MasLog.d(TAG, errorMessage);
            // Clears price and revenue so a failed load does not carry values set by an earlier
            // revenue callback.
            price = 0;
            revenue = 0;
            // Load failures use -600202 and display failures use -600201, so the two cases can be
            // told apart downstream.
            Yodo1MasError error = new Yodo1MasError(-600202, TAG + ":{" + errorMessage + "}");

            // The failure report uses the adapter's own unit id, and passes the SDK error code as
            // a string together with its message.
            adRequestResult = Yodo1MasAdRequestTrackUtil.getMediationAdRequestResult(
                    Yodo1Mas.AdType.Reward,
                    advertCode,
                    adSource,
                    getAdUnitId(),
                    false,
                    getAdLoadDuration(),
                    String.valueOf(mcError.getCode()),
                    mcError.getMessage());
            callbackError(error, mcError.getCode(), mcError.getMessage(), adRequestResult);
        }

        @Override
        public void onAdDisplayed(MCAdInfo mcAdInfo) {
            Yodo1MasLog.d(TAG, "method: onAdDisplayed, mediationName: " + mcAdInfo.getMediationName() + ", networkName: " + mcAdInfo.getNetworkFirmName());
            callbackOpen();
        }

        @Override
        public void onAdDisplayFailed(MCAdInfo mcAdInfo, MCError mcError) {
            String errorMessage = "method: onAdDisplayed, mediationName: " + mcAdInfo.getMediationName() + ", networkName: " + mcAdInfo.getNetworkFirmName() + " errorCode: " + mcError.getCode() + " errorMessage: " + mcError.getMessage();
            Yodo1MasLog.d(TAG, errorMessage);
            price = 0;
            Yodo1MasError error = new Yodo1MasError(-600201, TAG + ":{" + errorMessage + "}");

            // A display failure sends no request result because no load report belongs to it;
            // revenue is left unchanged here.
            callbackError(error, mcError.getCode(), mcError.getMessage(), null);
        }

        @Override
        public void onAdHidden(MCAdInfo mcAdInfo) {
            Yodo1MasLog.d(TAG, "method: onAdDisplayed, mediationName: " + mcAdInfo.getMediationName() + ", networkName: " + mcAdInfo.getNetworkFirmName());
            // Resets the money fields after the ad closes, so the next ad starts from zero.
            price = 0;
            revenue = 0;
            callbackClose();
        }

        @Override
        public void onAdClicked(MCAdInfo mcAdInfo) {
            Yodo1MasLog.d(TAG, "onAdClicked: ");
            callbackClick();
        }

        /**
         * Ad started playing.
         *
         * @param mcAdInfo AdInfo
         */
        @Override
        public void onRewardedVideoStarted(MCAdInfo mcAdInfo) {
            // Playback start and completion are only logged; the reward is granted only in
            // onUserRewarded.
            Yodo1MasLog.d(TAG, "onRewardedVideoStarted: ");
        }

        /**
         * Ad completed playing.
         *
         * @param mcAdInfo AdInfo
         */
        @Override
        public void onRewardedVideoCompleted(MCAdInfo mcAdInfo) {
            Yodo1MasLog.d(TAG, "onRewardedVideoCompleted: ");
        }

        @Override
        public void onUserRewarded(MCAdInfo mcAdInfo, MCReward mcReward) {
            Yodo1MasLog.d(TAG, "method: onAdRewarded, mediationName: " + mcAdInfo.getMediationName() + " networkName: " + mcAdInfo.getNetworkFirmName());
            // Granting the reward depends on this callback alone; onUserRewardFailed below only
            // logs.
            callbackEarned();
        }

        @Override
        public void onUserRewardFailed(MCAdInfo mcAdInfo) {
            Yodo1MasLog.d(TAG, "onUserRewardFailed: ");
        }
    };

    private final MCAdRevenueListener revenueListener = new MCAdRevenueListener() {
        @Override
        public void onAdRevenuePaid(MCAdInfo mcAdInfo) {
            // Stores revenue, eCPM and precision for the base class; the pay-revenue callback
            // fires only when the inherited isMax flag is set.
            revenue = mcAdInfo.getRevenue();
            price = mcAdInfo.getEcpm();
            revenuePrecision = mcAdInfo.getRevenuePrecision();

            if (isMax) {
                callbackPayRevenue();
            }
        }
    };
}
