/*
 * Thin static wrappers over android.util.Log that write debug and warning lines under the caller's
 * tag.
 */
package com.drateno.mas;

import android.util.Log;

public final class Yodo1MasLog {

    private Yodo1MasLog() {
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }
}
