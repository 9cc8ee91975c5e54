/*
 * One shared holder whose setter replaces the whole detail. Yodo1MasUmpUtil reads it to choose the
 * country for EU checks.
 */
package com.drateno.mas.helper;

import com.drateno.mas.helper.model.Yodo1MasRegionDetail;

/**
 * Holds the region detail that the app's configuration delivered; null until then.
 */
public final class Yodo1MasRegionDetailHelper {

    private static final Yodo1MasRegionDetailHelper INSTANCE = new Yodo1MasRegionDetailHelper();

    /**
     * volatile, so a detail set on one thread is seen by readers on other threads without locking.
     */
    private volatile Yodo1MasRegionDetail regionDetail;

    private Yodo1MasRegionDetailHelper() {
    }

    public static Yodo1MasRegionDetailHelper getInstance() {
        return INSTANCE;
    }

    public Yodo1MasRegionDetail getRegionDetail() {
        return regionDetail;
    }

    public void setRegionDetail(Yodo1MasRegionDetail regionDetail) {
        this.regionDetail = regionDetail;
    }
}
