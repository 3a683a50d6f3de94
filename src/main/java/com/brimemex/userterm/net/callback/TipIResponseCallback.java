package com.brimemex.userterm.net.callback;

/**
 * onFail: the server answered with a code other than 0. onError: no answer came.
 */
public interface TipIResponseCallback<T> {

    void onSuccess(T data);

    void onFail(int errorCode, String message);

    void onError(int errorCode, String message);
}
