// Stand-in for the mediation SDK's (com.mcsdk) rewarded ad: a load succeeds while the device has an
// active network; a show plays a ready ad once. Every answer comes on the main thread.
package com.mcsdk.reward.api;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.mcsdk.core.api.MCAdInfo;
import com.mcsdk.core.api.MCAdRevenueListener;
import com.mcsdk.core.api.MCError;
import com.mcsdk.core.api.MCReward;

public class MCRewardedAd {

    public static final int ERROR_NO_NETWORK = -1009;
    public static final int ERROR_NOT_READY = -24;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Context context;
    private final String unitId;
    private MCRewardedAdListener listener;
    private MCAdRevenueListener revenueListener;
    private boolean ready;

    public MCRewardedAd(Context context, String unitId) {
        this.context = context.getApplicationContext();
        this.unitId = unitId;
    }

    public void setListener(MCRewardedAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MCAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public boolean isReady() {
        return ready;
    }

    public void loadAd() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm != null ? cm.getActiveNetworkInfo() : null;
        boolean online = network != null && network.isConnected();
        MAIN.post(() -> {
            if (listener == null) {
                return;
            }
            if (!online) {
                listener.onAdLoadFailed(new MCError(ERROR_NO_NETWORK, "No active network"));
                return;
            }
            MCAdInfo info = new MCAdInfo(unitId);
            ready = true;
            listener.onAdLoaded(info);
            if (revenueListener != null) {
                revenueListener.onAdRevenuePaid(info);
            }
        });
    }

    public void showAd(Activity activity, String placement) {
        MAIN.post(() -> {
            if (listener == null) {
                return;
            }
            MCAdInfo info = new MCAdInfo(unitId);
            if (!ready) {
                listener.onAdDisplayFailed(info, new MCError(ERROR_NOT_READY, "No ad is ready"));
                return;
            }
            ready = false;
            listener.onAdDisplayed(info);
            listener.onUserRewarded(info, new MCReward());
            listener.onAdHidden(info);
        });
    }

    public void destroy() {
        listener = null;
        revenueListener = null;
        ready = false;
    }
}
