/*
 * Shows the password login screen for an account passed in through the arguments, with the account
 * displayed masked, and offers a switch to code login. The login button checks the input and the
 * network, then starts AccountPasswordLoginTask. The code button sends a phone code through the
 * inner SendAuthCodeTask; both its success and its failure open SmsCodeVerifyFragment in
 * ActivityAuthCode, and failure adds an auth_code_fail flag. The account, password and
 * passwordFocused fields carry state across a configuration change:
 * saveDataBeforeConfigurationChanged fills them from the views, and
 * restoreDataFromLastConfiguration writes them back.
 */
package com.evdavan.sdk.ui.login;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdavan.pay.helper.VersionInfo;
import com.evdavan.pay.util.StatisticsManager;
import com.evdavan.sdk.annotation.ViewMapping;
import com.evdavan.sdk.api.ApiClient;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.common.LoginHelper;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.BaseResponseTask;
import com.evdavan.sdk.ui.login.task.AccountPasswordLoginTask;
import com.evdavan.sdk.util.NetworkManager;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ValidatorUtil;
import com.evdavan.sdk.util.ViewInjector;

/**
 * 本地账号登陆界面
 */
public class LocalLoginFragment extends BaseFragment {

    @ViewMapping(str_ID = "lib_account", type = "id")
    private TextView accountText;
    @ViewMapping(str_ID = "lib_password", type = "id")
    private EditText passwordEdit;
    @ViewMapping(str_ID = "lib_password_hide_layout", type = "id")
    private LinearLayout passwordEyeLayout;
    @ViewMapping(str_ID = "lib_password_eye", type = "id")
    private ImageView passwordEye;
    @ViewMapping(str_ID = "lib_login_button", type = "id")
    private Button loginButton;
    @ViewMapping(str_ID = "lib_account_tips", type = "id")
    private TextView accountTips;
    @ViewMapping(str_ID = "lib_sms_login_button", type = "id")
    private Button smsLoginButton;
    /**
     * Full, unmasked account from the arguments. The label shows only the masked form, while login
     * and code sending use this value.
     */
    private String account;
    private String password;
    private String countryId;
    /**
     * Saved focus of the password box, so focus can return there after a configuration change.
     */
    private boolean passwordFocused;
    private boolean passwordVisible = false;

    @Override
    protected void saveDataBeforeConfigurationChanged() {
        // A null account is stored as empty text, and restore then leaves the account label alone.
        if (TextUtils.isEmpty(account)) {
            account = "";
        }
        // An empty box is saved as an empty string, which restore skips, so nothing is written
        // back into the box.
        if (!TextUtils.isEmpty(passwordEdit.getText())) {
            password = passwordEdit.getText().toString();
        } else {
            password = "";
        }
        passwordFocused = passwordEdit.isFocused();
    }

    @Override
    protected void restoreDataFromLastConfiguration() {
        if (!TextUtils.isEmpty(account)) {
            accountText.setText(ValidatorUtil.maskSensitive(account));
        }
        if (!TextUtils.isEmpty(password)) {
            passwordEdit.setText(password);
        }
        if (passwordFocused) {
            passwordEdit.requestFocus();
        }
    }

    @Override
    protected void onInitData() {
        setIsSameLayoutBetweenLandAndPort(false);
        setFragmentSize(0);
        // Without arguments, account and countryId stay null. A later login click then fails the
        // non-empty check and only shows the not-null toast.
        if (getArguments() != null) {
            account = getArguments().getString("account");
            countryId = getArguments().getString("countryId");
        }
    }

    @Override
    protected void onInitTitle(boolean isShowTitle) {
        super.onInitTitle(true);
        showSolideLine();
        mTitleLayout.setTitle(getResString("lib_LocalLoginFragment_user_login"));
    }

    @Override
    protected View onInitView(View rootView) {
        setBackgroundTransparent();
        View localView = mActivity.getLayoutInflater().inflate(getResId("lib_fragment_local_login", "layout"), null);

        // Views must be injected before setupListeners, because it writes accountText and attaches
        // handlers to the injected buttons.
        ViewInjector.inject(this, localView);
        setupListeners();

        return localView;

    }

    @Override
    protected void onInitViewData() {
        passwordEdit.setHint(getResString("lib_password"));
        accountTips.setText(getResString("lib_LocalLoginFragment_account"));
        loginButton.setText(getResString("lib_login"));
        smsLoginButton.setText(getResString("lib_sms_login"));
    }


    private void setupListeners() {
        // The open event is tracked once per view creation, and the masked account is filled in
        // before any listener is attached.
        StatisticsManager.getInstance().trackEvent(mContext, 1, "openPwdLoginView", LoginHelper.emptyUidParams());
        if (!TextUtils.isEmpty(account)) {
            accountText.setText(ValidatorUtil.maskSensitive(account));
        }
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsManager.getInstance().trackEvent(mContext, 1, "clickPwdLoginButton", LoginHelper.emptyUidParams());
                final String account = LocalLoginFragment.this.account;
                String password = passwordEdit.getText().toString().trim();
                // One fixed account value shows the SDK version info as a toast instead of logging
                // in.
                if ("00000000000".equals(account)) {
                    ToastUtil.show(mContext, VersionInfo.getSdkVersionInfo());
                } else if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
                    NetworkManager networkManager = NetworkManager.getInstance(mContext);
                    if (networkManager.isNetworkAvailable()) {
                        new AccountPasswordLoginTask(mActivity, account, password).execute();
                    }
                } else {
                    ToastUtil.show(mContext, getResString("lib_account_or_password_not_null"));
                }
            }
        });
        passwordEyeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap swaps the input type between visible and hidden password text and flips
                // the eye icon. The cursor is then put back at the end of the text.
                if(!passwordVisible) {
                    passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    passwordVisible = true;
                    passwordEye.setImageDrawable(getResources().getDrawable(getResDrawableId("lib_password_open")));
                    passwordEdit.setSelection(passwordEdit.getText().length());
                }else {
                    passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    passwordVisible = false;
                    passwordEye.setImageDrawable(getResources().getDrawable(getResDrawableId("lib_password_hide")));
                    passwordEdit.setSelection(passwordEdit.getText().length());
                }
            }
        });

        smsLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsManager.getInstance().trackEvent(mContext, 1, "clickSmsCodeButton", LoginHelper.emptyUidParams());
                if (NetworkManager.getInstance(mContext).isNetworkAvailable()) {
                    // The code is requested for the stored full account with no countryId. The 0
                    // passed to execute reaches doInBackground, where sendAuthCode ignores it.
                    new SendAuthCodeTask(account).execute(0);
                }
            }
        });

    }

    /**
     * Background task that sends a phone code for one account. It passes the sending text to
     * BaseResponseTask and handles the outcome in onSucceed or onFailed.
     */
    private class SendAuthCodeTask extends BaseResponseTask {

        private String account;

        @Override
        protected Object doInBackground(Object[] params) {
            return sendAuthCode(params);
        }

        public SendAuthCodeTask(String account) {
            super(mContext, getResString("lib_sending"));
            this.account = account;
        }

        protected ApiResult sendAuthCode(Object... p) {
            ApiClient client = new ApiClient(mContext);
            return client.sendPhoneCaptchaSimple(account, 18);
        }

        @Override
        protected void onSucceed(ApiResult result) {
            Bundle bundle = new Bundle();
            bundle.putString("countryId", countryId);
            bundle.putString("account", LocalLoginFragment.this.account);
            // The host activity is cast to LoginManager.Condition, so an activity that does not
            // implement it throws ClassCastException here. Its isSatisfied result goes to
            // ActivityAuthCode.start.
            ActivityAuthCode.start(mContext, SmsCodeVerifyFragment.class, bundle,((LoginManager.Condition) getActivity()).isSatisfied());
        }

        @Override
        protected void onFailed(ApiResult<?> result) {
            Bundle bundle = new Bundle();
            bundle.putString("countryId", countryId);
            bundle.putString("account", LocalLoginFragment.this.account);
            // The failure path still opens the same verify screen. It differs from success only by
            // auth_code_fail set to true in the bundle.
            bundle.putBoolean("auth_code_fail", true);
            ActivityAuthCode.start(mContext, SmsCodeVerifyFragment.class, bundle, ((LoginManager.Condition) getActivity()).isSatisfied());
        }
    }

}
