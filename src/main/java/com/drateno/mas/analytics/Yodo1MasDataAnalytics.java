package com.drateno.mas.analytics;

import androidx.annotation.NonNull;

import com.drateno.mas.Yodo1MasLog;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * Writes analytics events, with the shared properties their name calls for, to the log.
 */
public final class Yodo1MasDataAnalytics {

    public static final String TAG = "Yodo1MasDataAnalytics";

    private Yodo1MasDataAnalytics() {
    }

    public static void trackEvent(@NonNull String eventName, @NonNull JSONObject properties) {
        JSONObject event = Yodo1MasPropertyGroupResolver.resolveSharedProperties(eventName);
        try {
            // The event's own keys overwrite the shared ones.
            for (Iterator<String> keys = properties.keys(); keys.hasNext(); ) {
                String key = keys.next();
                event.put(key, properties.get(key));
            }
        } catch (Exception ignored) {
        }
        Yodo1MasLog.d(TAG, eventName + " " + event);
    }
}
