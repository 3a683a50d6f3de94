/*
 * Logs in with a user id and token through LoginManager and reports failures under LoginHelper.qq.
 * Its real-name flow passes the activity's Condition state and, unlike PlatformLoginTask, does not
 * close the activity.
 */
package com.evdavan.sdk.ui.login.task;

import android.app.Activity;

import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.common.LoginHelper;
import com.evdavan.sdk.manager.LoginManager;

/**
 * 登录任务
 */
public class LoginTask extends AbstractUserLoginTask {

    private String userId;
    private String token;

    public LoginTask(Activity activity, String userId, String token) {
        // Shows an indeterminate, cancelable progress with the login tips text while the login
        // runs.
        super(activity, LoginHelper.getString2(activity, "lib_login_tips"), true, true);
        this.userId = userId;
        this.token = token;
    }

    @Override
    ApiResult<Account> doLogin(Activity activity) {
        return LoginManager.getInstance().loginByToken(activity, userId, token);
    }

    @Override
    String getLoginWay() {
        return LoginHelper.qq;
    }

    @Override
    protected void startRealNameFlow(Activity activity) {
        boolean isConditionMet = isConditionMet(activity);
        LoginManager.getInstance().startRealNameActivity(activity, true, true,
                isConditionMet, LoginHelper.login, true);
    }
}
