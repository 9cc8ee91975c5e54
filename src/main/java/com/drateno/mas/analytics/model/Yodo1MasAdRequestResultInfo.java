package com.drateno.mas.analytics.model;

/**
 * Outcome of one ad request, reported with the load or error callback.
 */
public class Yodo1MasAdRequestResultInfo {
    public String adType;
    public String mediation;
    public String adSource;
    public String unitId;
    public boolean success;
    public long loadDuration;
    public String errorCode;
    public String errorMessage;
    public String adQualityResult = "";
}
