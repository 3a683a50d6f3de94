/*
 * Holds SDK settings that ConfigStore turns into JSON and back with Gson. The @SerializedName keys
 * fix the stored JSON names, so renaming a Java field keeps old saved configs readable. @Expose
 * only matters to a Gson built to require it, and ConfigStore's plain new Gson() writes every
 * field anyway.
 */
package com.evdavan.pay;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 配置类
 *
 */
public class SdkConfig {
    @Expose
    @SerializedName("isDebugLog")
    private boolean isDebugLog;
    @Expose
    @SerializedName("appId")
    private int appId;
    @Expose
    @SerializedName("appKey")
    private String appKey;
    @Expose
    @SerializedName("channelId")
    private int channelId;
    /**
     * Has no getter or setter; it is only filled from stored JSON and printed by toString.
     */
    @Expose
    @SerializedName("screenOrientation")
    private int screenOrientation;
    @Expose
    @SerializedName("isFullScreen")
    private boolean isFullScreen;


    /**
     * There is no getter, so the flag is only written to JSON and shown in toString.
     */
    public void setDebugLog(boolean debugLog) {
        isDebugLog = debugLog;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public boolean isFullScreen() {
        return isFullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        this.isFullScreen = fullScreen;
    }

    @Override
    public String toString() {
        // The output includes the app key as plain text.
        return "Config{" +
                "isDebugLog=" + isDebugLog +
                ", appId=" + appId +
                ", appKey='" + appKey + '\'' +
                ", channelId=" + channelId +
                ", screenOrientation=" + screenOrientation +
                ", isFullScreen=" + isFullScreen +
                '}';
    }
}
