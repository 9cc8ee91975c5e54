/*
 * Maps analytics event names to the property groups each event needs, and builds a JSON object
 * holding only those groups' shared values. A static table, filled once at class load, links each
 * known event name to an EnumSet. resolveSharedProperties walks that set and reads current values
 * from the privacy, UMP and device-profile singletons, adding each key only once. Unknown events
 * yield an empty object.
 */
package com.drateno.mas.analytics;

import com.drateno.mas.deviceprofile.Yodo1MasDeviceProfileProvider;
import com.drateno.mas.helper.Yodo1MasPrivacy;
import com.drateno.mas.impl.ump.Yodo1MasUmpHelper;
import com.drateno.mas.impl.ump.util.Yodo1MasUmpUtil;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 事件参数按需解析器：根据事件类型只注入需要的 sharedProperties 分组。
 */
public final class Yodo1MasPropertyGroupResolver {

    /**
     * Keyed by exact, case-sensitive event name. Several names point at the same EnumSet instance;
     * for example adShow, adImpression and adRewardEarned all share adShowBase.
     */
    private static final Map<String, EnumSet<Yodo1MasPropertyGroup>> EVENT_GROUPS = new HashMap<>();

    static {
        EnumSet<Yodo1MasPropertyGroup> adShowBase = EnumSet.of(
                Yodo1MasPropertyGroup.SESSION_FORMAT,
                Yodo1MasPropertyGroup.MEDIATION,
                Yodo1MasPropertyGroup.NETWORK,
                Yodo1MasPropertyGroup.DEVELOPER,
                Yodo1MasPropertyGroup.USER_IDENTITY,
                Yodo1MasPropertyGroup.CONSENT,
                Yodo1MasPropertyGroup.UMP,
                Yodo1MasPropertyGroup.REVENUE,
                Yodo1MasPropertyGroup.DEVICE_DYNAMIC
        );

        EnumSet<Yodo1MasPropertyGroup> adClosedBase = EnumSet.of(
                Yodo1MasPropertyGroup.SESSION_FORMAT,
                Yodo1MasPropertyGroup.MEDIATION,
                Yodo1MasPropertyGroup.NETWORK,
                Yodo1MasPropertyGroup.CONSENT,
                Yodo1MasPropertyGroup.UMP,
                Yodo1MasPropertyGroup.REVENUE,
                Yodo1MasPropertyGroup.DEVICE_DYNAMIC
        );

        EnumSet<Yodo1MasPropertyGroup> qualityBase = EnumSet.of(
                Yodo1MasPropertyGroup.SESSION_FORMAT,
                Yodo1MasPropertyGroup.MEDIATION,
                Yodo1MasPropertyGroup.NETWORK
        );

        EnumSet<Yodo1MasPropertyGroup> loadCalledBase = EnumSet.of(
                Yodo1MasPropertyGroup.SESSION_FORMAT,
                Yodo1MasPropertyGroup.CONSENT,
                Yodo1MasPropertyGroup.UMP,
                Yodo1MasPropertyGroup.DEVICE_DYNAMIC
        );

        EnumSet<Yodo1MasPropertyGroup> showCalledBase = EnumSet.of(
                Yodo1MasPropertyGroup.SESSION_FORMAT,
                Yodo1MasPropertyGroup.MEDIATION,
                Yodo1MasPropertyGroup.NETWORK,
                Yodo1MasPropertyGroup.CONSENT,
                Yodo1MasPropertyGroup.UMP,
                Yodo1MasPropertyGroup.DEVICE_DYNAMIC
        );

        // readyChecked and requestV2 hold the same four groups as loadCalledBase but are separate
        // instances, so changing one does not affect the others.
        EnumSet<Yodo1MasPropertyGroup> readyChecked = EnumSet.of(
                Yodo1MasPropertyGroup.SESSION_FORMAT,
                Yodo1MasPropertyGroup.CONSENT,
                Yodo1MasPropertyGroup.UMP,
                Yodo1MasPropertyGroup.DEVICE_DYNAMIC
        );

        EnumSet<Yodo1MasPropertyGroup> requestV2 = EnumSet.of(
                Yodo1MasPropertyGroup.SESSION_FORMAT,
                Yodo1MasPropertyGroup.CONSENT,
                Yodo1MasPropertyGroup.UMP,
                Yodo1MasPropertyGroup.DEVICE_DYNAMIC
        );

        EnumSet<Yodo1MasPropertyGroup> deviceProfile = EnumSet.of(
                Yodo1MasPropertyGroup.CONSENT,
                Yodo1MasPropertyGroup.UMP,
                Yodo1MasPropertyGroup.DEVICE_DYNAMIC
        );

        EVENT_GROUPS.put("adShow", adShowBase);
        EVENT_GROUPS.put("adImpression", adShowBase);
        EVENT_GROUPS.put("adRewardEarned", adShowBase);
        EVENT_GROUPS.put("adClosed", adClosedBase);
        EVENT_GROUPS.put("adQualityBlocked", qualityBase);
        EVENT_GROUPS.put("adQualityAnalyzed", qualityBase);
        EVENT_GROUPS.put("adQualityTimeout", qualityBase);
        EVENT_GROUPS.put("adLoadCalled", loadCalledBase);
        EVENT_GROUPS.put("adShowCalled", showCalledBase);
        EVENT_GROUPS.put("adReadyChecked", readyChecked);
        EVENT_GROUPS.put("adRequestV2", requestV2);
        EVENT_GROUPS.put("deviceProfile", deviceProfile);
    }

    private Yodo1MasPropertyGroupResolver() {
    }

    /**
     * Returns the table's own set, not a copy, so mutating it changes the groups for every event
     * name sharing that instance. Returns null for an unregistered name.
     */
    public static EnumSet<Yodo1MasPropertyGroup> getGroupsForEvent(String eventName) {
        return EVENT_GROUPS.get(eventName);
    }

    /**
     * Adds a key only when both key and value are non-null and the key is not already present, so
     * the first group to supply a key wins. Exceptions from JSONObject.put, such as a
     * JSONException for a NaN or infinite double, are swallowed and the key is left out.
     */
    private static void putIfAbsent(JSONObject target, String key, Object value) {
        try {
            if (key == null || value == null || target.has(key)) {
                return;
            }
            target.put(key, value);
        } catch (Exception ignored) {
        }
    }

    public static JSONObject resolveSharedProperties(String eventName) {
        JSONObject result = new JSONObject();
        EnumSet<Yodo1MasPropertyGroup> groups = EVENT_GROUPS.get(eventName);
        // Unregistered names, including null because HashMap accepts a null lookup, return an
        // empty object rather than null.
        if (groups == null) {
            return result;
        }

        // EnumSet iterates in the enum's declaration order. Together with putIfAbsent, that order
        // decides which group's value is kept if two groups ever produce the same key.
        for (Yodo1MasPropertyGroup group : groups) {
            switch (group) {
                // These groups add no keys here. For example, adQualityBlocked maps only to
                // SESSION_FORMAT, MEDIATION and NETWORK, so it resolves to an empty object.
                case SESSION_FORMAT:
                    break;
                case MEDIATION:
                    break;
                case NETWORK:
                    break;
                case DEVELOPER:
                    break;
                case USER_IDENTITY:
                    break;
                case CONSENT:
                    // Each call fetches the privacy singleton afresh, so the values reflect the
                    // state at resolve time.
                    putIfAbsent(result, "GDPRValue", Yodo1MasPrivacy.getInstance().getGDPRValueForAnalytics());
                    putIfAbsent(result, "COPPAValue", Yodo1MasPrivacy.getInstance().getCOPPAValueForAnalytics());
                    putIfAbsent(result, "CCPAValue", Yodo1MasPrivacy.getInstance().getCCPAValueForAnalytics());
                    break;
                case UMP:
                    putIfAbsent(result, "isEUCountry", Yodo1MasUmpUtil.isEUCountry());
                    putIfAbsent(result, "umpConsentStatus", Yodo1MasUmpHelper.getInstance().getConsentStatusString());
                    break;
                case REVENUE:
                    break;
                case DEVICE_DYNAMIC:
                    Yodo1MasDeviceProfileProvider deviceProfileProvider = Yodo1MasDeviceProfileProvider.getInstance();
                    // Every entry of the provider's map is copied, and entries with null values
                    // are dropped by putIfAbsent.
                    for (Map.Entry<String, Object> entry : deviceProfileProvider.getAdEventProperties().entrySet()) {
                        putIfAbsent(result, entry.getKey(), entry.getValue());
                    }
                    break;
            }
        }
        return result;
    }
}
