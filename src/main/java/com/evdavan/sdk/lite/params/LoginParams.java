package com.evdavan.sdk.lite.params;

/**
 * What a lite login needs; the subclass of each login type sets loginType.
 */
public abstract class LoginParams {

    public LiteLoginType loginType;

    protected LoginParams(LiteLoginType loginType) {
        this.loginType = loginType;
    }
}
