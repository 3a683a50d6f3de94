/*
 * Stand-in for the maker's device framework (com.brimemex.framework.base.device.DeviceUtils), which
 * no registry serves: a device UUID made once and kept in the app's SharedPreferences.
 */
package com.brimemex.framework.base.device;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class DeviceUtils {

    private DeviceUtils() {
    }

    public static synchronized String getDeviceUUID(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("device_utils", Context.MODE_PRIVATE);
        String uuid = preferences.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            preferences.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }
}
