/*
 * Shows a screen where the signed-in account can set a password or skip that step. onInitData
 * reads the account, a fragment type, the login source and platform, and a full-screen flag from
 * the arguments. onInitView inflates the layout and injects the views, and setupViews then wires
 * an eye toggle, a confirm button and a skip link. Confirm checks the password length and the
 * network, then runs SetPasswordTask. For type 0, success marks the current account as having a
 * password and re-verifies its token before the activity closes. Skipping, and failures that carry
 * a message, go through completeSetPassword.
 */
package com.evdavan.sdk.ui.login;

import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdavan.pay.util.StatisticsManager;
import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.annotation.ViewMapping;
import com.evdavan.sdk.api.ApiClient;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.common.LoginHelper;
import com.evdavan.sdk.manager.AccountManager;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.BaseResponseTask;
import com.evdavan.sdk.util.NetworkManager;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ValidatorUtil;
import com.evdavan.sdk.util.ViewInjector;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class SetPasswordFragment extends BaseFragment {

	@ViewMapping(str_ID = "lib_account", type = "id")
	private TextView accountLabel;

	@ViewMapping(str_ID = "lib_skip", type = "id")
	private TextView skipText;

	@ViewMapping(str_ID = "lib_password_eye_layout", type = "id")
	private LinearLayout passwordEyeLayout;

	@ViewMapping(str_ID = "lib_password", type = "id")
	private EditText passwordInput;

	@ViewMapping(str_ID = "lib_password_eye", type = "id")
	private ImageView passwordEyeIcon;

	@ViewMapping(str_ID = "lib_confirm", type = "id")
	private Button confirmButton;

	/**
	 * Starts hidden and is flipped only by the eye-layout click, which keeps the input type and
	 * the icon in step with it.
	 */
	private boolean passwordVisible = false;
	
	private String account;
	/**
	 * Only type 0 sets a progress message, sends changePassword and handles success; for other
	 * values requestSetPassword returns null.
	 */
	private int fragmentType;
	private String loginSource;
	private String loginExtra;
	/**
	 * Stays null unless fragmentType is 0; it is handed to the base task constructor as the
	 * progress text.
	 */
	private String progressMessage;
	private boolean fullScreen = false;
	
	/**
	 * Written by saveDataBeforeConfigurationChanged and read back by
	 * restoreDataFromLastConfiguration, so the typed password and focus survive a configuration
	 * change.
	 */
	private String savedPassword;
	private boolean passwordFocused;

	@Override
	protected void saveDataBeforeConfigurationChanged() {
		super.saveDataBeforeConfigurationChanged();
		// Empty text is stored as an empty string, so the restore step skips setText and leaves
		// the field untouched.
		if (!TextUtils.isEmpty(passwordInput.getText().toString())) {
			this.savedPassword = passwordInput.getText().toString();
		} else {
			this.savedPassword = "";
		}
		this.passwordFocused = passwordInput.isFocused();
	}
	
	@Override
	protected void restoreDataFromLastConfiguration() {
		super.restoreDataFromLastConfiguration();
		if (!TextUtils.isEmpty(this.savedPassword)) {
			passwordInput.setText(this.savedPassword);
		}
		
		if (passwordFocused) {
			passwordInput.requestFocus();
		}
	}
	
	@Override
	protected void onInitData() {
		if (getArguments() != null) {
			account = getArguments().getString("account");
			fragmentType = getArguments().getInt("extra_fragment_type");
			loginSource = getArguments().getString(LoginHelper.loginWay);
			// Falls back to LoginHelper.phone when the arguments lack a platform entry.
			loginExtra = getArguments().getString(LoginHelper.loginPlatform, LoginHelper.phone);
			fullScreen = getArguments().getBoolean("extra_is_full_screen", false);
		}
		
		// Full-screen mode resizes the fragment here, and onInitView later also switches the
		// status bar through applyFullScreenStatusBar.
		if (fullScreen) {
			setFragmentSize(2);
		}
	}

	@Override
	protected void onInitTitle(boolean isShowTitle) {
		// Passes true whatever isShowTitle is, so the title bar always shows.
		super.onInitTitle(true);
		mTitleLayout.setTitle(getResString("SetUserInfoFragment_5"));
	}

	@Override
	protected View onInitView(View rootView) {
		// The host activity must implement LoginManager.Condition, otherwise this cast throws
		// ClassCastException; completeSetPassword and onSucceed rely on the same cast.
		if (!((LoginManager.Condition) getActivity()).isSatisfied()) {
			// 改不透明
			setBackgroundNotTransparent();
		}
		
		applyFullScreenStatusBar();
		
		View view = mActivity.getLayoutInflater().inflate(
				getResId("lib_fragment_reset_password", "layout"), null);
		// Fills the @ViewMapping fields from the inflated view; setupViews must run after this or
		// every view field is still null.
		ViewInjector.inject(this, view);

		setupViews();

		return view;
	}

	private void applyFullScreenStatusBar() {
		if (this.fullScreen) {
			setSupportFullScreenStatusBar();
		}
	}
	
	private void setupViews() {
		HashMap<String,String> attributes = LoginHelper.uidParams(mContext);
		attributes.put("source", LoginHelper.login);
		StatisticsManager.getInstance().trackEvent(mContext, 1, "openSetPwdView", attributes);
		skipText.setVisibility(View.VISIBLE);
		// Built as a resource prefix, the masked account and a resource suffix.
		accountLabel.setText(getResString("lib_is_setting_account")
				+ ValidatorUtil.maskSensitive(account)
				+ getResString("lib_is_setting_password"));
		// Only type 0 gets a progress message; for other types it stays null.
		switch (fragmentType) {
			case 0:
				progressMessage = getResString("SetUserInfoFragment_2");
				break;
		}

		passwordEyeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!passwordVisible) {
					// Switching to the visible variation shows the text; the setSelection call
					// below keeps the cursor at the end after the input type changes.
					passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
					passwordVisible = true;
					passwordEyeIcon.setImageDrawable(getResources().getDrawable(
							getResDrawableId("lib_password_open")));
					passwordInput.setSelection(passwordInput.getText().length());
				} else {
					passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
					passwordVisible = false;
					passwordEyeIcon.setImageDrawable(getResources().getDrawable(
							getResDrawableId("lib_password_hide")));
					passwordInput.setSelection(passwordInput.getText().length());
				}
			}
		});

		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StatisticsManager.getInstance().trackEvent(mContext, 1, "clickPwdOkButton", LoginHelper.uidParams(mContext));
				// Surrounding spaces are trimmed before validation, so "  abc123  " is checked and
				// sent as "abc123".
				String newPassword = passwordInput.getText().toString().trim();
				if (!isPasswordValid(newPassword)) {
					return;
				}

				// Returns without any message when offline; the password stays in the field.
				if (!NetworkManager.getInstance(mContext).isNetworkAvailable()) {
					return;
				}

				// Type 0 passes the current account for changePassword; other types build the task
				// with the password only and no account.
				if (fragmentType == 0) {
					Account currentAccount = CorePlatform.getInstance().getCurrentAccount(mContext);
					new SetPasswordTask(currentAccount, newPassword).start();
				} else {
					new SetPasswordTask(newPassword).start();
				}

			}
		});

		skipText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				StatisticsManager.getInstance().trackEvent(mContext, 1, "clickPwdJumpButton", LoginHelper.uidParams(mContext));

				completeSetPassword(getResString("SetUserInfoFragment_6"));
			}
		});
	}

	@Override
	protected void onInitViewData() {
		confirmButton.setText(getResString("lib_confirm"));
		passwordInput.setHint(getResString("lib_forget_password_set_password"));
		skipText.setText(getResString("lib_no_need_set_password"));
	}

	/**
	 * When the host condition is satisfied, the message goes to updateCurrentAccountField;
	 * otherwise the message is unused, the current account is deleted and the activity closes.
	 */
	private void completeSetPassword(String message) {
		if (((LoginManager.Condition) getActivity()).isSatisfied()) {
			LoginManager.getInstance().updateCurrentAccountField(mContext, message);
		} else {
			LoginManager.getInstance().deleteCurrentAccount(mContext);

			finishActivity();
		}
	}

	private class SetPasswordTask extends BaseResponseTask {

		private String password;
		private Account account;

		/**
		 * Leaves account null; that is fine because requestSetPassword reads account only in case
		 * 0, which uses the other constructor.
		 */
		public SetPasswordTask(String password) {
			super(SetPasswordFragment.this.mContext, SetPasswordFragment.this.progressMessage);
			this.password = password;
		}

		public SetPasswordTask(Account account, String password) {
			super(SetPasswordFragment.this.mContext, SetPasswordFragment.this.progressMessage);
			this.password = password;
			this.account = account;
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return requestSetPassword(params);

		}

		protected ApiResult requestSetPassword(Object... params) {
			ApiClient client = new ApiClient(SetPasswordFragment.this.mContext);
			ApiResult result = null;
			// Reads the outer fragment's type, so the same task sends no request for types other
			// than 0.
			switch (fragmentType) {
				case 0:
					result = client.changePassword(account, password);
					break;
				default:
					break;
			}
			return result;
		}

		@Override
		protected void onSucceed(ApiResult data) {
			switch (fragmentType) {
				case 0:
					// isSatisfied is captured before the account is updated and is forwarded to
					// startTokenVerification.
					final boolean isSatisfied = ((LoginManager.Condition) getActivity()).isSatisfied();
					// Reads the current account again instead of using the task's field, sets
					// hasPwd to true and stores it back before the token check.
					final Account account = CorePlatform.getInstance().getCurrentAccount(SetPasswordFragment.this.mContext);
					account.setHasPwd(true);
					AccountManager.getInstance().setCurrentAccount(SetPasswordFragment.this.mContext, account);
					// The user id is turned into a string by concatenation; the listener closes
					// the activity whatever loginResult is.
					LoginManager.getInstance().startTokenVerification(SetPasswordFragment.this.mContext, "" + account.getUserId(), account.getToken(), 
																		new LoginManager.LoginResultListener(){

						@Override
						public void onLoginResult(short loginResult) {
							finishActivity();
						}
						
					}, isSatisfied, loginSource, loginExtra, false);
					break;
				default:
					break;
			}
		}

		@Override
		protected void onFailed(ApiResult<?> result) {
			// A null result or an empty message does nothing, so the user stays on this screen and
			// can retry.
			if (result != null && !TextUtils.isEmpty(result.getMessage())) {
				completeSetPassword(result.getMessage());
			}
		}

	}

	/**
	 * Length is counted in GBK bytes, not characters: "abc12" is 5 bytes and is rejected, while
	 * three common Chinese characters take 6 bytes and pass; nine such characters take 18 bytes
	 * and fail the 16 limit.
	 */
	private boolean isPasswordValid(String password) {

		boolean isValid = false;

		if (ValidatorUtil.isEmptyOrNull(password)) {
			ToastUtil.show(mContext, getResString("SetUserInfoFragment_3"));
		} else {
			try {
				if (password.getBytes("GBK").length < 6 || password.getBytes("GBK").length > 16) {
					ToastUtil
							.show(mContext, getResString("SetUserInfoFragment_4"));
					return false;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			isValid = true;
		}
		return isValid;
	}
}
