/*
 * Sets up a WeChat SDK client for the given app id and lets callers pass incoming intents to it
 * for dispatch to an event handler. The constructor creates and registers the API object, then
 * builds a handler that turns message codes into localized toasts.
 */
package com.evdavan.sdk.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.evdavan.sdk.common.LoginHelper;
import com.evdavan.sdk.util.ToastUtil;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WechatShareHelper {

    private Context context;
    private IWXAPI wxApi;
    /**
     * Static, so each new instance overwrites the app id seen by every other instance.
     */
    private static String appId;
    private Handler handler;

    public WechatShareHelper(Context context, String appId) {
        this.context = context;
        WechatShareHelper.appId = appId;
        this.wxApi = WXAPIFactory.createWXAPI(this.context, WechatShareHelper.appId, true);
        wxApi.registerApp(WechatShareHelper.appId);
        // The no-argument Handler binds to the Looper of the constructing thread, so the
        // constructor must run on a thread that has one, normally the main thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Code 1 shows the send-failed text and code 2 the moments-not-supported text; any
                // other code is ignored.
                switch (msg.what) {
                    case 1:
                        ToastUtil.show(WechatShareHelper.this.context, LoginHelper.getString2(WechatShareHelper.this.context, "lib_forum_wechat_send_failed"));
                        break;
                    case 2:
                        ToastUtil.show(WechatShareHelper.this.context, LoginHelper.getString2(WechatShareHelper.this.context, "lib_forum_wechat_version_not_support_moments"));
                        break;
                }
            }
        };
    }

    public boolean handleIntent(Intent intent, IWXAPIEventHandler iwxapiEventHandler) {
        return this.wxApi.handleIntent(intent, iwxapiEventHandler);
    }
}
