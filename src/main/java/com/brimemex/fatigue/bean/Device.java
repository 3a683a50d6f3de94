/*
 * Plain holder of device details, filled only through its setters. Nothing in this class reads the
 * fields back, so they are reached only by serializing the whole object.
 */
package com.brimemex.fatigue.bean;

/**
 * Device details, sent as one JSON field. Unset fields are left out of the JSON.
 */
public class Device {

    /**
     * Each setter overwrites its field, and passing null clears the field again, so it is left out
     * as if never set.
     */
    private String deviceId;
    private String deviceModel;
    private String deviceSys;
    private String ndid;
    private String udid;
    private String idfa;
    private String deviceType;
    private String appVersion;
    private String sdkVersion;
    private String packageName;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setDeviceSys(String deviceSys) {
        this.deviceSys = deviceSys;
    }

    public void setNdid(String ndid) {
        this.ndid = ndid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public void setIdfa(String idfa) {
        this.idfa = idfa;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
