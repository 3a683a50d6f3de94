package com.evdavan.sdk.bean;

/**
 * The session check (sdkValidate) reply: the masked e-mail and phone shown to the user and whether the account is overseas.
 */
public class LoginInfo {

    private String showEmail;
    private String showPhone;
    private short oversea;

    public String getShowEmail() {
        return showEmail;
    }

    public void setShowEmail(String showEmail) {
        this.showEmail = showEmail;
    }

    public String getShowPhone() {
        return showPhone;
    }

    public void setShowPhone(String showPhone) {
        this.showPhone = showPhone;
    }

    public short getOversea() {
        return oversea;
    }

    public void setOversea(short oversea) {
        this.oversea = oversea;
    }
}
