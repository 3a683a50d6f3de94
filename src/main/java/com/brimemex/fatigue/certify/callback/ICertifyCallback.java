package com.brimemex.fatigue.certify.callback;

import com.brimemex.fatigue.open.FatigueManageBaseInfo;

/**
 * code 0 success (info holds the new real-name state), 300003 token invalid, -5 timeout.
 */
public interface ICertifyCallback {

    void certifyResult(int code, String message, FatigueManageBaseInfo info);
}
