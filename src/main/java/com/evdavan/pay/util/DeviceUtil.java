package com.evdavan.pay.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.evdavan.sdk.util.NetworkManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * What the requests tell the server about the device. A value the system does not give (no
 * permission, no such service) is "" or 0.
 */
public class DeviceUtil {

    /** The connected Wi-Fi network's name and access point. */
    public static class WifiData {
        public String ssid = "";
        public String bssid = "";
    }

    /** An id made once per installation and kept in the app's preferences. */
    public static synchronized String getDeviceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("evdavan_device", Context.MODE_PRIVATE);
        String id = prefs.getString("deviceId", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("deviceId", id).apply();
        }
        return id;
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** Needs READ_PHONE_STATE, and newer systems give it to no app. */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        try {
            String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return imei == null ? "" : imei;
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** The advertising id (OAID) needs the device maker's id service, which this build does not carry. */
    public static String getOaid(Context context) {
        return "";
    }

    @SuppressLint("HardwareIds")
    public static String getMacAddress(Context context) {
        WifiInfo info = wifiInfo(context);
        return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
    }

    public static String getCarrier(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || tm.getNetworkOperatorName() == null ? "" : tm.getNetworkOperatorName();
    }

    public static long getFreeMemory(Context context) {
        return memoryInfo(context).availMem;
    }

    public static long getTotalMemory(Context context) {
        return memoryInfo(context).totalMem;
    }

    public static long getFreeDisk() {
        return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
    }

    public static long getTotalDisk() {
        return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes();
    }

    public static WifiData getWifiData(Context context) {
        WifiData data = new WifiData();
        WifiInfo info = wifiInfo(context);
        if (info != null) {
            data.ssid = info.getSSID() == null ? "" : info.getSSID();
            data.bssid = info.getBSSID() == null ? "" : info.getBSSID();
        }
        return data;
    }

    /** The device's own name (Build.DEVICE); callers fall back to the model when it is empty. */
    public static String getDeviceName() {
        return Build.DEVICE;
    }

    /** "net" network (wifi, cell, none), "dtp" device type (model), "dss" system version, "udid" device id, "ndid" Android id. */
    public static Map<String, String> getDeviceInfo(Context context) {
        int type = NetworkManager.getInstance(context).getNetworkType();
        Map<String, String> info = new HashMap<>();
        info.put("net", type == 1 ? "wifi" : type == 0 ? "cell" : "none");
        info.put("dtp", Build.MODEL);
        info.put("dss", Build.VERSION.RELEASE);
        info.put("udid", getDeviceId(context));
        info.put("ndid", getAndroidId(context));
        return info;
    }

    /** Whether this device must pay on the web pay page instead of the in-app one: no device here does. */
    public static boolean useForwardPay() {
        return false;
    }

    private static WifiInfo wifiInfo(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm == null ? null : wm.getConnectionInfo();
    }

    private static ActivityManager.MemoryInfo memoryInfo(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }
}
