/*
 * Logs in by user id alone and reports failures under LoginHelper.wechat. It overrides onResult to
 * send every result straight to handleResponse, and closes the screen afterwards unless
 * keepActivity is set.
 */
package com.evdavan.sdk.ui.login.task;

import android.app.Activity;

import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.common.LoginHelper;
import com.evdavan.sdk.manager.LoginManager;

/**
 * 微信登录
 */
public class WeixinLoginTask extends AbstractUserLoginTask {

    private String userId;

    public WeixinLoginTask(Activity activity, String userId) {
        super(activity, LoginHelper.getString2(activity, "lib_login_tips"), true, true);
        this.userId = userId;
    }

    @Override
    protected void onResult(Object obj) {
        // Casts without a check, so the background result must be an ApiResult or null.
        handleResponse((ApiResult) obj);
    }

    @Override
    ApiResult<Account> doLogin(Activity activity) {
        return LoginManager.getInstance().loginByUserId(activity, userId);
    }

    @Override
    String getLoginWay() {
        return LoginHelper.wechat;
    }

    @Override
    protected void startRealNameFlow(Activity activity) {
        boolean isConditionMet = isConditionMet(activity);
        LoginManager.getInstance().startRealNameActivity(activity, true, true,
                isConditionMet, LoginHelper.login, true);
    }

    @Override
    protected void handleResponse(ApiResult<?> result) {
        super.handleResponse(result);
        // Runs after the base response handling, so the screen closes whatever the outcome.
        finishActivity();
    }
}
