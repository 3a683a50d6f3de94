/*
 * Collects an e-mail address for the forgot-password flow and sends it a verification code.
 * onInitData reads the flow type, the screen size and the phone-binding flags from the fragment
 * arguments. onInitTitle and setupNextButton use fragmentType 1 and forgetPasswordType to choose
 * the title and hint. A valid address starts SendEmailTask, which checks the name through
 * ApiClient, requests the captcha, and on success opens ActivityAuthCode with
 * ForgotVerificationFragment. The typed text and its focus are saved and restored across
 * configuration changes.
 */
package com.evdavan.sdk.ui.login;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdavan.pay.util.StatisticsManager;
import com.evdavan.sdk.annotation.ViewMapping;
import com.evdavan.sdk.api.ApiClient;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.common.LoginHelper;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.BaseResponseTask;
import com.evdavan.sdk.util.NetworkManager;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ValidatorUtil;
import com.evdavan.sdk.util.ViewInjector;
import com.evdavan.sdk.util.display.ActivityHelper;

public class SendEmailFragment extends BaseFragment {
    @ViewMapping(str_ID = "lib_select_country_layout", type = "id")
    private LinearLayout selectCountryLayout;
    @ViewMapping(str_ID = "lib_select_country_text", type = "id")
    private TextView selectCountryText;
    @ViewMapping(str_ID = "lib_account", type = "id")
    private EditText accountInput;
    @ViewMapping(str_ID = "lib_confirm", type = "id")
    private Button nextButton;
    /**
     * Holds the input text and focus state between saveDataBeforeConfigurationChanged and
     * restoreDataFromLastConfiguration.
     */
    private String savedAccount;
    private boolean accountFocused;
    private boolean fullScreen;
    private int fragmentType;
    private int forgetPasswordType;
    private boolean bindPhoneWhenLogin;
    private boolean phoneBindCancelable;
    private boolean phoneBindLoginWhenCanceled;

    @Override
    protected void saveDataBeforeConfigurationChanged() {
        super.saveDataBeforeConfigurationChanged();
        // Empty input is stored as "", which the restore step skips, so an empty field is never
        // overwritten.
        if (!TextUtils.isEmpty(accountInput.getText().toString())) {
            savedAccount = accountInput.getText().toString();
        } else {
            savedAccount = "";
        }
        accountFocused = accountInput.isFocused();
    }

    @Override
    protected void restoreDataFromLastConfiguration() {
        super.restoreDataFromLastConfiguration();
        if (!TextUtils.isEmpty(savedAccount)) {
            accountInput.setText(savedAccount);
        }
        if (accountFocused) {
            accountInput.requestFocus();
        }
    }

    @Override
    protected void onInitData() {
        setIsSameLayoutBetweenLandAndPort(false);
        if (getArguments() != null) {
            // Without arguments, fragmentType stays 0 and fullScreen stays false. No title is set,
            // the next button does nothing on click, and the fragment uses size 0.
            fragmentType = getArguments().getInt("extra_fragment_type");
            forgetPasswordType = getArguments().getInt("forget_password_type", 1);
            bindPhoneWhenLogin = getArguments().getBoolean("extra_type_info_bind_phone_when_login", false);
            phoneBindCancelable = getArguments().getBoolean("EXTRA_BIND_PHONE_IS_CANCELABLE", false);
            phoneBindLoginWhenCanceled = getArguments().getBoolean("EXTRA_BIND_PHONE_IS_LOGINED_WHEN_BE_CANCELED", false);
            fullScreen = getArguments().getBoolean("extra_is_full_screen", false);
        }
        if (fullScreen) {
            setFragmentSize(2);
        } else {
            setFragmentSize(0);
        }
    }

    @Override
    protected void onInitTitle(boolean isShowTitle) {
            super.onInitTitle(true);
            showSolideLine();
            // Only fragmentType 1 sets a title: forgetPasswordType 1 picks the e-mail text and 2
            // the phone text. Other values keep the base title.
            switch (fragmentType) {
                //from findpwd
                case 1: {
                    switch (forgetPasswordType) {
                        //from evdavan email
                        case 1: {
                            mTitleLayout.setTitle(getResString("SendEmailOrPhoneFragment4_1"));
                            break;
                        }
                        //from evdavan phone
                        case 2: {
                            mTitleLayout.setTitle(getResString("SendEmailOrPhoneFragment4_2"));
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                }
                default: {
                    break;
                }
            }
    }

    @Override
    protected View onInitView(View rootView) {
        setupStatusBar();
        View view = mActivity.getLayoutInflater().inflate(getResId("lib_fragment_send_email_or_phone", "layout"), null);
        ViewInjector.inject(this, view);
        setupNextButton();
        return view;
    }

    private void setupStatusBar() {
        if (fullScreen) {
            setSupportFullScreenStatusBar();
            ActivityHelper.applyFullScreen(mActivity);
        } else {
            setBackgroundTransparent();
        }
    }

    @Override
    protected void onInitViewData() {

        accountInput.setHint(getResString("lib_evdavan_email_tips"));
        selectCountryText.setText(getResString("lib_default_area_code"));
        nextButton.setText(getResString("lib_confirm"));

    }

    private void setupNextButton() {
        // For fragmentType 1 the country selector is hidden and the button says "下一步". Only
        // forgetPasswordType 1 sends the statistics event for opening the screen.
        switch (fragmentType) {
            //from findpwd  from evdavan account
            case 1: {
                selectCountryLayout.setVisibility(View.GONE);
                nextButton.setText("下一步");
                switch (forgetPasswordType) {
                    //from evdavan email
                    case 1: {
                        StatisticsManager.getInstance().trackEvent(mContext, 1, "openEvdaVanEmailFindPwdView", LoginHelper.emptyUidParams());
                        accountInput.setHint(getResString("SendEmailOrPhoneFragment4_3"));
                        break;
                    }
                    //from evdavan phone
                    case 2: {
                        accountInput.setHint(getResString("SendEmailOrPhoneFragment4_4"));
                        break;
                    }

                    default:
                        break;
                }
                break;
            }

            default:
                break;
        }
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input is trimmed before validation, so surrounding spaces neither fail the
                // check nor reach the server.
                String account = accountInput.getText().toString().trim();
                if (NetworkManager.getInstance(mContext).isNetworkAvailable()) {
                    switch (fragmentType) {
                        //from findpwd from evdavan email
                        case 1: {
                                if (validateEmail(account)) {
                                    StatisticsManager.getInstance().trackEvent(mContext, 1, "clickEvdaVanEmailNextButton",
                                            LoginHelper.emptyUidParams());
                                    // codeType 0 selects the e-mail captcha in sendAuthCode. The
                                    // execute argument is not read by the task.
                                    new SendEmailTask(account, 0).execute(0);
                                }
                            break;
                        }

                        default:
                            break;
                    }
                }
            }
        });
    }

    /**
     * Empty input and a malformed address each get their own toast. Only an address that passes
     * ValidatorUtil.isEmail returns true.
     */
    private boolean validateEmail(String email) {
        boolean isValid = false;
        if (TextUtils.isEmpty(email)) {
            ToastUtil.show(mContext, getResString("SendEmailOrPhoneFragment_7"));
        } else if (!ValidatorUtil.isEmail(email)) {
            ToastUtil.show(mContext, getResString("SendEmailOrPhoneFragment_8"));
        } else {
            isValid = true;
        }
        return isValid;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void goBack() {
        // When this screen is part of binding a phone at login and that binding cannot be
        // cancelled, going back shows the exit warning instead of leaving.
        if (!bindPhoneWhenLogin) {
            super.goBack();
        } else {
            if (phoneBindCancelable) {
                super.goBack();
            } else {
                Bundle args = new Bundle();
                args.putShort(TipsWarnFragment.KEY_TIPS_TYPE, TipsWarnFragment.TYPE_EXIT);
                args.putString(TipsWarnFragment.KEY_TIPS_CONTENT, getResString("lib_bind_phone_tips_before_login"));
                switchFragment(TipsWarnFragment.class, args);
            }
        }
    }

    /**
     * The constructor passes a progress text to BaseResponseTask. doInBackground runs
     * sendAuthCode, and onSucceed opens the code-entry screen.
     */
    private class SendEmailTask extends BaseResponseTask {
        private String account;
        private int codeType;

        @Override
        protected Object doInBackground(Object[] params) {
            return sendAuthCode(params);
        }

        public SendEmailTask(String account, int codeType) {
            super(SendEmailFragment.this.mContext, SendEmailFragment.this.getResString("SendEmailOrPhoneFragment_10"));
            this.account = account;
            this.codeType = codeType;
        }

        protected ApiResult sendAuthCode(Object... params) {

            ApiClient client = new ApiClient(mContext);
            ApiResult result = client.checkUsernameAvailable(account);
            // A check result of 10008 is replaced by the result of the captcha request that
            // codeType picks. A result of 0 is rewritten to code 1 with a codeType-specific
            // message. Any other result is returned unchanged.
            if (result.getCode() == 10008) {
                switch (codeType) {
                    case 0:
                        result = client.sendEmailCaptcha(account);
                        break;
                    case 1:
                        result = client.sendPhoneCaptchaSimple(account, 10);
                        break;
                    default:
                        break;
                }
            } else if (result.getCode() == 0) {
                result.setCode(1);
                switch (codeType) {
                    case 0:
                        result.setMessage(getResString("SendEmailOrPhoneFragment_11"));
                        break;
                    case 1:
                        result.setMessage(getResString("SendEmailOrPhoneFragment_12"));
                        break;
                    default:
                        break;
                }
            }

            return result;

        }

        @Override
        protected void onSucceed(ApiResult result) {
            // The code-entry screen receives the account, the "findpwd" statistics type and
            // auth_code_type 1.
            Bundle args = new Bundle();
            //设置账号
            args.putString("account", account);
            //设置DFGA的统计参数
            args.putString("dfgaEmailAuthCodeType", "findpwd");
            args.putInt("auth_code_type", 1);
            //跳转到AuthCodeActivity
            ActivityAuthCode.start(mContext, ForgotVerificationFragment.class, args, true);
        }
    }
}
