/*
 * Submits an activation code for a user on one server. The fields go into the task's request map
 * at construction, and BaseTask's execute sends them signed with the app key. The caller's
 * callback then gets success, a server code or a network error.
 */
package com.brimemex.fatigue.task;

import android.app.Activity;

import com.brimemex.fatigue.bean.BaseResponseCommon;
import com.brimemex.fatigue.callback.BaseIResponseCallback;
import com.brimemex.fatigue.net.NetDownloader;

/**
 * 提交激活码
 */
public class ExchangeCdkeyTask extends BaseTask<BaseResponseCommon> {

    private ExchangeCdkeyTask(Activity activity, int appId, int serverId, String appKey, String userId, String token,
                              String cdkey, BaseIResponseCallback<BaseResponseCommon> callback) {
        // NetDownloader here, where the fatigue-state tasks use NewNetDownloader. The app key is
        // passed as the sign key.
        super(activity, new NetDownloader(activity), "/fatigue/cdkey/exchange", appKey, BaseResponseCommon.class, callback);
        // A null userId, token or cdkey is left out of the request instead of being sent empty.
        mRequest.put("appId", appId).put("serverId", serverId).put("userId", userId).put("token", token).put("cdkey", cdkey);
    }

    public static ExchangeCdkeyTask newTask(Activity activity, int appId, int serverId, String appKey, String userId,
                                            String token, String cdkey, BaseIResponseCallback<BaseResponseCommon> callback) {
        return new ExchangeCdkeyTask(activity, appId, serverId, appKey, userId, token, cdkey, callback);
    }
}
