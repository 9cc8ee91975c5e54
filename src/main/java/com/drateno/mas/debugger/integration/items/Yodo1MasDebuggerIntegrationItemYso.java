/*
 * Reports the YSO Network SDK's presence, initialization state and version to the debugger
 * integration list, along with the adapter class names the mediation layers use. The constructor
 * probes the SDK class, calls its static isInitialize and reads SDK_VERSION by reflection. The
 * Parcel constructor and CREATOR let the item be passed between Android components.
 */
package com.drateno.mas.debugger.integration.items;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.ysocorp.ysonetwork.YsoNetwork;

import java.lang.reflect.Method;

public class Yodo1MasDebuggerIntegrationItemYso extends Yodo1MasDebuggerIntegrationItem {
    public Yodo1MasDebuggerIntegrationItemYso(Context context) {
        super(context);

        // clasz stays null when the SDK is absent (NoClassDefFoundError), and the status then
        // becomes Null.
        Class<?> clasz = null;
        try {
            // Touching the class literal forces loading, which throws NoClassDefFoundError when
            // the SDK is not on the classpath.
            clasz = YsoNetwork.class;
        } catch (Exception | NoClassDefFoundError e) {
        }
        if (clasz != null) {
            try {
                boolean isInit = false;
                // isInitialize is invoked as a static method. A non-Boolean result leaves isInit
                // false, and any reflection failure also yields Uninitialized.
                Method method = clasz.getMethod("isInitialize");
                Object result = method.invoke(null);
                if (result instanceof Boolean) {
                    isInit = (Boolean) result;
                }
                sdkStatus = isInit ? SdkStatus.Initialized : SdkStatus.Uninitialized;
            } catch (Exception e) {
                sdkStatus = SdkStatus.Uninitialized;
            }
            try {
                // The argument to get is ignored for a static field. If the field is absent or not
                // a String, the constructor throws RuntimeException.
                sdkVersion = (String) clasz.getField("SDK_VERSION").get(clasz);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        } else {
            sdkStatus = SdkStatus.Null;
        }
    }

    public Yodo1MasDebuggerIntegrationItemYso(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<Yodo1MasDebuggerIntegrationItemYso> CREATOR = new Parcelable.Creator<Yodo1MasDebuggerIntegrationItemYso>() {
        @Override
        public Yodo1MasDebuggerIntegrationItemYso createFromParcel(Parcel in) {
            return new Yodo1MasDebuggerIntegrationItemYso(in);
        }

        @Override
        public Yodo1MasDebuggerIntegrationItemYso[] newArray(int size) {
            return new Yodo1MasDebuggerIntegrationItemYso[size];
        }
    };

    @Override
    public String getNetworkName() {
        return "YSO Network";
    }

    @Override
    public String adapterNameOfApplovin() {
        return "com.applovin.mediation.adapters.YsoNetworkMediationAdapter";
    }

    @Override
    public String adapterNameOfAdMob() {
        // Null means no AdMob or IronSource adapter class name is given for this network.
        return null;
    }

    @Override
    public String adapterNameOfIronSource() {
        return null;
    }

    @Override
    public String adapterNameOfDrateno() {
        return "com.drateno.mas.mediation.yso.Yodo1MasYsoAdapter";
    }
}
