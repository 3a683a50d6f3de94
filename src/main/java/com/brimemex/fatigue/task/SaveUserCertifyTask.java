/*
 * Sends the player's name and ID card number, with the user's token, to the fatigue server and
 * reports the outcome through ICertifyCallback. Nothing here checks the name or number before
 * sending; the form checks live in StringUtil.
 */
package com.brimemex.fatigue.task;

import android.app.Activity;

import com.brimemex.fatigue.bean.FatigueManageResponse;
import com.brimemex.fatigue.certify.callback.ICertifyCallback;
import com.brimemex.fatigue.net.NewNetDownloader;

/**
 * 提交实名信息. The caller passes the int app id fifth and the app key sixth.
 */
public class SaveUserCertifyTask extends BaseTask<FatigueManageResponse> {

    private final ICertifyCallback mCallback;

    private SaveUserCertifyTask(Activity activity, String appVersion, String sdkVersion, int version, int appId,
                                String appKey, int channelId, String userId, String token, String name, String idCard,
                                ICertifyCallback callback) {
        // A null BaseTask callback sends network errors to onFail, so a timeout reaches
        // certifyResult as -5 with a null info.
        super(activity, new NewNetDownloader(activity), "/fatigue/certify", appKey, FatigueManageResponse.class, null);
        mRequest.put("appVersion", appVersion).put("sdkVersion", sdkVersion).put("version", version).put("appId", appId)
                .put("channelId", channelId).put("userId", userId).put("token", token).put("name", name).put("idCard", idCard);
        mCallback = callback;
    }

    public static SaveUserCertifyTask newTask(Activity activity, String appVersion, String sdkVersion, int version,
                                              int appId, String appKey, int channelId, String userId, String token,
                                              String name, String idCard, ICertifyCallback callback) {
        return new SaveUserCertifyTask(activity, appVersion, sdkVersion, version, appId, appKey, channelId, userId, token,
                name, idCard, callback);
    }

    @Override
    protected void onSucceed(FatigueManageResponse response) {
        // The info is the answer's result as parsed and can be null even with code 0.
        mCallback.certifyResult(0, response.getMsg(), response.getResult());
    }

    @Override
    protected void onFail(int code, String msg) {
        // The code is either the server's own or one from ClientVolleyErrorCode; the message is
        // the server's or the Volley error's.
        mCallback.certifyResult(code, msg, null);
    }
}
