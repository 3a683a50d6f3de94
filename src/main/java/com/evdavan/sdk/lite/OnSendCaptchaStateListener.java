package com.evdavan.sdk.lite;

/**
 * Told whether a verification code was sent.
 */
public interface OnSendCaptchaStateListener {

    void onSuccess();

    void onFail(int code, String message);
}
