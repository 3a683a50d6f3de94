/*
 * Runs one signed POST request. A subclass supplies the request bean and handles the typed result,
 * while execute hands the bean, sign key, URL and response type to a TipNetDownloader built for
 * this task. Each of the two callbacks runs the subclass hook first and then release, which stops
 * that task's own request queue.
 */
package com.brimemex.userterm.net;

import android.app.Activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brimemex.fatigue.net.ClientVolleyErrorCode;
import com.brimemex.fatigue.util.LogUtil;
import com.brimemex.userterm.net.bean.TipRequestCommon;

public abstract class TipBaseTask<T> {
    private final static String TAG = TipBaseTask.class.getSimpleName();
    /**
     * This downloader has its own request queue, so stopping it in release affects only this
     * task's requests.
     */
    private TipNetDownloader mNetDownloader;
    private String mUrl;
    private String mSignKey;
    private Class<T> responseType;

    public TipBaseTask(Activity activity, String signKey, String url, Class<T> responseType) {
        mSignKey = signKey;
        mUrl = url;
        this.responseType = responseType;
        mNetDownloader = new TipNetDownloader(activity);
    }

    private void executeRequest() {
        mNetDownloader.post(mUrl, getRequest(), mSignKey, responseType, new Response.Listener<T>() {
            @Override
            public void onResponse(T response) {
                onSucceed(response);
                // Release comes after the hook, so the subclass sees the result before the queue
                // is stopped.
                release();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The null check guards only the logging; onError still receives the error as
                // passed, even null.
                if (volleyError != null) {
                    if (volleyError.networkResponse != null) {
                        LogUtil.d(TAG, "statusCode = " + volleyError.networkResponse.statusCode);
                    }
                    LogUtil.d(TAG, "volleyErrorCode = " + ClientVolleyErrorCode.getVolleyErroryCode(volleyError) +
                            ", volleyError = " + volleyError.getMessage());
                }
                onError(volleyError);
                release();
            }
        });
    }

    public void execute() {
        executeRequest();
    }

    void release() {
        if (mNetDownloader != null) {
            mNetDownloader.stopAll();
        }
    }

    /**
     * 子类返回用于请求的bean对象
     */
    public abstract TipRequestCommon getRequest();

    /**
     * error callBack
     */
    protected abstract void onError(VolleyError volleyError);

    /**
     * 子类实现解析
     *
     * @param t get data
     */
    protected abstract void onSucceed(T t);
}
