/*
 * Runs a verification-code screen for an account that is either an email address or a phone
 * number. It reads the account and code-type arguments, injects the annotated views, and wires the
 * resend, voice-code, help-link and input-complete listeners. It also runs a 60-second countdown
 * that keeps the resend button disabled. Each background task calls one subclass hook
 * (requestSmsCode, requestVoiceCode or verifySmsCode) from doInBackground, then updates the button
 * and timer in its success or failure callback. The counting flag and countDownTimer are shared by
 * initListeners and the timer. authCodeFailed carries the resend button's enabled state across
 * configuration changes.
 */
package com.evdavan.sdk.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdavan.pay.util.StatisticsManager;
import com.evdavan.sdk.annotation.ViewMapping;
import com.evdavan.sdk.annotation.ViewMappingLimit;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.common.LoginHelper;
import com.evdavan.sdk.ui.view.VerifyCodeView;
import com.evdavan.sdk.util.NetworkManager;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ValidatorUtil;
import com.evdavan.sdk.util.ViewInjector;

import java.util.HashMap;

@ViewMappingLimit
public abstract class AuthCodeFragment extends BaseFragment {
	/**
	 * Used only as the tag for the keyboard-height debug log.
	 */
	private static String logTag = AuthCodeFragment.class.getCanonicalName();
	/**
	 * The fields annotated with ViewMapping stay null until ViewInjector.inject runs in
	 * onInitView, so no listener or setter may touch them earlier.
	 */
	@ViewMapping(str_ID = "lib_auth_code_tips", type = "id")
	private TextView authCodeTipsView;
	@ViewMapping(str_ID = "lib_send_phone_tips", type = "id")
	private TextView sendPhoneTipsView;
	@ViewMapping(str_ID = "lib_again_send", type = "id")
	private Button resendButton;
	@ViewMapping(str_ID = "lib_auth_code_view", type = "id")
	private VerifyCodeView verifyCodeView;
	@ViewMapping(str_ID = "lib_receive_voice_auth_code", type = "id")
	protected TextView receiveVoiceCodeView ;
	@ViewMapping(str_ID = "lib_send_voice_auth_code_tips", type = "id")
	private TextView voiceCodeTipsView;
	@ViewMapping(str_ID = "lib_receive_auth_code_problem", type = "id")
	protected TextView  authCodeProblemView;
	@ViewMapping(str_ID = "lib_receive_auth_code_problem_layout", type = "id")
	private LinearLayout problemLayout;
	@ViewMapping(str_ID = "lib_auth_code_solid_line",type="id")
	protected ImageView authCodeSolidLine;

	private CountDownTimer countDownTimer;// 重发验证码倒计时器
	/**
	 * True from the first countdown tick until onFinish; initListeners starts no new countdown
	 * while it is set.
	 */
	private boolean counting = false;
	/**
	 * Created with the fragment, so it posts to that thread's looper; it delays hideVoiceTipsTask.
	 */
	private Handler handler = new Handler();



	protected String authCodeType;
	
	protected String emailAuthCodeType;
	
	/**
	 * When this is non-zero, initListeners hides the help layout for the code problem.
	 */
	protected  int  authCodeTypeValue;
	
	protected String countryId ; //国区
	
	protected String account ; //账号
	
	protected boolean showRealNameTips;
	
	/**
	 * When true, the screen opens with resend already enabled instead of starting a countdown.
	 */
	protected boolean authCodeFailed = false;
	
	@Override
	protected void onInitData() {
		if (getArguments() != null) {
			authCodeType = getArguments().getString("dfgaAuthCodeType");
			emailAuthCodeType = getArguments().getString("dfgaEmailAuthCodeType");
			// Missing key gives 0, which keeps the help layout visible for phone accounts.
			authCodeTypeValue = getArguments().getInt("auth_code_type", 0);
			countryId = getArguments().getString("countryId");
			account = getArguments().getString("account");
			showRealNameTips = getArguments().getBoolean("isShowRealNameTips",false);
			// saveDataBeforeConfigurationChanged also sets this, so the value in the arguments
			// applies only to the first build of the view.
			authCodeFailed = getArguments().getBoolean("auth_code_fail", false);
		}
		setFragmentSize(0);
	}

	@Override
	protected View onInitView(View rootView) {
		// Registers on mFragmentRootView, which must already exist, before the content view is
		// inflated.
		watchKeyboardHeight();
		View view = mActivity.getLayoutInflater().inflate(
				getResId("lib_fragment_verification", "layout"), null);
		// Injection must come before initListeners, because every listener and setter there uses
		// the injected views.
		ViewInjector.inject(this, view);
		initListeners();
		return view;
	}

	@Override
	protected void onInitViewData() {
		authCodeTipsView.setText(getResString("lib_send_auth_code_tips"));
		receiveVoiceCodeView.setText(getResString("lib_receive_voice_auth_code"));
		authCodeProblemView.setText(getResString("lib_send_auth_code_problem"));
		voiceCodeTipsView.setText(getResString("lib_send_voice_auth_code_tips"));
	}
	

	@Override
	protected void goBack(Bundle bundle) {
		super.goBack(bundle);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling stops later ticks from writing to views that belong to a destroyed fragment.
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
	}

	/**
	 * 初始化各种监听器
	 */
	private void initListeners() {
		HashMap<String, String> params = LoginHelper.uidParams(mContext);
		// An email account gets email/type tracking keys; any other account is treated as a phone
		// number with an area code.
		if (ValidatorUtil.isEmail(account)) {
			// 邮箱验证
			params.put("email", account);
			params.put("type", emailAuthCodeType);
			StatisticsManager.getInstance().trackEvent(mContext, 1,
					"openEvdaVanEmailCodeView", params);
		} else {
			// 手机验证
			params.put("cellphone", account);
			params.put("areaCode", countryId);
			params.put("type", getAuthCodeType() );
			StatisticsManager.getInstance().trackEvent(mContext, 1,
					"openSmsAuthenticateView", params);
		}
		
		// Email accounts never show the help layout, whatever code type they have.
		if(authCodeTypeValue != 0 || ValidatorUtil.isEmail(account)){
			problemLayout.setVisibility(View.GONE);
		}
		// The account is masked first, then wrapped in a grey font tag and appended to the tips
		// text before HTML parsing.
		sendPhoneTipsView.setText(Html.fromHtml(
				String.format(getResString("lib_send_authcode_tips") + 
						"<font color = '#bababa'>%s</font>"
						, ValidatorUtil.maskSensitive(account))));
		resendButton.setOnClickListener(new View.OnClickListener() {// 重新发送验证码点击监听
					@Override
					public void onClick(View v) {
						// Clears any partly typed code so the next input-complete event verifies
						// only the newly sent code.
						verifyCodeView.clear();
						HashMap<String, String> params = LoginHelper
								.uidParams(mContext);
						params.put("cellphone", account);
						if (ValidatorUtil.isEmail(account)) {
							params.put("type", emailAuthCodeType);
							StatisticsManager.getInstance().trackEvent(
									mContext, 1, "clickResendEmailButton",
									params);
						} else {
							params.put("areaCode", countryId);
							params.put("type", getAuthCodeType());
							StatisticsManager.getInstance().trackEvent(
									mContext, 1, "clickResendSMSButton", params);
						}
						// When the network is down, the click is tracked but nothing is sent.
						if (NetworkManager.getInstance(mContext)
								.isNetworkAvailable()) {
							new ResendCodeTask().start();// 发验证码的任务
						}
					}
				});

		receiveVoiceCodeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HashMap<String, String> params = LoginHelper
						.uidParams(mContext);
				params.put("areaCode", countryId);
				params.put("cellphone", account);
				params.put("type", String.valueOf(16));
				StatisticsManager.getInstance().trackEvent(mContext, 1,
						"clickVoiceSMSButton", params);
				voiceCodeTipsView.setVisibility(View.VISIBLE);
				// Input stays disabled for 2000 ms while the voice tip shows; hideVoiceTipsTask
				// re-enables it.
				verifyCodeView.setEnabled(false);
				handler.postDelayed(hideVoiceTipsTask, 2000);
				new VoiceCodeTask().start();
			}
		});

		authCodeProblemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openUrl("http://support.example/");
				HashMap<String, String> params = LoginHelper.uidParams(mContext);
				params.put("areaCode", countryId);
				params.put("cellphone", account);
				params.put("type", String.valueOf(16));
				StatisticsManager.getInstance().trackEvent(mContext, 1,
						"clickSMSQuestionButton", params);
			}
		});

		// If the view is rebuilt while counting, the running timer keeps updating the button and
		// nothing here changes it.
		if (!counting) {
			// On a normal first open the button is disabled and the countdown runs with voice
			// enabled; after a failure the button starts enabled, white and labelled resend.
			if (!authCodeFailed) {
				resendButton.setEnabled(false);
				startCountDown(true);
			} else {
				resendButton.setEnabled(true);
				resendButton.setTextColor(Color.parseColor("#ffffff"));
				resendButton.setText(getResString("lib_send_auth_code_resend"));
				receiveVoiceCodeView.setEnabled(true);
				onVoiceEnabledChanged(true);
			}
		}

		verifyCodeView
				.setInputCompleteListener(new VerifyCodeView.InputCompleteListener() {

					@Override
					public void invalidContent() {
					}

					@Override
					public void inputComplete() {
						// The code is trimmed; a code that is empty after trimming shows a toast
						// and sends no request.
						if (!ValidatorUtil.isEmptyOrNull(verifyCodeView
								.getEditContent().trim())) {
							if (NetworkManager.getInstance(mContext)
									.isNetworkAvailable()) {
								new VerifyCodeTask(verifyCodeView
										.getEditContent().trim()).start();// 验证的任务
							}
						} else {
							ToastUtil.show(
									mContext,
									getResString("lib_auth_code_null"));
						}
					}
				});
	}

	/**
	 * 重发验证码功能
	 */
	private class ResendCodeTask extends BaseResponseTask {

		/**
		 * Runs off the main thread; the result goes to onSucceed or onFailed, which update the
		 * resend button.
		 */
		@Override
		protected Object doInBackground(Object[] params) {
			return fetchSmsCode(params);
		}

		public ResendCodeTask() {
			super(mContext, "", false);
		}

		protected ApiResult<?> fetchSmsCode(Object... params) {
			return requestSmsCode(countryId, account);
		}

		@Override
		protected void onSucceed(ApiResult<?> result) {
			super.onSucceed(result);
			// After a successful resend the button turns grey and a fresh countdown starts with
			// voice disabled, so another code cannot be requested for 60 s.
			resendButton.setEnabled(false);
			resendButton.setTextColor(Color.parseColor("#bababa"));
			startCountDown(false);
		}

		@Override
		protected void onFailed(ApiResult<?> result) {
			super.onFailed(result);
			// A failed resend re-enables the button at once, without a countdown.
			resendButton.setEnabled(true);
			resendButton.setText(getResString("lib_send_auth_code_resend"));
		}
	}

	public void startCountDown(final boolean voiceEnabled) {
		// Any earlier timer is cancelled first, so only one countdown ever drives the button text.
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
		// 60 000 ms total with 1000 ms ticks; for example, 45 000 ms left shows as "45s" because
		// of integer division.
		countDownTimer = new CountDownTimer(60 * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				resendButton.setText(millisUntilFinished / 1000 + "s");
				// counting becomes true at the first tick, not when start() is called.
				counting = true;
				// The voice link is enabled during the first countdown but disabled during
				// countdowns that follow a resend or a voice request.
				if (voiceEnabled) {
					receiveVoiceCodeView.setEnabled(true);
					onVoiceEnabledChanged(true);
				} else {
					receiveVoiceCodeView.setEnabled(false);
					onVoiceEnabledChanged(false);
				}
			}

			@Override
			public void onFinish() {
				counting = false;
				// The resend button is re-enabled only here or in a failure callback, never on a
				// tick.
				resendButton.setEnabled(true);
				resendButton.setTextColor(Color.parseColor("#ffffff"));
				resendButton.setText(getResString("lib_send_auth_code_resend"));
				receiveVoiceCodeView.setEnabled(true);
				onVoiceEnabledChanged(true);
			}
		};
		countDownTimer.start();
	}
	
	@Override
	protected void saveDataBeforeConfigurationChanged() {
		super.saveDataBeforeConfigurationChanged();
		// Enabled means the countdown had ended or a resend had failed, so the rebuilt view shows
		// resend as ready instead of restarting the 60 s wait.
		authCodeFailed = resendButton.isEnabled();
	}

	/**
	 * 语音按钮(或语音提示)有效性发生变化的回调函数,params(布尔值,参数的有效性值(true或false))
	 */
	protected void onVoiceEnabledChanged(boolean params) {
	}

	/**
	 * 验证验证码功能
	 */
	private class VerifyCodeTask extends BaseResponseTask {
		private String code;

		@Override
		protected Object doInBackground(Object[] params) {
			return verifyCode(params);
		}

		public VerifyCodeTask(String code) {
			// Passes a "verifying" message to the base task as progress text.
			super(mContext, LoginHelper.getString2(mContext,
					"lib_send_auth_code_verifying"));
			this.code = code;
		}

		protected ApiResult<?> verifyCode(Object... params) {
			return verifySmsCode(countryId, account, code);
		}

		@Override
		protected void onSucceed(ApiResult<?> result) {
			// Tracks result "1", then hands the server result and account to the subclass's
			// onVerifySuccess.
			HashMap<String, String> params1 = LoginHelper.uidParams(mContext);
			params1.put("cellphone", account);
			params1.put("result", "1");
			if (ValidatorUtil.isEmail(account)) {
				params1.put("type", emailAuthCodeType);
				StatisticsManager.getInstance().trackEvent(mContext, 1,
						"emailCodeResult", params1);
			} else {
				params1.put("areaCode", countryId);
				params1.put("type", getAuthCodeType());
				StatisticsManager.getInstance().trackEvent(mContext, 1,
						"smsCodeResult", params1);
			}
			onVerifySuccess(result, account);
		}

		@Override
		protected void showResponseError(ApiResult<?> result) {
			// Uses the server message when it has one, and the generic verify-failed string
			// otherwise.
			if (TextUtils.isEmpty(result.getMessage())) {
				ToastUtil.show(mContext,
						getResString("lib_send_auth_code_verify_failed"));
			} else {
				ToastUtil.show(mContext, "" + result.getMessage());
			}
		}

		@Override
		protected void onFailed(ApiResult<?> result) {
			super.onFailed(result);
			// Tracks the failure with result "0", using the same email/phone key split as success.
			HashMap<String, String> params2 = LoginHelper.uidParams(mContext);
			params2.put("cellphone", account);
			params2.put("result", "0");
			if (ValidatorUtil.isEmail(account)) {
				// 邮箱验证
				params2.put("type", emailAuthCodeType);
				StatisticsManager.getInstance().trackEvent(mContext, 1,
						"emailCodeResult", params2);
			} else {
				// 手机验证
				params2.put("areaCode", countryId);
				params2.put("type", getAuthCodeType());
				StatisticsManager.getInstance().trackEvent(mContext, 1,
						"smsCodeResult", params2);
			}
		}
	}

	/**
	 * 发送语音验证码
	 */
	private class VoiceCodeTask extends BaseResponseTask {

		public VoiceCodeTask() {
			super(mContext, "", false);
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return fetchVoiceCode(params);
		}

		protected ApiResult<?> fetchVoiceCode(Object... params) {
			// The base requestVoiceCode returns null; subclasses that support voice codes override
			// it.
			return requestVoiceCode(countryId, account);
		}

		@Override
		protected void onSucceed(ApiResult<?> result) {
			super.onSucceed(result);
			resendButton.setEnabled(false);
			resendButton.setTextColor(Color.parseColor("#bababa"));
			// A successful voice request starts the same grey 60 s resend lock as a successful
			// resend.
			startCountDown(false);
		}

		@Override
		protected void onFailed(ApiResult<?> result) {
			super.onFailed(result);
		}
	}
	
	/**
	 * Undoes the visibility and input lock that the voice-code click sets.
	 */
	private Runnable hideVoiceTipsTask = new Runnable() {
		@Override
		public void run() {
			voiceCodeTipsView.setVisibility(View.GONE);
			verifyCodeView.setEnabled(true);
		}
	};
	
	/**
	 * 监听弹出键盘的高度
	 */
	private void watchKeyboardHeight() {
		mFragmentRootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					
					@Override
					public void onGlobalLayout() {
						// The visible frame excludes the soft keyboard. For a 1920 px root view
						// and a visible bottom at 1200, the logged difference is 720.
						Rect r = new Rect();
						mActivity.getWindow().getDecorView()
								.getWindowVisibleDisplayFrame(r);
						int screenHeight = mActivity.getWindow().getDecorView()
								.getRootView().getHeight();
						int heightDifference = screenHeight - r.bottom;
						Log.d(logTag, "Size: " + heightDifference);
					}
				});
}
	protected void openUrl(String url) {
		// Builds an ACTION_VIEW intent; startActivity throws ActivityNotFoundException if no app
		// can handle the URI.
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri content_url = Uri.parse(url);
		intent.setData(content_url);
		startActivity(intent);
	}
	
	/**
	 * 请求发送短信验证码
	 * @param countryId
	 * @param account
	 * @return
	 */
	protected  abstract ApiResult<?> requestSmsCode(String countryId , String account);
	
	/**
	 * 请求短信验证码的类型
	 * @return
	 */
	protected abstract String getAuthCodeType();
	
	/**
	 * 请求发送语音验证码
	 * @param countryId
	 * @param account
	 * @return
	 */
	protected  ApiResult<?> requestVoiceCode(String countryId , String account){
		// Base behaviour returns null, leaving the voice task to handle a null result.
		return null;
	}
	
	
	/**
	 * 校验短信验证码的结果
	 * @param countryId
	 * @param account
	 * @param code
	 * @return
	 */
	protected abstract ApiResult<?> verifySmsCode(String countryId , String account , String code);
	
	/**
	 * 处理验证码校验成功的结果
	 * @param result
	 * @param account
	 */
	protected abstract void onVerifySuccess(ApiResult<?> result , String account);
	

	
}
