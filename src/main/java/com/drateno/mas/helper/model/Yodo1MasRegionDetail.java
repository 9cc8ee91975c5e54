/*
 * Mutable country code. Yodo1MasUmpUtil ignores an empty code and the literal unknown.
 */
package com.drateno.mas.helper.model;

public class Yodo1MasRegionDetail {

    public String countryCode;

    public Yodo1MasRegionDetail(String countryCode) {
        this.countryCode = countryCode;
    }
}
