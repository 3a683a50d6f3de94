package com.evdavan.pay.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The state of a login QR code as the scanning side reports it: status, the app ids, and the user id and token once confirmed.
 */
public class LoginInfo {

    @Expose
    @SerializedName("status")
    private int status;
    @Expose
    @SerializedName("appId")
    private int appId;
    @Expose
    @SerializedName("scanAppId")
    private int scanAppId;
    @Expose
    @SerializedName("uid")
    private long uid;
    @Expose
    @SerializedName("token")
    private String token;

    public int getStatus() {
        return status;
    }

    public int getAppId() {
        return appId;
    }

    public int getScanAppId() {
        return scanAppId;
    }

    public long getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }
}
