package com.evdavan.sdk.bean;

/**
 * A scanned QR code: whether it is a PC login code, the game and the PC app it is for.
 */
public class QrInfo {

    private boolean loginQrCode;
    private String gameName;
    private String pcAppId;

    public boolean isLoginQrCode() {
        return loginQrCode;
    }

    public String getGameName() {
        return gameName;
    }

    public String getPcAppId() {
        return pcAppId;
    }
}
