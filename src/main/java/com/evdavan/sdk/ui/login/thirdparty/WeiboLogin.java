/*
 * Signs a user in through Weibo and passes the resulting OAuth token to WeiboLoginTask.
 * initPlatform registers an IWBAPI with the configured app key, redirect URL and permission
 * scopes, and must run before login, which uses wbApi without a null check. The host activity
 * forwards onActivityResult so the Weibo SDK can deliver the outcome to WeiboAuthListener. On
 * success that listener starts the task; on error or cancel it toasts and reports a login failure.
 */
package com.evdavan.sdk.ui.login.thirdparty;

import android.app.Activity;
import android.content.Intent;

import com.evdavan.sdk.common.LoginHelper;
import com.evdavan.sdk.manager.ConfigManager;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.ui.login.task.WeiboLoginTask;
import com.evdavan.sdk.util.LogUtil2;
import com.evdavan.sdk.util.NetworkManager;
import com.evdavan.sdk.util.ResourceUtil;
import com.evdavan.sdk.util.ToastUtil;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;

public class WeiboLogin extends ThirdPartyLogin {

    private Activity activity;
    private IWBAPI wbApi;
    /**
     * Static, so every instance shares it; each initPlatform call overwrites it with the
     * configured key before it is used.
     */
    private static String appId = "YOUR_WEIBO_APP_KEY";

    @Override
    public void initPlatform(Activity activity) {
        this.activity = activity;
        appId = ConfigManager.getInstance().getWeiboAppId(activity);

        // The scopes travel as one comma-separated string, so any edit must keep a comma between
        // entries.
        AuthInfo authInfo = new AuthInfo(activity, appId, "https://api.weibo.com/oauth2/default.html",
                "email,"
                        + "direct_messages_read,direct_messages_write,"
                        + "friendships_groups_read,friendships_groups_write,"
                        + "statuses_to_me_read,"
                        + "follow_app_official_microblog,invitation_write");

        wbApi = WBAPIFactory.createWBAPI(activity);
        wbApi.registerApp(activity, authInfo);
    }

    @Override
    public void login() {
        wbApi.authorize(activity, new WeiboAuthListener());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil2.debug("SinaLoginImpl", "-->onActivityResult " + requestCode + " resultCode=" + resultCode);
        if (wbApi != null) {
            wbApi.authorizeCallback(activity, requestCode, resultCode, data);
        }
    }

    private class WeiboAuthListener implements WbAuthListener {
        @Override
        public void onComplete(Oauth2AccessToken token) {
            // The success toast comes before the null check, so it also shows when token is null
            // and nothing else follows.
            ToastUtil.show(activity, ResourceUtil.getString3(activity, "lib_Sina_auth_success"));
            if (token != null) {
                LogUtil2.debug("SinaLoginImpl", "WbAuth onComplete");
                if (NetworkManager.getInstance(activity).isNetworkAvailable()) {
                    // The expiry time is passed as its decimal string. With no network the token
                    // is dropped without a toast or failure event.
                    new WeiboLoginTask(activity,
                            token.getAccessToken(),
                            String.valueOf(token.getExpiresTime()))
                            .setKeepActivity(getCompleted())
                            .setShowDialog(getDismissOnFinish())
                            .start();
                }
            }
        }

        @Override
        public void onError(UiError error) {
            ToastUtil.show(activity, error.errorMessage);
            LoginManager
                    .getInstance()
                    .sendLoginFailureEvent(activity, LoginHelper.weibo, LoginHelper.token,
                            error.errorMessage);
        }

        @Override
        public void onCancel() {
            ToastUtil.show(activity, ResourceUtil.getString3(activity, "lib_Sina_auth_cancel"));
            LoginManager
                    .getInstance()
                    .sendLoginFailureEvent(activity, LoginHelper.weibo, LoginHelper.token,
                            "user cancel");
        }
    }
}
