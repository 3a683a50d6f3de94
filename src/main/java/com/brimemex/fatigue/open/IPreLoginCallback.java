/*
 * A single method that hands over the fatigue info read before a role logs in.
 */
package com.brimemex.fatigue.open;

/**
 * 角色登录前防沉迷信息回调
 */
public interface IPreLoginCallback {

    void getFatigueManageBaseInfo(FatigueManageBaseInfo info);
}
