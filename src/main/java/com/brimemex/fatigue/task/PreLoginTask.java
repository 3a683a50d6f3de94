/*
 * Asks the fatigue server for the user's fatigue state before any role logs in, sending the app,
 * SDK and channel identifiers. The answer's info and timer flag go to the IPreLoginServerCallback;
 * every kind of failure collapses into a single null answer.
 */
package com.brimemex.fatigue.task;

import android.app.Activity;

import com.brimemex.fatigue.bean.FatigueManageResponse;
import com.brimemex.fatigue.net.NewNetDownloader;
import com.brimemex.fatigue.open.IPreLoginServerCallback;

/**
 * 角色登录前查询防沉迷信息. A failed request answers a null info.
 */
public class PreLoginTask extends BaseTask<FatigueManageResponse> {

    private final IPreLoginServerCallback mCallback;

    private PreLoginTask(Activity activity, String appVersion, String sdkVersion, int version, int appId, String appKey,
                         int channelId, String userId, IPreLoginServerCallback callback) {
        // BaseTask gets a null callback, so the overrides below take the answers. BaseTask then
        // sends network errors, a timeout for example, into onFail too.
        super(activity, new NewNetDownloader(activity), "/fatigue/preLogin", appKey, FatigueManageResponse.class, null);
        mRequest.put("appVersion", appVersion).put("sdkVersion", sdkVersion).put("version", version).put("appId", appId)
                .put("channelId", channelId).put("userId", userId);
        mCallback = callback;
    }

    public static PreLoginTask newTask(Activity activity, String appVersion, String sdkVersion, int version, int appId,
                                       String appKey, int channelId, String userId, IPreLoginServerCallback callback) {
        return new PreLoginTask(activity, appVersion, sdkVersion, version, appId, appKey, channelId, userId, callback);
    }

    @Override
    protected void onSucceed(FatigueManageResponse response) {
        // The result is passed on as parsed and may be null if the answer lacks it; the caller
        // cannot tell that apart from a failure.
        mCallback.getFatigueManageBaseInfo(response.getResult(), response.isTimerClose());
    }

    @Override
    protected void onFail(int code, String msg) {
        // The code and message are dropped, so a server refusal and a timeout look the same: null
        // info, timer flag false.
        mCallback.getFatigueManageBaseInfo(null, false);
    }
}
