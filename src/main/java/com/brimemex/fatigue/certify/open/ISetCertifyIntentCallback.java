package com.brimemex.fatigue.certify.open;

/**
 * code 0 success, 1 failure, or the channel's own code.
 */
public interface ISetCertifyIntentCallback {

    void setCertifyIntent(int code);
}
