package com.brimemex.fatigue.cdkey.open;

/**
 * Called when the account needs no activation code or its code was accepted.
 */
public interface IOpenCdkeyCetifyCallback {

    void cdkeyPass();
}
