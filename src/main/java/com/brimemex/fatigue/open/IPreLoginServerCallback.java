package com.brimemex.fatigue.open;

/**
 * Answer of the pre-login request: the info is null when the request failed.
 */
public interface IPreLoginServerCallback {

    void getFatigueManageBaseInfo(FatigueManageBaseInfo info, boolean isTimerClose);
}
