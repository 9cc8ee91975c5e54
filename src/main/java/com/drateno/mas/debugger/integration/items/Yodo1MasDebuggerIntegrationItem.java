/*
 * Base of the debugger's per-network integration rows. Subclasses supply the network name and
 * adapter names, while this class parcels the SDK status and version as two strings in a fixed
 * order.
 */
package com.drateno.mas.debugger.integration.items;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

public abstract class Yodo1MasDebuggerIntegrationItem implements Parcelable {

    public enum SdkStatus {
        Initialized, Uninitialized, Null
    }

    protected SdkStatus sdkStatus;
    protected String sdkVersion;

    public Yodo1MasDebuggerIntegrationItem(Context context) {
    }

    public Yodo1MasDebuggerIntegrationItem(Parcel in) {
        String status = in.readString();
        // A null string stands for a null status. A name that matches no constant makes valueOf
        // throw IllegalArgumentException.
        sdkStatus = status == null ? null : SdkStatus.valueOf(status);
        sdkVersion = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the order the Parcel constructor reads them: status name first, then version.
        dest.writeString(sdkStatus == null ? null : sdkStatus.name());
        dest.writeString(sdkVersion);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public abstract String getNetworkName();

    public abstract String adapterNameOfApplovin();

    public abstract String adapterNameOfAdMob();

    public abstract String adapterNameOfIronSource();

    public abstract String adapterNameOfDrateno();
}
