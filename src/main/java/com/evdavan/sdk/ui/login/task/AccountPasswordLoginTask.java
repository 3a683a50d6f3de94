/*
 * Logs a user in with an account string and password through LoginManager.loginByPassword, keeping
 * both values from the constructor until doLogin runs. The same account string decides the
 * reported login way, which is also handed to the real-name activity launched by
 * startRealNameFlow, and the cellphone check is switched off.
 */
package com.evdavan.sdk.ui.login.task;

import android.app.Activity;

import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.common.LoginHelper;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.util.ValidatorUtil;

/**
 * 通过账号密码登录
 */
public class AccountPasswordLoginTask extends AbstractUserLoginTask {
    private String account;
    private String password;

    public AccountPasswordLoginTask(Activity activity, String account, String password) {
        super(activity, LoginHelper.getString2(activity, "lib_verifying_account_and_password"), true, true);
        this.account = account;
        this.password = password;
    }

    @Override
    ApiResult<Account> doLogin(Activity activity) {
        return LoginManager.getInstance().loginByPassword(activity, account, password);
    }

    @Override
    String getLoginWay() {
        // Reported as a phone login when the account is a phone number, otherwise as a evdavan email
        // login.
        return ValidatorUtil.isPhoneNumber(account) ? LoginHelper.phone : LoginHelper.evdavanEmail;
    }

    @Override
    protected void startRealNameFlow(Activity activity) {
        boolean isConditionMet = isConditionMet(activity);
        // The condition is read from the activity just before launching, and getLoginWay supplies
        // the last argument, so an account that is a phone number reaches this screen tagged as a
        // phone login.
        LoginManager.getInstance().startRealNameActivity(activity, true, true, isConditionMet, LoginHelper.login, false, LoginHelper.user, getLoginWay());
    }

    @Override
    protected boolean shouldCheckCellphone() {
        return false;
    }
}
