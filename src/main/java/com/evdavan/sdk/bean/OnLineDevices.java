/*
 * Describes one device the account is logged in on and lets it travel in an Intent or Bundle as a
 * Parcel; writeToParcel and CREATOR share one field order.
 */
package com.evdavan.sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A device the account is logged in on: id, name and type (1 iOS, 2 Android, 4 PC).
 */
public class OnLineDevices implements Parcelable {

    private String deviceId;
    private String deviceName;
    private int deviceType;

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getDeviceType() {
        return deviceType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is deviceId, deviceName, deviceType; createFromParcel reads the same three values
        // in this order, and a mismatch would shift them.
        dest.writeString(deviceId);
        dest.writeString(deviceName);
        dest.writeInt(deviceType);
    }

    public static final Creator<OnLineDevices> CREATOR = new Creator<OnLineDevices>() {
        @Override
        public OnLineDevices createFromParcel(Parcel in) {
            // Built empty and filled directly, since the class has no setters.
            OnLineDevices device = new OnLineDevices();
            device.deviceId = in.readString();
            device.deviceName = in.readString();
            device.deviceType = in.readInt();
            return device;
        }

        @Override
        public OnLineDevices[] newArray(int size) {
            return new OnLineDevices[size];
        }
    };
}
