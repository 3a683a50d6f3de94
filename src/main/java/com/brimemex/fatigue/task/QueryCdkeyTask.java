/*
 * Asks whether the user must enter an activation code on one server. The whole QueryCdkey answer
 * goes to the caller's onSuccess, another code to onFail, and no answer to onError.
 */
package com.brimemex.fatigue.task;

import android.app.Activity;

import com.brimemex.fatigue.callback.BaseIResponseCallback;
import com.brimemex.fatigue.cdkey.net.bean.QueryCdkey;
import com.brimemex.fatigue.net.NetDownloader;

/**
 * 查询账号是否需要激活码
 */
public class QueryCdkeyTask extends BaseTask<QueryCdkey> {

    private QueryCdkeyTask(Activity activity, int appId, int serverId, String appKey, String userId, String token,
                           BaseIResponseCallback<QueryCdkey> callback) {
        // Uses NetDownloader like the exchange task, signed with the app key.
        super(activity, new NetDownloader(activity), "/fatigue/cdkey/query", appKey, QueryCdkey.class, callback);
        // The same fields as the exchange request, minus the code; a null userId or token is left
        // out.
        mRequest.put("appId", appId).put("serverId", serverId).put("userId", userId).put("token", token);
    }

    public static QueryCdkeyTask newTask(Activity activity, int appId, int serverId, String appKey, String userId,
                                         String token, BaseIResponseCallback<QueryCdkey> callback) {
        return new QueryCdkeyTask(activity, appId, serverId, appKey, userId, token, callback);
    }
}
