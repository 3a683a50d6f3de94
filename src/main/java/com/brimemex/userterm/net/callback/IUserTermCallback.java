/*
 * Two outcomes of the terms dialog, one callback method each.
 */
package com.brimemex.userterm.net.callback;

/**
 * 用户协议结果回调
 */
public interface IUserTermCallback {

    void agree();

    void disagree();
}
