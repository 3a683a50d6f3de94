/*
 * Runs the verification-code step of password recovery. It sends a code to an email address or a
 * phone number, then checks the entered code with the matching service. On success it replaces
 * itself with ResetPasswordFragment, passing on the account, the settings flag and the email code
 * type. AuthCodeFragment drives these overrides, and the flag read in onInitData must be set
 * before onVerifySuccess copies it into the next fragment's arguments.
 */
package com.evdavan.sdk.ui.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.evdavan.sdk.api.ApiClient;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.ui.AuthCodeFragment;
import com.evdavan.sdk.ui.BaseActivity;
import com.evdavan.sdk.util.ValidatorUtil;

public class ForgotVerificationFragment extends AuthCodeFragment {
    private Boolean fromSetting;

    @Override
    protected void onInitTitle(boolean isShowTitle) {
        super.onInitTitle(true);
        showSolideLine();
        // authCodeTypeValue comes from the base class. The values 1, 2 and 3 each pick their own
        // title string; any other value only logs an error and sets no title here.
        switch (authCodeTypeValue) {
            case 1:
                mTitleLayout.setTitle(getResString("PasswordForgotVerificationFragment_1"));
                break;

            case 2:
                mTitleLayout.setTitle(getResString("PasswordForgotVerificationFragment_2"));
                break;

            case 3:
                mTitleLayout.setTitle(getResString("PasswordForgotVerificationFragment_3"));
                break;

            default:
                Log.e("ForgotVerification", "onInitTitle: mAuthCodeType not right is " + authCodeTypeValue);
        }
    }

    @Override
    protected void onInitData() {
        super.onInitData();
        fromSetting = getArguments().getBoolean("isFromSetting", false);
    }

    @Override
    protected ApiResult verifySmsCode(String countryId, String account, String code) {
        ApiClient client = new ApiClient(mContext);
        return ValidatorUtil.isEmail(account) ? client.verifyEmailCaptcha(account, code) : client.verifyPhoneCaptcha(account, code);
    }

    @Override
    protected void onVerifySuccess(ApiResult result, String account) {
        if (mActivity instanceof BaseActivity) {
            ((BaseActivity) mActivity).removeCurrentFragment();
        }
        Bundle bundle = new Bundle();
        bundle.putString("account", account);
        bundle.putBoolean("isFromSetting", fromSetting);
        bundle.putString("dfgaEmailAuthCodeType", emailAuthCodeType);
        switchFragment(ResetPasswordFragment.class, bundle);
    }

    @Override
    protected ApiResult<?> requestSmsCode(String countryId, String account) {
        ApiClient client = new ApiClient(mContext);
        // An empty account sends nothing and returns null. Otherwise an account containing '@'
        // gets an email code, and every other account gets a phone code using countryId.
        if (TextUtils.isEmpty(account)) {
            return null;
        } else if (account.contains("@")) {
            return client.sendEmailCaptcha(account);
        } else {
            return client.sendPhoneCaptcha(countryId, account, 10);
        }
    }

    @Override
    protected String getAuthCodeType() {
        return String.valueOf(10);
    }

    @Override
    protected void goBack(Bundle bundle) {
        // Going back closes the whole activity instead of returning to an earlier fragment; the
        // bundle is not read.
        finishActivity();
    }
}
