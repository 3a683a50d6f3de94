/*
 * Starts a WeChat authorization request and turns the code it returns into a WeixinLoginTask.
 * initPlatform creates and registers the IWXAPI with the configured app id. login checks that
 * WeChat is installed, tags the request state, registers a one-shot callback in
 * LoginHandlerRegistry and sends the request. The code comes back later through that registry, not
 * through this class.
 */
package com.evdavan.sdk.ui.login.thirdparty;

import android.app.Activity;

import com.evdavan.sdk.lite.LoginHandlerRegistry;
import com.evdavan.sdk.manager.ConfigManager;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.ui.login.task.WeixinLoginTask;
import com.evdavan.sdk.util.LogUtil2;
import com.evdavan.sdk.util.NetworkManager;
import com.evdavan.sdk.util.ResourceUtil;
import com.evdavan.sdk.util.ToastUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信登入方式
 */
public class WeixinLogin extends ThirdPartyLogin {

    private IWXAPI wxApi;
    private Activity activity;

    @Override
    public void initPlatform(Activity activity) {
        this.activity = activity;

        String weChatAppId = ConfigManager.getInstance().getWeixinAppId(activity);
        LogUtil2.debug("WeixinLogin", "loginOtherPlatform: weixinAppID = " + weChatAppId);

        wxApi = WXAPIFactory.createWXAPI(activity, weChatAppId, true);
        wxApi.registerApp(weChatAppId);
    }

    @Override
    public void login() {
        if (wxApi != null) {
            if (!wxApi.isWXAppInstalled()) {
                ToastUtil.show(activity,
                        ResourceUtil.getString3(activity, "lib_not_install_webchat"));
            } else {
                final SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                final Activity loginActivity = activity;
                // State choice: lite when the completed flag is set, otherwise normal or unormal
                // depending on the activity's Condition. An activity that is not a Condition
                // leaves state unset.
                if (getCompleted()) {
                    req.state = "lite";
                } else if (loginActivity instanceof LoginManager.Condition) {
                    if (((LoginManager.Condition) loginActivity).isSatisfied()) {
                        req.state = "normal";
                    } else {
                        req.state = "unormal";
                    }
                }
                // Registered before sendReq so the handler is already in place when the reply
                // comes in.
                LoginHandlerRegistry.getInstance().setCallback(new LoginHandlerRegistry.LoginResultCallback() {
                    @Override
                    public void onResult(String code) {
                        if (NetworkManager.getInstance(activity).isNetworkAvailable()) {
                            new WeixinLoginTask(loginActivity, code)
                                    .setKeepActivity(getCompleted())
                                    .setShowDialog(getDismissOnFinish())
                                    .start();
                        }
                        // Cleared after every result, whether or not the network was available, so
                        // a later reply cannot reuse this callback.
                        LoginHandlerRegistry.getInstance().setCallback(null);
                    }
                });
                wxApi.sendReq(req);
            }
        }
    }
}
