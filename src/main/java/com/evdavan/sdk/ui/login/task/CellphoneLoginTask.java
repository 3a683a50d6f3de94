/*
 * Logs a user in with a cellphone number and password through LoginManager.loginByCellphone and
 * always reports the login way as a phone login. When the returned account has no password,
 * onAccountReady bypasses the inherited handling; otherwise the base class takes over. Real-name
 * verification is launched with the phone login way and the condition read from the activity, and
 * the cellphone check is switched off.
 */
package com.evdavan.sdk.ui.login.task;

import android.app.Activity;

import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.common.LoginHelper;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.ui.login.ActivityLogin;

/**
 * 手机号登录
 */
public class CellphoneLoginTask extends AbstractUserLoginTask {
    private String cellphone;
    private String password;

    public CellphoneLoginTask(Activity activity, String cellphone, String password) {
        // The text handed to the base constructor is looked up by key through
        // LoginHelper.getString2, as in the other login tasks.
        super(activity, LoginHelper.getString2(activity, "SendEmailOrPhoneFragment_10"), true, true);
        this.password = password;
        this.cellphone = cellphone;
    }

    @Override
    ApiResult<Account> doLogin(Activity activity) {
        return LoginManager.getInstance().loginByCellphone(activity, cellphone, password);
    }

    @Override
    protected void onAccountReady(Activity activity, Account account, boolean isConditionMet) {
        // An account without a password goes to the set-password screen with its user name
        // instead of being resumed or deleted; the activity then finishes unless keepActivity is
        // set.
        if (!account.isHasPwd()) {
            // The fragment is started from the task's stored activity reference rather than from
            // the activity passed in.
            Activity activity1 = activityRef.get();
            ActivityLogin.startLoginFragment(activity1, account.getUserName(), isConditionMet, isKeepActivity());
            finishActivity();
        } else {
            super.onAccountReady(activity, account, isConditionMet);
        }
    }

    @Override
    String getLoginWay() {
        return LoginHelper.phone;
    }

    @Override
    protected boolean shouldCheckCellphone() {
        return false;
    }

    @Override
    protected void startRealNameFlow(Activity activity) {
        boolean isConditionMet = isConditionMet(activity);
        LoginManager.getInstance().startRealNameActivity(activity, true, true,
                isConditionMet, LoginHelper.login, false, LoginHelper.user, getLoginWay());
    }

    /**
     * Deleting also finishes the activity; resuming leaves it open.
     */
    @Override
    protected void deleteAccount(Activity activity) {
        super.deleteAccount(activity);
        finishActivity();
    }
}
