/*
 * Mutable holder for device and network values, filled by DeviceInfoCollector and rendered on one
 * line by toString. Several fields have a setter but no getter. subscriberId, extid and phoneNum
 * have neither, so they stay null and print as 'null'. deviceName starts as an empty string, while
 * the other fields keep Java defaults until set. toString lists every field except deviceId.
 */
package com.evdavan.sdk.params;

public class LogParams {
    private String ip;
    private String appVersion;
    private String deviceId;
    private String imei;
    /**
     * Has no setter or getter, so it stays null.
     */
    private String subscriberId;
    private String mac;
    private String extid;
    private String deviceModel;
    private String deviceSys;
    private String deviceCarrier;
    /**
     * DeviceInfoCollector always sets this to 0.
     */
    private int breakout;
    private long freeMemory;
    private long totalMemory;
    private long freeDisk;
    private long totalDisk;
    /**
     * Holds the screen size as a width-X-height pixel string such as "1080X2340", not a density
     * value.
     */
    private String ppi;
    /**
     * DeviceInfoCollector sets one of "wifi", "cell" or "other".
     */
    private String network;
    private String phoneNum;
    private String uniqueId;
    private String sdkVersion;
    private String ssid;
    private String bssid;
    /**
     * Starts as an empty string, so toString shows '' until a name is set.
     */
    private String deviceName = "";
    private String miitOAID;

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getDeviceSys() {
        return deviceSys;
    }

    public void setDeviceSys(String deviceSys) {
        this.deviceSys = deviceSys;
    }

    public void setDeviceCarrier(String deviceCarrier) {
        this.deviceCarrier = deviceCarrier;
    }

    public void setBreakout(int breakout) {
        this.breakout = breakout;
    }

    public void setTotalMemory(long totalMemory) {
        this.totalMemory = totalMemory;
    }

    public void setFreeMemory(long freeMemory) {
        this.freeMemory = freeMemory;
    }

    public void setFreeDisk(long freeDisk) {
        this.freeDisk = freeDisk;
    }

    public void setTotalDisk(long totalDisk) {
        this.totalDisk = totalDisk;
    }

    public void setPpi(String ppi) {
        this.ppi = ppi;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getMiitOAID() {
        return miitOAID;
    }

    public void setMiitOAID(String miitOAID) {
        this.miitOAID = miitOAID;
    }

    /**
     * String fields are wrapped in single quotes and numbers are not; null strings print as
     * 'null'. The labels PPI, SSID and BSSID use different casing from their field names.
     */
    @Override
    public String toString() {
        return "LogParams{" +
                "ip='" + ip + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", imei='" + imei + '\'' +
                ", subscriberId='" + subscriberId + '\'' +
                ", mac='" + mac + '\'' +
                ", extid='" + extid + '\'' +
                ", deviceModel='" + deviceModel + '\'' +
                ", deviceSys='" + deviceSys + '\'' +
                ", deviceCarrier='" + deviceCarrier + '\'' +
                ", breakout=" + breakout +
                ", freeMemory=" + freeMemory +
                ", totalMemory=" + totalMemory +
                ", freeDisk=" + freeDisk +
                ", totalDisk=" + totalDisk +
                ", PPI='" + ppi + '\'' +
                ", network='" + network + '\'' +
                ", phoneNum='" + phoneNum + '\'' +
                ", uniqueId='" + uniqueId + '\'' +
                ", sdkVersion='" + sdkVersion + '\'' +
                ", SSID='" + ssid + '\'' +
                ", BSSID='" + bssid + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", miitOAID='" + miitOAID + '\'' +
                '}';
    }
}
