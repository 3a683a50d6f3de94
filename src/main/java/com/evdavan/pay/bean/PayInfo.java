package com.evdavan.pay.bean;

import com.evdavan.pay.UserInfo;

/**
 * The payer: user id and token, whether the account needs a verify step (a temporary account
 * does), and the pay mode and sub type from the stored pay configuration.
 */
public class PayInfo extends UserInfo {

    private boolean verifyEnabled;
    private int payMode;
    private int subType;

    public void set(long userId) {
        setUserId(userId);
    }

    public void set(String token) {
        setUserToken(token);
    }

    public void set(boolean verifyEnabled) {
        this.verifyEnabled = verifyEnabled;
    }

    public void set(int payMode) {
        this.payMode = payMode;
    }

    public void setExtra(int subType) {
        this.subType = subType;
    }

    public boolean isVerifyEnabled() {
        return verifyEnabled;
    }

    public int getPayMode() {
        return payMode;
    }

    public int getSubType() {
        return subType;
    }
}
