package com.evdavan.pay.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A QR code the server made: for a payment the user name and code image address, for a login the game name and the token the code stands for.
 */
public class QrCodeInfo {

    @Expose
    @SerializedName("userName")
    private String userName;
    @Expose
    @SerializedName("qrCodeUrl")
    private String qrCodeUrl;
    @Expose
    @SerializedName("gameName")
    private String gameName;
    @Expose
    @SerializedName("qrToken")
    private String qrToken;

    public String getUserName() {
        return userName;
    }

    public String getQrCodeUrl() {
        return qrCodeUrl;
    }

    public String getGameName() {
        return gameName;
    }

    public String getQrToken() {
        return qrToken;
    }
}
