/*
 * Lets the user set a new password for an account received in the arguments;
 * ForgotVerificationFragment opens this step after a code is verified. Confirm trims the input,
 * requires 6 to 16 characters, and with a network starts ResetPasswordLoginTask with the account,
 * password, email code type and settings flag. The code type decides which open and click events
 * are tracked. The typed password and focus are kept across configuration changes through the save
 * and restore pair.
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
import com.evdavan.sdk.annotation.ViewMapping;
import com.evdavan.sdk.common.LoginHelper;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.login.task.ResetPasswordLoginTask;
import com.evdavan.sdk.util.NetworkManager;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ValidatorUtil;
import com.evdavan.sdk.util.ViewInjector;

import java.util.HashMap;

public class ResetPasswordFragment extends BaseFragment {

    @ViewMapping(str_ID = "lib_account", type = "id")
    private TextView accountText;
    @ViewMapping(str_ID = "lib_password", type = "id")
    private EditText passwordEdit;
    @ViewMapping(str_ID = "lib_password_eye_layout", type = "id")
    private LinearLayout passwordEyeLayout;
    @ViewMapping(str_ID = "lib_password_eye", type = "id")
    private ImageView passwordEye;
    @ViewMapping(str_ID = "lib_confirm", type = "id")
    private Button confirmButton;
    private String account;
    /**
     * Read from the dfgaEmailAuthCodeType argument. The value findpwd selects the email tracking
     * events; any other value, null included, selects the settings ones.
     */
    private String authCodeType;
    private String passwordText;
    private boolean passwordFocused;
    /**
     * False when the argument is missing, since getBoolean defaults to false.
     */
    private boolean fromSetting;
    private boolean passwordVisible = false;

    @Override
    protected void saveDataBeforeConfigurationChanged() {
        super.saveDataBeforeConfigurationChanged();

        // An empty box is saved as an empty string, so restore leaves the box untouched.
        if (!TextUtils.isEmpty(passwordEdit.getText().toString())) {
            passwordText = passwordEdit.getText().toString();
        } else {
            passwordText = "";
        }
        passwordFocused = passwordEdit.isFocused();

    }

    @Override
    protected void restoreDataFromLastConfiguration() {
        super.restoreDataFromLastConfiguration();

        if (!TextUtils.isEmpty(passwordText)) {
            passwordEdit.setText(passwordText);
        }
        if (passwordFocused) {
            passwordEdit.requestFocus();
        }
    }

    @Override
    protected void onInitData() {
        // Without arguments, account and authCodeType stay null and fromSetting stays false.
        if (getArguments() != null) {
            account = getArguments().getString("account");
            authCodeType = getArguments().getString("dfgaEmailAuthCodeType");
            fromSetting = getArguments().getBoolean("isFromSetting");
        }
    }

    @Override
    protected void onInitTitle(boolean isShowTitle) {
        super.onInitTitle(true);
        mTitleLayout.setTitle(getResString("PasswordForgotResetPasswordFragment_1"));
    }

    @Override
    protected View onInitView(View rootView) {
        View localView = mActivity.getLayoutInflater().inflate(getResId("lib_fragment_reset_password", "layout"), null);
        ViewInjector.inject(this, localView);
        setupListeners();
        return localView;
    }

    private void setupListeners() {
        // The open event depends on authCodeType. The settings event carries the uid params plus a
        // source entry set to LoginHelper.setting.
        if ("findpwd".equals(authCodeType)) {
            StatisticsManager.getInstance().trackEvent(mContext, 1, "openEvdaVanEmailNewPwdView", LoginHelper.emptyUidParams());
        } else {
            HashMap<String, String> params = LoginHelper.uidParams(mContext);
            params.put("source", LoginHelper.setting);
            StatisticsManager.getInstance().trackEvent(mContext, 1, "openSetPwdView", params);
        }

        // The label joins the prefix string, the masked account and the suffix string, in that
        // order.
        accountText.setText(
                getResString("lib_is_setting_account") +
                        ValidatorUtil.maskSensitive(account) +
                        getResString("lib_is_setting_password"));

        passwordEyeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is tracked before validation, so rejected input is still counted.
                if ("findpwd".equals(authCodeType)) {
                    StatisticsManager.getInstance().trackEvent(mContext, 1, "clickEvdaVanEmailNewPwdButton", LoginHelper.emptyUidParams());
                } else {
                    StatisticsManager.getInstance().trackEvent(mContext, 1, "clickPwdOkButton", LoginHelper.uidParams(mContext));
                }
                String password = passwordEdit.getText().toString().trim();
                // Invalid input stops here after its toast, and with no network the click also
                // ends here.
                if (isValidPassword(password)) {
                    NetworkManager networkManager = NetworkManager.getInstance(mContext);
                    if (networkManager.isNetworkAvailable()) {
                        new ResetPasswordLoginTask(mActivity, account, password, authCodeType, fromSetting).execute();
                    }
                }
            }
        });
    }

    /**
     * Returns true only for a non-empty password of 6 to 16 characters inclusive. Empty input gets
     * one message and a wrong length another: 5 or 17 characters fail, while 6 or 16 pass. The
     * caller trims first, so "  abc  " counts as 3 characters and fails.
     */
    private boolean isValidPassword(String password) {
        boolean result = false;
        if (TextUtils.isEmpty(password)) {
            ToastUtil.show(mContext, getResString("PasswordForgotResetPasswordFragment_2"));
        } else {
            if (password.length() < 6 || password.length() > 16) {
                ToastUtil.show(mContext, getResString("PasswordForgotResetPasswordFragment_3"));
            } else {
                result = true;
            }
        }
        return result;
    }

}
