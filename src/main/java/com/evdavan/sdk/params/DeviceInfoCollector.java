/*
 * Process-wide singleton that gathers device and network details into one LogParams object.
 * getInstance creates it lazily, and each call stores the given context's application context; on
 * the first call this also runs the full collection. Screen size, model, OS release, app version
 * and unique id are gathered once. Each later getParams call reruns collectNetworkInfo, which
 * overwrites the network, memory, disk, Wi-Fi and identifier fields on that same object, so every
 * caller shares and sees one mutable LogParams.
 */
package com.evdavan.sdk.params;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.evdavan.pay.util.DeviceUtil;
import com.evdavan.sdk.util.NetworkManager;
import com.evdavan.sdk.util.NetworkUtil2;

public class DeviceInfoCollector {
    private static DeviceInfoCollector instance;
    private Context appContext;
    private LogParams params;

    private DeviceInfoCollector() {
    }

    public static synchronized DeviceInfoCollector getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceInfoCollector();
        }
        // Runs on every call, so the stored context is always the latest caller's application
        // context; a null context throws NullPointerException here.
        instance.refreshContext(context);
        return instance;
    }

    private void refreshContext(Context context) {
        this.appContext = context.getApplicationContext();
        // Base info is collected only while no LogParams exists yet; later calls keep the existing
        // object.
        if (this.params == null) {
            collectBaseInfo(appContext);
        }
    }

    /**
     * Creates a fresh LogParams, so any earlier values are dropped; breakout is always 0, and
     * collectNetworkInfo at the end fills in the remaining fields.
     */
    private void collectBaseInfo(Context context) {
        this.params = new LogParams();
        this.params.setUniqueId(DeviceUtil.getDeviceId(context));
        this.params.setAppVersion(NetworkUtil2.getAppVersion(context));
        this.params.setMac(DeviceUtil.getMacAddress(context));

        this.params.setDeviceModel(Build.MODEL);
        String version = Build.VERSION.RELEASE;
        this.params.setDeviceSys(version);
        this.params.setBreakout(0);

        // screen resolution
        DisplayMetrics dm2 = context.getResources().getDisplayMetrics();
        int width2 = dm2.widthPixels;
        int height2 = dm2.heightPixels;
        // Uses the current display metrics, e.g. 1080 by 2340 pixels gives "1080X2340"; the order
        // follows the orientation at collection time.
        this.params.setPpi(width2 + "X" + height2);
        collectNetworkInfo(context);
    }

    /**
     * Writes into the existing params object and needs it to be non-null; both callers meet this,
     * collectBaseInfo by creating it first and getParams by calling this only in its else branch.
     */
    private void collectNetworkInfo(Context context) {
        // network type 1 is wifi, 0 is cellular
        if (NetworkManager.getInstance(context).getNetworkType() == 1) {
            this.params.setIp(NetworkManager.getWifiIp(context));
            this.params.setNetwork("wifi");
        } else if (NetworkManager.getInstance(context).getNetworkType() == 0) {
            this.params.setIp(NetworkManager.getLocalIpAddress());
            this.params.setNetwork("cell");
        } else {
            // Any network type other than 1 or 0 leaves ip null and labels the network "other".
            this.params.setIp(null);
            this.params.setNetwork("other");
        }

        // deviceCarrierName
        this.params.setDeviceCarrier(DeviceUtil.getCarrier(context));

        // memory
        this.params.setFreeMemory(DeviceUtil.getFreeMemory(context));
        this.params.setTotalMemory(DeviceUtil.getTotalMemory(context));

        // disk
        this.params.setFreeDisk(DeviceUtil.getFreeDisk());
        this.params.setTotalDisk(DeviceUtil.getTotalDisk());

        // set wifi ssid & bssid
        DeviceUtil.WifiData wifiInfo = DeviceUtil.getWifiData(context);
        this.params.setSsid(wifiInfo.ssid);
        this.params.setBssid(wifiInfo.bssid);

        // phone device info
        this.params.setDeviceName(DeviceUtil.getDeviceName());

        // sdkversion
        this.params.setSdkVersion("4.9.1");

        // ANDROID_ID
        this.params.setDeviceId(DeviceUtil.getAndroidId(context));

        // IMEI
        this.params.setImei(DeviceUtil.getImei(context));

        // OAID
        this.params.setMiitOAID(DeviceUtil.getOaid(context));

    }

    /**
     * A null params triggers the full collection; otherwise only the network-dependent fields are
     * refreshed. The same object is returned each time, so a reference taken earlier also shows
     * the new values.
     */
    public synchronized LogParams getParams() {
        if (this.params == null) {
            collectBaseInfo(appContext);
        } else {
            collectNetworkInfo(appContext);
        }
        return this.params;
    }
}
