package com.brimemex.fatigue.callback;

/**
 * onFail: the server answered with a code other than 0. onError: no answer came (code -5 is a
 * timeout).
 */
public interface BaseIResponseCallback<T> {

    void onSuccess(T t, String msg);

    void onFail(int code, String msg);

    void onError(int code, String msg);
}
