/*
 * Process-wide registry that turns lite login requests into concrete tasks and third-party login
 * handlers. QQ, Weibo and Weixin handlers are created once in the private constructor and reused
 * for each login on that platform. Captcha, password, token and auth-code logins each start a new
 * task per call. Auth-code login chains two tasks: verification succeeds first, then a
 * CellphoneLoginTask runs. Activity results are broadcast to every registered handler.
 */
package com.evdavan.sdk.lite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.common.CaptchaType;
import com.evdavan.sdk.common.ThirdPlatform;
import com.evdavan.sdk.lite.task.AutoLoginTask;
import com.evdavan.sdk.lite.task.SendAuthCodeTask;
import com.evdavan.sdk.lite.task.SendCaptchaTask;
import com.evdavan.sdk.ui.login.task.CellphoneLoginTask;
import com.evdavan.sdk.ui.login.task.AccountPasswordLoginTask;
import com.evdavan.sdk.ui.login.thirdparty.QqLogin;
import com.evdavan.sdk.ui.login.thirdparty.ThirdPartyLogin;
import com.evdavan.sdk.ui.login.thirdparty.WeiboLogin;
import com.evdavan.sdk.ui.login.thirdparty.WeixinLogin;
import com.evdavan.sdk.util.LogUtil2;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ValidatorUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 描述：登录实现帮助类
 */
public class LoginHandlerRegistry {

    /**
     * Volatile is needed for the double-checked locking in getInstance, so other threads never see
     * a partly constructed registry.
     */
    private static volatile LoginHandlerRegistry instance;
    // 各个第三方平台的登录处理器映射
    private Map<ThirdPlatform, ThirdPartyLogin> handlers = new HashMap<>();

    private LoginResultCallback callback;

    /**
     * Registration happens once here, so the handler map is filled before getInstance returns the
     * first instance.
     */
    private LoginHandlerRegistry() {
        registerHandlers();
    }

    public interface LoginResultCallback {
        void onResult(String message);
    }

    public static LoginHandlerRegistry getInstance() {
        if (instance == null) {
            synchronized (LoginHandlerRegistry.class) {
                if (instance == null) {
                    instance = new LoginHandlerRegistry();
                }
            }
        }
        return instance;
    }

    // 注册所有处理器
    private void registerHandlers() {
        // One handler object per platform is kept for the whole process. SINA maps to WeiboLogin
        // and WEIXIN to WeixinLogin.
        QqLogin qqLogin = new QqLogin();
        handlers.put(ThirdPlatform.QQ, qqLogin);

        WeiboLogin weiboLogin = new WeiboLogin();
        handlers.put(ThirdPlatform.SINA, weiboLogin);

        WeixinLogin weixinLogin = new WeixinLogin();
        handlers.put(ThirdPlatform.WEIXIN, weixinLogin);
    }

    public void sendCaptcha(Context context, String countryId, String account, CaptchaType type, OnSendCaptchaStateListener listener) {
        new SendCaptchaTask(context, countryId, account, type, listener).execute();
    }

    /**
     * Runs two steps. SendAuthCodeTask verifies the captcha, and only its onSuccess starts
     * CellphoneLoginTask, using the country id and account it reports back. isintetnt becomes
     * setKeepActivity and isShowLoading becomes setShowDialog.
     */
    public void sendAuthCode(final Activity activity, final String countryId, final String account, final String captcha, boolean isintetnt, final boolean isShowLoading) {
        SendAuthCodeTask task = new SendAuthCodeTask(activity, countryId, account, captcha, new SendAuthCodeTask.SendAuthCodeCallback() {
            @Override
            public void onSuccess(String countryId, String account) {
                CellphoneLoginTask authCodeLoginTask = new CellphoneLoginTask(activity, countryId, account);
                authCodeLoginTask.setKeepActivity(isintetnt).setShowDialog(isShowLoading).execute();
            }

            @Override
            public void onFailure(int code, String msg) {
                // On failure a toast appears only when the message is non-empty. No listener is
                // notified from here.
                if (!ValidatorUtil.isEmptyOrNull(msg)) {
                    ToastUtil.show(activity, msg);
                }
            }
        });
        task.execute();
    }

    public void loginWithPassword(Activity activity, String userName, String password, boolean isintetnt, boolean isShowLoading) {
        new AccountPasswordLoginTask(activity, userName, password).setKeepActivity(isintetnt).setShowDialog(isShowLoading).execute();
    }

    /**
     * Reuses the shared handler, so the flags are overwritten on every call. initPlatform runs
     * before login so the handler is bound to this activity. Platforms without a handler are only
     * logged.
     */
    public void dispatchThirdPlatformLogin(Activity activity, ThirdPlatform thirdPlatform, boolean isintetnt, boolean isShowLoading) {
        ThirdPartyLogin handler = handlers.get(thirdPlatform);
        if (handler != null) {
            handler.setCompleted(isintetnt);
            handler.setDismissOnFinish(isShowLoading);
            handler.initPlatform(activity);
            handler.login();
        } else {
            LogUtil2.warn("LoginHandlerRegistry", "Not currently support" + thirdPlatform);
        }
    }

    /**
     * Same as dispatchThirdPlatformLogin with the loading flag fixed to true.
     */
    public void loginWithThirdPlatform(Activity activity, ThirdPlatform platform, boolean isintent) {
        dispatchThirdPlatformLogin(activity, platform, isintent, true);
    }

    public void checkToken(Context context, Account account, boolean isShowLoading) {
        // Reads userId and token from the account, so account must not be null. The empty Integer
        // array matches the cast done in AutoLoginTask.doInBackground.
        new AutoLoginTask(context, account.getUserId(), account.getToken(), isShowLoading).execute(new Integer[0]);
    }


    public void setCallback(LoginResultCallback callback) {
        this.callback = callback;
    }

    /**
     * With no callback set, the message is dropped.
     */
    public void notifyResult(String message) {
        if (callback != null) {
            callback.onResult(message);
        }
    }

    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil2.debug("LoginHandlerRegistry", "-->onActivityResult " + requestCode + " resultCode=" + resultCode);
        // Every handler receives every result. Any filtering by request code is left to each
        // handler's onActivityResult.
        for (Map.Entry<ThirdPlatform, ThirdPartyLogin> handler : handlers.entrySet()) {
            handler.getValue().onActivityResult(requestCode, resultCode, data);
        }
    }
}
