/*
 * A one-shot request to HOST/tips/agree carrying appId and channelId, built only through newTask.
 * The base task sends getRequest's fields with the app key and parses the reply as
 * TipResponseCommon. The outcome is then split into the callback's onSuccess, onFail or onError.
 */
package com.brimemex.userterm.net;

import android.app.Activity;

import com.android.volley.VolleyError;
import com.brimemex.fatigue.net.ClientVolleyErrorCode;
import com.brimemex.fatigue.task.BaseTask;
import com.brimemex.userterm.net.bean.TipRequestCommon;
import com.brimemex.userterm.net.callback.TipIResponseCallback;

/**
 * 上报同意用户协议
 */
public class AgreeTipTask extends TipBaseTask<TipResponseCommon> {

    private final TipRequestCommon mRequest = new TipRequestCommon();
    private final TipIResponseCallback<TipResponseCommon> mCallback;

    private AgreeTipTask(Activity activity, int appId, String appKey, int channelId,
                         TipIResponseCallback<TipResponseCommon> callback) {
        super(activity, appKey, BaseTask.HOST + "/tips/agree", TipResponseCommon.class);
        // put returns the request, so the two fields chain. mRequest is already set here because
        // field initializers run after super() and before this body.
        mRequest.put("appId", appId).put("channelId", channelId);
        mCallback = callback;
    }

    public static AgreeTipTask newTask(Activity activity, int appId, String appKey, int channelId,
                                       TipIResponseCallback<TipResponseCommon> callback) {
        return new AgreeTipTask(activity, appId, appKey, channelId, callback);
    }

    @Override
    public TipRequestCommon getRequest() {
        return mRequest;
    }

    @Override
    protected void onError(VolleyError volleyError) {
        // ClientVolleyErrorCode maps the Volley error to a code; the message is null when no error
        // object came.
        mCallback.onError(ClientVolleyErrorCode.getVolleyErroryCode(volleyError), volleyError == null ? null : volleyError.getMessage());
    }

    @Override
    protected void onSucceed(TipResponseCommon response) {
        // Code 0 is the only success; a reply with code 1003 and msg "x" goes to onFail(1003,
        // "x").
        if (response.getCode() == 0) {
            mCallback.onSuccess(response);
        } else {
            mCallback.onFail(response.getCode(), response.getMsg());
        }
    }
}
