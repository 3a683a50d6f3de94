/*
 * Lets the user enter a new email address. A click on confirm validates the text, checks the
 * network and starts SendEmailCodeTask, which first checks that the address is not taken and then
 * asks the server to send a code to it. On success the address is passed to BindAuthCodeFragment,
 * which confirms the code and updates the account. The typed text and focus survive configuration
 * changes through the save and restore hooks.
 */
package com.evdavan.sdk.ui.account;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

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

public class BindEmailFragment extends BaseFragment {

    @ViewMapping(type = "id", str_ID = "lib_select_country_layout")
    private LinearLayout countryLayout;
    @ViewMapping(type = "id", str_ID = "lib_bind_account")
    private EditText emailInput;
    @ViewMapping(type = "id", str_ID = "lib_confirm")
    private Button confirmButton;

    private String email;
    private boolean emailFocused;

    @Override
    protected View onInitView(View rootView) {
        // The layout is shared with the phone screen, so the country selector is hidden here and
        // the hint and button text are set in code.
        View contentView = mActivity.getLayoutInflater().inflate(this.getResId("lib_fragment_bind", "layout"),
                null);

        ViewInjector.inject(this, contentView);
        countryLayout.setVisibility(View.GONE);
        emailInput.setHint(this.getResString("lib_input_email"));
        confirmButton.setText(this.getResString("lib_next"));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed before validation, so surrounding spaces neither fail the check nor
                // reach the server. The tracking event below fires on every click, whether or not
                // the input is valid.
                email = emailInput.getText().toString().trim();
                if (validateEmail(email)) {
                    // With no network no task is started.
                    if (NetworkManager.getInstance(mContext).isNetworkAvailable()) {
                        new SendEmailCodeTask(mContext, email).start();
                    }
                }

                //DFGA-Set-Email-Next
                StatisticsManager.getInstance().trackEvent(mContext, 1,
                        "clickSetEmailNextButton", LoginHelper.uidParams(mContext));
            }
        });
        // DFGA-Open-Set-Email
        StatisticsManager.getInstance().trackEvent(mContext, 1, "openSetEmailView",
                LoginHelper.uidParams(mContext));

        return contentView;
    }

    @Override
    protected void onInitTitle(boolean isShowTitle) {
        super.onInitTitle(true);
        mTitleLayout.setTitle(getResString("BindAuthFragment_1"));
    }

    /**
     * 保存配置改变（主要指屏幕旋转）之前的数据
     */
    @Override
    protected void saveDataBeforeConfigurationChanged() {
        super.saveDataBeforeConfigurationChanged();
        // An empty field is saved as "", so restore leaves the input untouched.
        if (!TextUtils.isEmpty(emailInput.getText().toString())) {
            email = emailInput.getText().toString();
        } else {
            email = "";
        }
        this.emailFocused = emailInput.isFocused();
    }

    /**
     * 配置改变后还原数据
     */
    @Override
    protected void restoreDataFromLastConfiguration() {
        super.restoreDataFromLastConfiguration();
        if (!TextUtils.isEmpty(email)) {
            emailInput.setText(email);
        }
        if (emailFocused) {
            emailInput.requestFocus();
        }
    }

    /**
     * 验证邮箱
     */
    private boolean validateEmail(String email) {
        // Returns true only for non-empty text that passes ValidatorUtil.isEmail. Otherwise it
        // shows a toast for the failed check and returns false.
        boolean isValied = false;
        if (ValidatorUtil.isEmptyOrNull(email)) {
            ToastUtil.show(mContext, this.getResString("BindEmailFragment_1"));
        } else if (!ValidatorUtil.isEmail(email)) {
            ToastUtil.show(mContext, this.getResString("BindEmailFragment_2"));
        } else {
            isValied = true;
        }
        return isValied;
    }

    class SendEmailCodeTask extends BaseResponseTask {

        private String email;

        @Override
        protected Object runInBackground(Object[] params) {
            return requestEmailCode(params);
        }

        public SendEmailCodeTask(Context context, String email) {
            super(context, BindEmailFragment.this.getResString("BindEmailFragment_3"));
            this.email = email;
        }

        protected ApiResult<?> requestEmailCode(Object... params) {
            ApiClient client = new ApiClient(BindEmailFragment.this.mContext);
            ApiResult<?> result;
            result = client.checkUsernameAvailable(email);
            // Only code 0 from the availability check leads to the send request. Any other result
            // is returned as is for BaseResponseTask to handle.
            if (result.getCode() == 0) {
                result = client.sendAccountEmailCaptcha(mCorePlatform.getCurrentAccount(BindEmailFragment.this.mContext), email);
            }
            return result;
        }

        @Override
        protected void onSucceed(ApiResult<?> result) {
            Bundle bundle = new Bundle();
            bundle.putString("account", email);
            bundle.putString("dfgaEmailAuthCodeType", "set");
            // No countryId or bind type is added, so BindAuthCodeFragment reads 0 for its type and
            // uses the current-account calls.
            bundle.putInt("auth_code_type", 7);
            switchFragment(BindAuthCodeFragment.class, bundle);

        }
    }
}
