/*
 * Logs in with a third-party Account and login type, using the account's platform key both as the
 * failure-report name and in the real-name flow. It overrides the ending paths (resume, delete,
 * failure and account error) to call the optional Callback after the base behaviour, so callers
 * learn when the attempt is over. Its real-name flow also closes the screen unless keepActivity is
 * set.
 */
package com.evdavan.sdk.ui.login.task;

import android.app.Activity;

import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.common.LoginHelper;
import com.evdavan.sdk.common.PlatformParams;
import com.evdavan.sdk.manager.LoginManager;

/**
 * 第三方登录
 */
public class PlatformLoginTask extends AbstractUserLoginTask {

    /**
     * May be null; every notification checks it first.
     */
    private final Callback callback;
    private Account account;
    private short loginType;

    public PlatformLoginTask(Activity activity, Account account, short loginType, Callback callback) {
        // Empty loading message and a non-indeterminate progress, unlike the other login tasks.
        super(activity, "", false, true);
        this.account = account;
        this.loginType = loginType;
        this.callback = callback;
    }

    @Override
    ApiResult<Account> doLogin(Activity activity) {
        return LoginManager.getInstance().loginWithPlatform(activity, account, loginType);
    }

    @Override
    String getLoginWay() {
        return PlatformParams.getPlatformKey(account);
    }

    @Override
    protected void resumeAccount(Activity activity) {
        super.resumeAccount(activity);
        if (callback != null) {
            callback.onFinished();
        }
    }

    @Override
    protected void deleteAccount(Activity activity) {
        super.deleteAccount(activity);
        if (callback != null) {
            callback.onFinished();
        }
    }

    @Override
    protected void onFailed(ApiResult result) {
        super.onFailed(result);
        if (callback != null) {
            callback.onFinished();
        }
    }

    @Override
    protected void showAccountError() {
        super.showAccountError();
        if (callback != null) {
            callback.onFinished();
        }
    }

    @Override
    protected void startRealNameFlow(Activity activity) {
        boolean isConditionMet = isConditionMet(activity);
        LoginManager.getInstance().startRealNameActivity(activity, true, true,
                isConditionMet, LoginHelper.login, true, LoginHelper.user, getLoginWay());
        // Closes the login screen after starting real-name verification, unless keepActivity is
        // set.
        finishActivity();
    }

    /**
     * Takes no arguments, so it signals only that the attempt ended, not whether it succeeded.
     */
    public interface Callback {
        void onFinished();
    }
}
