package com.evdavan.sdk.bean;

/**
 * The outcome of a login step: code 1 logged in, 4 needs real-name or a new login, 9 account
 * removed, 0 failed; the message is the server's text.
 */
public class LoginResult<T> {

    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public LoginResult<T> setCode(int code) {
        this.code = code;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
