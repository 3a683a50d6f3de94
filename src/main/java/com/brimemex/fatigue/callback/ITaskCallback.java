package com.brimemex.fatigue.callback;

import com.brimemex.fatigue.open.FatigueManageBaseInfo;

/**
 * Verdict of a role login or heartbeat request. The info is null when the request failed.
 */
public interface ITaskCallback {

    void continueGame(FatigueManageBaseInfo info, boolean isTimerClose);

    void fobidGame(FatigueManageBaseInfo info, boolean isTimerClose);
}
