/*
 * Holds a user's id and token, which BasePayManager fills in through setUserInfo.
 */
package com.evdavan.pay;

/**
 * Model UserInfo
 */
public class UserInfo {
    /** 用户ID */
    private long userId;
    /** 用户Token */
    private String userToken;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    @Override
    public String toString() {
        // The output includes the user token as plain text.
        return "UserInfo{" +
                "userId=" + userId +
                ", userToken='" + userToken + '\'' +
                '}';
    }
}
