/*
 * Asks HOST/tips/check whether the terms must be shown for this appId and channelId. The parsed
 * WhetherAgreeTips goes to the one TipCheckCallback method on both success and error. Unlike
 * AgreeTipTask, the reply's code is not checked, so a non-zero code still arrives as a non-null
 * answer.
 */
package com.brimemex.userterm.net;

import android.app.Activity;

import com.android.volley.VolleyError;
import com.brimemex.fatigue.task.BaseTask;
import com.brimemex.userterm.net.bean.TipRequestCommon;
import com.brimemex.userterm.net.bean.WhetherAgreeTips;
import com.brimemex.userterm.net.callback.TipCheckCallback;

/**
 * 查询是否需要显示用户协议. A failed request answers null.
 */
public class CheckTipTask extends TipBaseTask<WhetherAgreeTips> {

    private final TipRequestCommon mRequest = new TipRequestCommon();
    private final TipCheckCallback mCallback;

    private CheckTipTask(Activity activity, int appId, String appKey, int channelId, TipCheckCallback callback) {
        super(activity, appKey, BaseTask.HOST + "/tips/check", WhetherAgreeTips.class);
        mRequest.put("appId", appId).put("channelId", channelId);
        mCallback = callback;
    }

    public static CheckTipTask newTask(Activity activity, int appId, String appKey, int channelId, TipCheckCallback callback) {
        return new CheckTipTask(activity, appId, appKey, channelId, callback);
    }

    @Override
    public TipRequestCommon getRequest() {
        return mRequest;
    }

    @Override
    protected void onError(VolleyError volleyError) {
        // The error's code and message are dropped; the callback cannot tell one kind of failure
        // from another.
        mCallback.getWhetherAgreeTips(null);
    }

    @Override
    protected void onSucceed(WhetherAgreeTips whetherAgreeTips) {
        mCallback.getWhetherAgreeTips(whetherAgreeTips);
    }
}
