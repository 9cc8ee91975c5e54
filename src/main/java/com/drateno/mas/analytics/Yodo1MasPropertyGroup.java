package com.drateno.mas.analytics;

/** Groups of shared event properties; declaration order decides which group wins a shared key. */
public enum Yodo1MasPropertyGroup {
    SESSION_FORMAT,
    MEDIATION,
    NETWORK,
    DEVELOPER,
    USER_IDENTITY,
    CONSENT,
    UMP,
    REVENUE,
    DEVICE_DYNAMIC
}
