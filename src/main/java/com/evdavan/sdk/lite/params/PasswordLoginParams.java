package com.evdavan.sdk.lite.params;

/**
 * A login with user name and password.
 */
public class PasswordLoginParams extends LoginParams {

    public String userName;
    public String password;

    public PasswordLoginParams() {
        super(LiteLoginType.PWD);
    }
}
