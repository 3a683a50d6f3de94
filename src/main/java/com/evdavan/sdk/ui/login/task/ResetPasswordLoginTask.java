/*
 * Sets a new password for an email or phone account and then logs in with the returned account.
 * doLogin picks the reset endpoint, verifies the account with getLoginInfo, stores it as current
 * or saves temporary credentials, then copies the verification code into the result so the base
 * class routes on it. finishOnly reduces both success and the real-name step to closing the
 * screen.
 */
package com.evdavan.sdk.ui.login.task;

import android.app.Activity;

import com.evdavan.pay.util.StatisticsManager;
import com.evdavan.sdk.api.ApiClient;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.bean.LoginInfo;
import com.evdavan.sdk.common.LoginHelper;
import com.evdavan.sdk.manager.AccountManager;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.util.ValidatorUtil;

/**
 * 用户重设密码后登录
 */
public class ResetPasswordLoginTask extends AbstractUserLoginTask {
    private String account;
    private String password;
    // 来源标识,为"findpwd"时上报新密码设置成功事件
    private String type;
    /**
     * When true, success only closes the screen and the real-name activity is never started.
     */
    private boolean finishOnly;

    public ResetPasswordLoginTask(Activity activity, String account, String password, String type, boolean finishOnly) {
        super(activity, LoginHelper.getString2(activity, "PasswordForgotResetPasswordFragment_5"), true, true);
        this.account = account;
        this.password = password;
        this.type = type;
        this.finishOnly = finishOnly;
    }

    @Override
    ApiResult<Account> doLogin(Activity activity) {
        ApiResult<Account> resp;
        ApiClient apiClient = new ApiClient(activity);
        // Any value the validator does not accept as an email, such as a phone number, goes to the
        // phone endpoint.
        if (ValidatorUtil.isEmail(account)) {
            resp = apiClient.resetPasswordByEmail(account, password);
        } else {
            resp = apiClient.resetPasswordByPhone(account, password);
        }
        // Only a zero code with data triggers verification; otherwise the reset response is
        // returned unchanged.
        if (resp.getCode() == 0 && resp.getData() != null) {
            if ("findpwd".equals(type)) {
                StatisticsManager.getInstance().trackEvent(activity, "setNewEvdaVanNewPwdSuccess", LoginHelper.emptyUidParams());
            }
            Account account = resp.getData();
            ApiResult<LoginInfo> verifyResp = apiClient.getLoginInfo(account);
            if (verifyResp.getCode() == 0) {
                AccountManager.getInstance().setCurrentAccount(activity, account);
            } else if (verifyResp.getCode() == 12004) {
                LoginManager.getInstance().saveLoginCredentials(activity, account.getUserId(), account.getToken());
                LoginManager.getInstance().saveTempLoginInfo(activity, verifyResp.getData());
            }
            // Overwrites the reset code: a reset returning 0 followed by verification returning
            // 12004 yields 12004 with the reset account still as data.
            resp.setCode(verifyResp.getCode());
        }
        return resp;
    }

    @Override
    String getLoginWay() {
        return LoginHelper.evdavanEmail;
    }

    @Override
    protected void onSucceed(ApiResult result) {
        if (finishOnly) {
            finishActivity();
        } else {
            super.onSucceed(result);
        }
    }

    @Override
    protected void startRealNameFlow(Activity activity) {
        boolean isConditionMet = isConditionMet(activity);
        if (!finishOnly) {
            LoginManager.getInstance().startRealNameActivity(activity, true, true, isConditionMet, LoginHelper.login, false, LoginHelper.user, getLoginWay());
        }
        finishActivity();
    }

    @Override
    protected boolean shouldCheckCellphone() {
        return false;
    }
}
