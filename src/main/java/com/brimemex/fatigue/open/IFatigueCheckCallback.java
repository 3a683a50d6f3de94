/*
 * Heartbeat verdict for the game: go on or stop, each with the current fatigue info.
 */
package com.brimemex.fatigue.open;

/**
 * 健康系统检测结果（心跳）回调
 */
public interface IFatigueCheckCallback {

    void continueGame(FatigueManageBaseInfo info);

    void fobidGame(FatigueManageBaseInfo info);
}
