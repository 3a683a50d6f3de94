/*
 * Binds a phone number to the current account through the auth-code flow of the base fragment.
 * requestSmsCode sends a verification captcha to the entered phone, and verifySmsCode submits that
 * phone and code to bindPhone. A successful bind and a back press both end the same way: a local
 * broadcast with the shared action, then the activity is finished.
 */
package com.evdavan.sdk.ui.account;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.evdavan.sdk.api.ApiClient;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.ui.AuthCodeFragment;

/**
 * 手机绑定
 */
public class BindPhoneFragment extends AuthCodeFragment {

    private String accountName;

    @Override
    protected void onInitTitle(boolean isShowTitle) {
        super.onInitTitle(true);
        mTitleLayout.setTitle(getResString("AuthBindPhoneFragment_1"));
    }

    @Override
    protected void onInitData() {
        super.onInitData();
        if(getArguments() != null) {
            // An argument bundle without the "account" key leaves an empty string rather than
            // null.
            accountName = getArguments().getString("account", "");
        }
    }

    @Override
    protected ApiResult<?> verifySmsCode(String countryId, String phoneNumber, String smsCode) {
        // The account is read at the moment of verification, so it is the one current when the
        // code is checked.
        return new ApiClient(mContext).bindPhone(mCorePlatform.getCurrentAccount(mContext), phoneNumber, smsCode);
    }

    @Override
    protected void onVerifySuccess(ApiResult<?> result, String smsCode) {
        // 更新页面
        Intent intent = new Intent();
        // Receivers tell the outcome by this extra: 2 after a successful bind, 3 when the user
        // backs out.
        intent.setAction("evdavan.intent.action.BIND_OR_VERIFY_PHONE");
        intent.putExtra("bind_or_verify_phone", 2);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        finishActivity();
    }

    @Override
    protected ApiResult<?> requestSmsCode(String countryId, String phone) {
        ApiClient apiClient = new ApiClient(mContext);
        // An empty phone returns null and sends no request.
        return TextUtils.isEmpty(phone) ? null
                : apiClient.sendVerifyPhoneCaptcha(mCorePlatform.getCurrentAccount(mContext), countryId, phone);
    }

    @Override
    protected String getAuthCodeType() {
        // The auth code type is given as the string "8".
        return String.valueOf(8);
    }

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Sent after super.onBackPressed with value 3, then the activity is finished, as after a
		// successful bind.
		Intent intent = new Intent();
        intent.setAction("evdavan.intent.action.BIND_OR_VERIFY_PHONE");
        intent.putExtra("bind_or_verify_phone", 3);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        finishActivity();
	}
}
