/*
 * One shared holder of the consent status, kept as one of the int constants below. The consent
 * flow sets it, and it is read back as a lowercase label.
 */
package com.drateno.mas.impl.ump;

/**
 * Holds the consent status that the consent flow reported (UNKNOWN until then).
 */
public final class Yodo1MasUmpHelper {

    public static final int UNKNOWN = 0;
    public static final int NOT_REQUIRED = 1;
    public static final int REQUIRED = 2;
    public static final int OBTAINED = 3;

    private static final Yodo1MasUmpHelper INSTANCE = new Yodo1MasUmpHelper();

    /**
     * volatile, so a status set on one thread is seen by readers on other threads without locking.
     */
    private volatile int consentStatus = UNKNOWN;

    private Yodo1MasUmpHelper() {
    }

    public static Yodo1MasUmpHelper getInstance() {
        return INSTANCE;
    }

    public void setConsentStatus(int consentStatus) {
        this.consentStatus = consentStatus;
    }

    public String getConsentStatusString() {
        // Any int outside 1 to 3, including UNKNOWN, reads as unknown: a value of 5 gives unknown.
        switch (consentStatus) {
            case NOT_REQUIRED:
                return "not_required";
            case REQUIRED:
                return "required";
            case OBTAINED:
                return "obtained";
            default:
                return "unknown";
        }
    }
}
