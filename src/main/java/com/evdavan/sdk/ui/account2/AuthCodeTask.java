/*
 * Background task that sends a verification code to the account's phone number, or to its email
 * when no phone is set, and then opens the code entry screen. The constructor fixes the target and
 * both kinds. sendAuthCode runs through doInBackground, and onSucceed passes the same fields on as
 * bundle extras.
 */
package com.evdavan.sdk.ui.account2;

import android.content.Context;
import android.os.Bundle;

import com.evdavan.sdk.api.ApiClient;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.ui.BaseResponseTask;
import com.evdavan.sdk.ui.login.ActivityAuthCode;
import com.evdavan.sdk.ui.login.ForgotVerificationFragment;
import com.evdavan.sdk.util.ResourceUtil;
import com.evdavan.sdk.util.ValidatorUtil;

/**
 * 验证码发送
 */
public class AuthCodeTask extends BaseResponseTask {
    /**
     * Phone number or email that receives the code, chosen once in the constructor.
     */
    private String target;
    /**
     * 2 when the account has no password, otherwise 3; passed on unchanged to the next screen.
     */
    private int authCodeType;
    // 1: 手机, 0: 邮箱
    private int sendType;
    /**
     * Set to "set" only on the email paths; stays null for a phone target.
     */
    private String emailAuthType;

    /**
     * @param context Context
     * @param account Account
     */
    public AuthCodeTask(Context context, Account account) {
        super(context, ResourceUtil.getString3(context, "lib_sending"));
        target = account.getPhone();
        sendType = 1;
        // Falls back to email when the phone is empty and switches sendType to 0 to match.
        if (ValidatorUtil.isEmptyOrNull(target)) {
            target = account.getEmail();
            sendType = 0;
        }
        if (account != null && !account.isHasPwd()) {
            authCodeType = 2;
        } else {
            authCodeType = 3;
        }
    }

    @Override
    protected Object doInBackground(Object... params) {
        return sendAuthCode(params);
    }

    protected ApiResult sendAuthCode(Object... params) {
        ApiClient apiClient = new ApiClient(mContextRef.get());
        ApiResult result;
        result = apiClient.checkUsernameAvailable(target);

        // A 10008 reply from the availability check leads to a code being sent by email or phone.
        // Replies other than 10008 and 0 are returned unchanged.
        if (result.getCode() == 10008) {
            switch (sendType) {
                case 0:
                    emailAuthType = "set";
                    result = apiClient.sendEmailCaptcha(target);
                    break;
                case 1:
                    result = apiClient.sendPhoneCaptchaSimple(target, 10);
                    break;
            }
        } else if (result.getCode() == 0) {
            // A 0 reply sends no code: it is rewritten to code 1 with a localized message chosen
            // by whether the target is an email or a phone.
            result.setCode(1);

            switch (sendType) {
                case 0:
                    emailAuthType = "set";
                    result.setMessage(ResourceUtil.getString3(mContextRef.get(), "AccountManagerFragment_1"));
                    break;
                case 1:
                    result.setMessage(ResourceUtil.getString3(mContextRef.get(), "AccountManagerFragment_2"));
                    break;
            }
        }

        return result;
    }

    @Override
    protected void onSucceed(ApiResult result) {
        Context context = mContextRef.get();
        if (context != null) {
            Bundle bundle = new Bundle();
            bundle.putString("account", target);
            bundle.putInt("auth_code_type", authCodeType);
            // Fixed extras read by the verification screen; isFromSetting marks that it was opened
            // from settings.
            bundle.putString("dfgaAuthCodeType", "10");
            bundle.putString("dfgaEmailAuthCodeType", emailAuthType);
            bundle.putBoolean("isFromSetting", true);
            ActivityAuthCode.start(context, ForgotVerificationFragment.class, bundle, true);
        }
    }
}
