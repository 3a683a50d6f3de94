/*
 * Confirms the currently bound email or phone before it is replaced. requestSmsCode sends a code
 * to the account value, and verifySmsCode checks it through bindEmail or bindPhone.
 * onVerifySuccess then opens the screen for entering a new email or phone.
 */
package com.evdavan.sdk.ui.account;

import android.os.Bundle;
import android.text.TextUtils;

import com.evdavan.sdk.api.ApiClient;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.common.LoginHelper;
import com.evdavan.sdk.ui.AuthCodeFragment;
import com.evdavan.sdk.util.ValidatorUtil;

/**
 * 取消绑定邮箱前的验证，验证成功后，需要重新绑定邮箱
 * 
 *
 */
public class CancelBindAuthFragment extends AuthCodeFragment {

    /**
     * Read from "extra_bind_phone_type" and passed on to BindPhoneFragment2, so the new-phone
     * screen keeps the same bind type.
     */
    private short bindPhoneType;

    @Override
    protected void onInitTitle(boolean isShowTitle) {
        super.onInitTitle(true);
        if (ValidatorUtil.isEmail(account)) {
            mTitleLayout.setTitle(getResString("CancelBindAuthFragment_1"));
        } else {
            mTitleLayout.setTitle(getResString("CancelBindAuthFragment_2"));
        }

    }

    @Override
    protected void onInitData() {
        super.onInitData();
        if (getArguments() != null) {
            bindPhoneType = getArguments().getShort("extra_bind_phone_type");
        }
    }

    @Override
    protected ApiResult<?> requestSmsCode(String countryId, String captchaCode) {
        ApiResult<?> result = null;
        ApiClient client = new ApiClient(mContext);
        // The captchaCode argument holds the address or number, not a code. Empty input sends
        // nothing and returns null.
        if (!TextUtils.isEmpty(captchaCode)) {
            if (ValidatorUtil.isEmail(captchaCode)) {
                // send emai code
                result = client.sendAccountEmailCaptcha(mCorePlatform.getCurrentAccount(mContext), captchaCode);
            } else {
                // send phone code
                result = client.sendBindPhoneCaptcha(mCorePlatform.getCurrentAccount(mContext), countryId, captchaCode, 13);
            }
        }
        return result;
    }

    @Override
    protected String getAuthCodeType() {
        return authCodeType;
    }

    @Override
    protected ApiResult<?> verifySmsCode(String countryId, String target, String captchaCode) {
        ApiClient client = new ApiClient(mContext);
        ApiResult<?> result = null;
        if (ValidatorUtil.isEmail(target)) {
            result = client.bindEmail(mCorePlatform.getCurrentAccount(mContext), target, captchaCode);
        } else {
            // Unlike the send call, the phone check passes no countryId.
            result = client.bindPhone(mCorePlatform.getCurrentAccount(mContext), target, captchaCode);
        }
        return result;
    }

    @Override
    protected void onVerifySuccess(ApiResult<?> result, String account) {

        if (ValidatorUtil.isEmail(account)) {
            // BindEmailFragment reads no arguments, so null is passed.
            this.switchFragment(BindEmailFragment.class, null);
        } else {
            Bundle temp = new Bundle();
            temp.putShort("extra_bind_phone_type", bindPhoneType);
            temp.putString("source", LoginHelper.changePhone);
            // BindPhoneFragment2 reads these keys as bindPhoneType, source and dfgaAuthCodeType,
            // and adds source to its open-screen event.
            temp.putString("dfgaAuthCodeType", "13-2");
            this.switchFragment(BindPhoneFragment2.class, temp);
        }

    }

}
