package com.brimemex.fatigue.bean;

import com.brimemex.fatigue.open.FatigueManageBaseInfo;

/**
 * Answer of the pre-login, role login, heartbeat and certify requests. isTimerClose true means no
 * heartbeat is needed.
 */
public class FatigueManageResponse extends BaseResponseCommon {

    private FatigueManageBaseInfo result;
    private boolean isTimerClose;

    public FatigueManageBaseInfo getResult() {
        return result;
    }

    public boolean isTimerClose() {
        return isTimerClose;
    }
}
