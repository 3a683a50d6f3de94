package com.evdavan.sdk.lite;

/**
 * Told each login state change of the lite login (the ResponseCode login codes: 1 logged in, 2
 * failed, 3 cancelled, 5 logged out, ...).
 */
public interface OnLiteLoginStateListener {

    void onLoginStateChanged(int code);
}
