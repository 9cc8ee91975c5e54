// Stand-in for the YSO Network ad SDK's entry class: its version, its initialize call and
// the initialized state that call leaves.
package com.ysocorp.ysonetwork;

import android.content.Context;

public class YsoNetwork {

    public static final String SDK_VERSION = "1.0.0";

    private static volatile boolean initialized;

    public static void initialize(Context context) {
        initialized = true;
    }

    public static boolean isInitialize() {
        return initialized;
    }
}
