package com.drateno.mas.mediation;

/**
 * Shared types of the mediation adapters.
 */
public abstract class Yodo1MasAdapterBase {

    public enum AdvertStatus {
        NONE,
        LOADING,
        LOADED,
        SHOWING
    }

    /** Identifies one ad unit; adId is the unit id the network is asked for. */
    public static class AdId {
        public final String adId;

        public AdId(String adId) {
            this.adId = adId;
        }
    }
}
