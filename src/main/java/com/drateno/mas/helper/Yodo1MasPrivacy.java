package com.drateno.mas.helper;

/**
 * The privacy choices the app set: GDPR consent, COPPA (child-directed) and CCPA (do not sell).
 * Each is null until the app sets it.
 */
public final class Yodo1MasPrivacy {

    private static final Yodo1MasPrivacy INSTANCE = new Yodo1MasPrivacy();

    private volatile Boolean gdpr;
    private volatile Boolean coppa;
    private volatile Boolean ccpa;

    private Yodo1MasPrivacy() {
    }

    public static Yodo1MasPrivacy getInstance() {
        return INSTANCE;
    }

    public void setGDPR(boolean userConsent) {
        gdpr = userConsent;
    }

    public void setCOPPA(boolean ageRestricted) {
        coppa = ageRestricted;
    }

    public void setCCPA(boolean doNotSell) {
        ccpa = doNotSell;
    }

    public Boolean getGDPRValueForAnalytics() {
        return gdpr;
    }

    public Boolean getCOPPAValueForAnalytics() {
        return coppa;
    }

    public Boolean getCCPAValueForAnalytics() {
        return ccpa;
    }
}
