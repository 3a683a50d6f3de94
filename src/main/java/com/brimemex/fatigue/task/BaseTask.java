package com.brimemex.fatigue.task;

import android.app.Activity;
import android.os.SystemClock;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brimemex.fatigue.bean.BaseResponseCommon;
import com.brimemex.fatigue.bean.RequestCommon;
import com.brimemex.fatigue.callback.BaseIResponseCallback;
import com.brimemex.fatigue.core.FatigueDfgaApi;
import com.brimemex.fatigue.net.ClientVolleyErrorCode;
import com.brimemex.fatigue.net.NetDownloader;

import java.util.Map;

/**
 * One signed POST to the fatigue server. A task may run again (HeartTask runs once per beat). Each
 * run reports once: onSucceed for code 0, onFail for another code, onError when no answer came
 * (after a DFGA network-error event). They go to the callback given; a task without one handles
 * onSucceed and onFail itself, and gets onError there as onFail. Its queue stops after each answer;
 * the next run starts it again.
 */
public abstract class BaseTask<T extends BaseResponseCommon> {

    /**
     * The fatigue and user-terms server; the system property sdk.host replaces it.
     */
    public static final String HOST = System.getProperty("sdk.host", "https://fatigue.example");

    protected final Activity mActivity;
    protected final RequestCommon mRequest = new RequestCommon();
    private final NetDownloader mNetDownloader;
    private final String mUrl;
    private final String mSignKey;
    private final Class<T> mResponseType;
    private final BaseIResponseCallback<T> mCallback;

    BaseTask(Activity activity, NetDownloader netDownloader, String api, String signKey, Class<T> responseType,
             BaseIResponseCallback<T> callback) {
        mActivity = activity;
        mNetDownloader = netDownloader;
        mUrl = HOST + api;
        mSignKey = signKey;
        mResponseType = responseType;
        mCallback = callback;
    }

    public void execute() {
        final long start = SystemClock.elapsedRealtime();
        mNetDownloader.post(mUrl, mRequest, mSignKey, mResponseType, new Response.Listener<T>() {
            @Override
            public void onResponse(T response) {
                mNetDownloader.stopAll();
                if (response.getCode() == 0) {
                    onSucceed(response);
                } else {
                    onFail(response.getCode(), response.getMsg());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mNetDownloader.stopAll();
                int code = ClientVolleyErrorCode.getVolleyErroryCode(error);
                Map<String, String> fields = mRequest.getMap();
                FatigueDfgaApi.INSTANCE.uploadNetErrorEvent(mActivity, fields.get("userId"), fields.get("serverId"),
                        fields.get("roleId"), code, (int) (SystemClock.elapsedRealtime() - start), mUrl, String.valueOf(error));
                onError(code, error.getMessage());
            }
        });
    }

    protected void onSucceed(T response) {
        mCallback.onSuccess(response, response.getMsg());
    }

    protected void onFail(int code, String msg) {
        mCallback.onFail(code, msg);
    }

    private void onError(int code, String msg) {
        if (mCallback != null) {
            mCallback.onError(code, msg);
        } else {
            onFail(code, msg);
        }
    }
}
