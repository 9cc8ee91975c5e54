package com.drateno.mas.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public final class Yodo1MasUtils {

    private Yodo1MasUtils() {
    }

    /**
     * The GP area when the device carries the Google Play Store, else the CN area.
     */
    public static boolean isAreaGP(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
