/*
 * Adapts the shared auth-code screen for login by SMS or email code. requestSmsCode and
 * requestVoiceCode send an email code when the account contains "@" and a phone code otherwise,
 * each with its own type number. verifySmsCode instead uses ValidatorUtil.isEmail to choose email
 * or phone verification. A successful check starts CellphoneLoginTask, and going back only closes
 * the activity.
 */
package com.evdavan.sdk.ui.login;

import android.os.Bundle;
import android.text.TextUtils;

import com.evdavan.sdk.api.ApiClient;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.common.LoginHelper;
import com.evdavan.sdk.ui.AuthCodeFragment;
import com.evdavan.sdk.ui.login.task.CellphoneLoginTask;
import com.evdavan.sdk.util.ValidatorUtil;

/**
 * 获取短信验证码
 * 
 */
public class SmsCodeVerifyFragment extends AuthCodeFragment {
	
	@Override
	protected void onInitTitle(boolean isShowTitle) {
		super.onInitTitle(true);
		this.mTitleLayout.setTitle(getResString("SmsDynamicCodeVerifyFragment_1"));
		// Shows the solid divider line under the title.
		showSolideLine();
	}
	
	@Override
	protected void onVoiceEnabledChanged(boolean enabled) {
		// Both the voice-code link and the problem link follow the voice state, in red when
		// enabled and gray when disabled, with a matching divider background.
		authCodeProblemView.setEnabled(enabled);
		receiveVoiceCodeView.setEnabled(enabled);
		if (enabled) {
			receiveVoiceCodeView.setTextColor(LoginHelper.getColor2(mContext, "lib_verify_red"));
			authCodeProblemView.setTextColor(LoginHelper.getColor2(mContext, "lib_verify_red"));
			authCodeSolidLine.setBackgroundResource(LoginHelper.getDrawableId(mContext, "lib_divider_solid_red_line_background"));
		} else {
			receiveVoiceCodeView.setTextColor(LoginHelper.getColor2(mContext, "lib_text_gray"));
			authCodeProblemView.setTextColor(LoginHelper.getColor2(mContext, "lib_text_gray"));
			authCodeSolidLine.setBackgroundResource(LoginHelper.getDrawableId(mContext, "lib_divider_solid_gray_line_background"));
		}
	}
	
	@Override
	protected ApiResult verifySmsCode(String areaCode, String account, String smsCode) {
		ApiClient client = new ApiClient(mContext);
		return ValidatorUtil.isEmail(account) ? client.verifyEmailCaptcha(
				account, smsCode) : client.verifyPhoneCaptcha(account,
				smsCode);
	}
	
	@Override
	protected void onVerifySuccess(ApiResult apiResult, String account) {
		// The login task starts only while the activity is alive and not finishing.
		if (mActivity != null && !mActivity.isFinishing()) {
			// countryId comes from AuthCodeFragment and is passed with the account to the login
			// task.
			new CellphoneLoginTask(mActivity, countryId, account).start();
		}
	}
	
	@Override
	protected ApiResult<?> requestSmsCode(String area, String account) {
		ApiClient client = new ApiClient(mContext);
		// An empty account returns null without creating a request.
		if (TextUtils.isEmpty(account)) {
			return null;
		}
		
		// Phone codes without an area code use type 18; with an area code they use 16, the same
		// value getAuthCodeType reports.
		if (ValidatorUtil.isEmptyOrNull(area)) { // 无区号
			return account.contains("@") ? client
					.sendEmailCaptcha(account) : client.sendPhoneCaptcha(area, account, 18);
		} else {
			return account.contains("@") ? client
					.sendEmailCaptcha(account) : client.sendPhoneCaptcha(area, account,
					16);
		}
	}
	
	@Override
	protected ApiResult<?> requestVoiceCode(String area, String account) {
		ApiClient client = new ApiClient(mContext);
		if (TextUtils.isEmpty(account)) {
			return null;
		}
		// An email account still gets an email code here; phone numbers use type 17, and the area
		// is passed on even when empty.
		return account.contains("@") ? client
				.sendEmailCaptcha(account) : client
				.sendPhoneCaptcha(area, account,
						17);
	}
	
	@Override
	protected String getAuthCodeType() {
		return String.valueOf(16);
	}

	@Override
	protected void goBack(Bundle result) {
		finishActivity();
	}

	
}
