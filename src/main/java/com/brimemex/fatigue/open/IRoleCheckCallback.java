/*
 * Role-login verdict carrying no data: one method to go on playing, one to stop.
 */
package com.brimemex.fatigue.open;

/**
 * 角色登录检测结果回调
 */
public interface IRoleCheckCallback {

    void continueGame();

    void fobidGame();
}
