/*
 * Holds the AdType enum, whose lowercase name strings, rather than the constant names, go into ad
 * request results as their adType.
 */
package com.drateno.mas;

public final class Yodo1Mas {

    private Yodo1Mas() {
    }

    public enum AdType {
        Banner("banner"),
        Interstitial("interstitial"),
        Reward("reward"),
        Native("native");

        private final String name;

        AdType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
