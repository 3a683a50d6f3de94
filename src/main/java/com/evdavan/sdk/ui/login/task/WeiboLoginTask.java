/*
 * Logs in through LoginManager.loginByThirdParty with the two strings given at construction and
 * reports failures under LoginHelper.weibo. Its real-name flow matches LoginTask's and does not
 * close the activity.
 */
package com.evdavan.sdk.ui.login.task;

import android.app.Activity;

import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.common.LoginHelper;
import com.evdavan.sdk.manager.LoginManager;

/**
 * 微博登录
 */
public class WeiboLoginTask extends AbstractUserLoginTask {
    /**
     * Both are passed as is to loginByThirdParty; neither is checked here.
     */
    private String account;
    private String password;

    public WeiboLoginTask(Activity activity, String account, String password) {
        super(activity, LoginHelper.getString2(activity, "lib_login_tips"), true, true);
        this.account = account;
        this.password = password;
    }

    @Override
    ApiResult<Account> doLogin(Activity activity) {
        // Logs in with the Weibo token and its expiry; failures are always reported as LoginHelper.weibo.
        return LoginManager.getInstance().loginByThirdParty(activity, account, password);
    }

    @Override
    String getLoginWay() {
        return LoginHelper.weibo;
    }

    @Override
    protected void startRealNameFlow(Activity activity) {
        boolean isConditionMet = isConditionMet(activity);
        LoginManager.getInstance().startRealNameActivity(activity, true, true,
                isConditionMet, LoginHelper.login, true);
    }
}
