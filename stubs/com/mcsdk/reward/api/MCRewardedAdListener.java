// Stand-in for the mediation SDK's (com.mcsdk) rewarded-ad listener.
package com.mcsdk.reward.api;

import com.mcsdk.core.api.MCAdInfo;
import com.mcsdk.core.api.MCError;
import com.mcsdk.core.api.MCReward;

public interface MCRewardedAdListener {
    void onAdLoaded(MCAdInfo adInfo);

    void onAdLoadFailed(MCError error);

    void onAdDisplayed(MCAdInfo adInfo);

    void onAdDisplayFailed(MCAdInfo adInfo, MCError error);

    void onAdHidden(MCAdInfo adInfo);

    void onAdClicked(MCAdInfo adInfo);

    void onRewardedVideoStarted(MCAdInfo adInfo);

    void onRewardedVideoCompleted(MCAdInfo adInfo);

    void onUserRewarded(MCAdInfo adInfo, MCReward reward);

    void onUserRewardFailed(MCAdInfo adInfo);
}
