// Stand-in for the mediation SDK's (com.mcsdk) paid-revenue listener.
package com.mcsdk.core.api;

public interface MCAdRevenueListener {
    void onAdRevenuePaid(MCAdInfo adInfo);
}
