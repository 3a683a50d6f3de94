/*
 * Signs a user in through QQ and hands the resulting token to the SDK's own login task.
 * initPlatform builds the Tencent client from the configured QQ app id and must run before login;
 * when the id is empty the client stays null and login does nothing. The QQ SDK reports to
 * listener, including results routed through onActivityResult, which the host activity has to
 * forward. UiListener drops null or empty responses, toasts and reports cancel and error, and
 * passes a usable result to handleLoginResult. That method stores the token on the client and
 * starts LoginTask when the network is up.
 */
package com.evdavan.sdk.ui.login.thirdparty;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;

import com.evdavan.sdk.common.LoginHelper;
import com.evdavan.sdk.manager.ConfigManager;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.ui.login.task.LoginTask;
import com.evdavan.sdk.util.LogUtil2;
import com.evdavan.sdk.util.NetworkManager;
import com.evdavan.sdk.util.ResourceUtil;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ValidatorUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class QqLogin extends ThirdPartyLogin {

    private Activity activity;
    private Tencent tencent;

    @Override
    public void initPlatform(Activity activity) {
        this.activity = activity;
        String qqAppid = ConfigManager.getInstance().getQqAppId(activity);

        if (!ValidatorUtil.isEmptyOrNull(qqAppid)) {
            tencent = Tencent.createInstance(qqAppid, activity);
        }
    }

    @Override
    public void login() {
        if (tencent != null) {
            tencent.login(activity, "all", listener);
        }
    }

    /**
     * Anonymous UiListener subclass: the base onComplete screens the response, and this override
     * of onAuthorized is the only place that moves the result on to handleLoginResult.
     */
    IUiListener listener = new UiListener() {

        @Override
        protected void onAuthorized(JSONObject values) {
            LogUtil2.debug("QQLogin", "AuthorSwitch_SDK:" + SystemClock.elapsedRealtime());
            handleLoginResult(values);
        }
    };

    /**
     * Requires access_token, expires_in and openid. A missing key makes getString throw, which the
     * catch swallows, and an empty value skips login. With no network the token is still stored on
     * the client, but no LoginTask starts and no failure event is sent.
     */
    public void handleLoginResult(JSONObject values) {
        try {
            String access_token = values.getString("access_token");
            String expires = values.getString("expires_in");
            String openId = values.getString("openid");
            if (!ValidatorUtil.isEmptyOrNull(access_token)
                    && !ValidatorUtil.isEmptyOrNull(expires)
                    && !ValidatorUtil.isEmptyOrNull(openId)) {
                tencent.setAccessToken(access_token, expires);
                tencent.setOpenId(openId);

                if (NetworkManager.getInstance(activity).isNetworkAvailable()) {
                    // getCompleted and getDismissOnFinish are read from the base class at this
                    // moment, so they must be set before the QQ result arrives.
                    new LoginTask(activity, access_token, expires)
                            .setKeepActivity(getCompleted())
                            .setShowDialog(getDismissOnFinish())
                            .start();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class UiListener implements IUiListener {
        @Override
        public void onCancel() {
            ToastUtil.show(activity, ResourceUtil.getString3(activity,
                    "lib_user_cancel"));
            LoginManager
                    .getInstance()
                    .sendLoginFailureEvent(activity, LoginHelper.qq, LoginHelper.token,
                            "user cancel");
        }

        @Override
        public void onComplete(Object response) {
            if (response == null) {
                LogUtil2.debug("QQLogin", "onComplete: 返回为空 登录失败");
                return;
            }
            // The cast assumes the QQ SDK delivers a JSONObject; an empty object is treated the
            // same as null.
            JSONObject jsonResponse = (JSONObject) response;
            if (jsonResponse.length() == 0) {
                LogUtil2.debug("QQLogin", "onComplete: 返回为空 登录失败");
                return;
            }
            LogUtil2.debug("QQLogin", "onComplete: 登录成功");
            onAuthorized((JSONObject) response);
        }

        @Override
        public void onError(UiError e) {
            ToastUtil.show(activity, ResourceUtil.getString3(activity,
                    "lib_login_error")
                    + e.errorDetail);
            LoginManager
                    .getInstance()
                    .sendLoginFailureEvent(activity, LoginHelper.qq, LoginHelper.token,
                            e.errorDetail);
        }

        /**
         * Hook left empty so that only the listener field's subclass decides what an authorized
         * result does.
         */
        protected void onAuthorized(JSONObject response) {

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil2.debug("QQLogin", "-->onActivityResult " + requestCode
                + " resultCode=" + resultCode);
        // 只处理 QQ SDK 的请求码
        if (requestCode == 11101
                || requestCode == 10102) {
            Tencent.onActivityResultData(requestCode, resultCode, data,
                    listener);
        }
    }
}
