/*
 * Holds one session token string, which BasePayManager reads and writes.
 */
package com.evdavan.pay;

/**
 * Model SessionToken
 * 模型SessionToken 
 */
public class SessionToken {
    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

}
