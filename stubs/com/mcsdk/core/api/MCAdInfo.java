// Stand-in for the mediation SDK's (com.mcsdk) ad info: what the SDK reports about a loaded ad.
package com.mcsdk.core.api;

public class MCAdInfo {

    static final String SDK_NAME = "mcsdk";

    private final String placementId;

    public MCAdInfo(String placementId) {
        this.placementId = placementId;
    }

    public String getMediationName() {
        return SDK_NAME;
    }

    public String getNetworkFirmName() {
        return SDK_NAME;
    }

    public String getNetworkPlacementId() {
        return placementId;
    }

    /** No ad network pays here, so revenue and eCPM are nil and their precision undisclosed. */
    public double getRevenue() {
        return 0;
    }

    public double getEcpm() {
        return 0;
    }

    public String getRevenuePrecision() {
        return "undisclosed";
    }
}
