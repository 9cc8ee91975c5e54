package com.drateno.mas;

import androidx.annotation.NonNull;

/**
 * Logs a caught exception under the caller's tag, after the caller's message.
 */
public final class ExceptionLogger {

    private ExceptionLogger() {
    }

    public static void log(@NonNull Throwable e, @NonNull StringBuilder message, String tag) {
        Yodo1MasLog.w(tag, message.append(e).toString());
    }
}
