/*
 * Lets a user sign in with an email account and password. onInitData reads a prefilled account and
 * the full-screen flag from the arguments. onInitView inflates the layout, injects the
 * @ViewMapping views and wires the buttons, and onInitViewData then sets the localized texts.
 * Typed input and focus are copied into fields before a configuration change and written back
 * after it. A login click hands the trimmed credentials to AccountPasswordLoginTask.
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
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.login.task.AccountPasswordLoginTask;
import com.evdavan.sdk.util.NetworkManager;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ValidatorUtil;
import com.evdavan.sdk.util.ViewInjector;
import com.evdavan.sdk.util.display.ActivityHelper;

public class EmailLoginFragment extends BaseFragment {

    @ViewMapping(str_ID = "lib_email", type = "id")
    private EditText emailInput;
    @ViewMapping(str_ID = "lib_password", type = "id")
    private EditText passwordInput;
    @ViewMapping(str_ID = "lib_password_hide_layout", type = "id")
    private LinearLayout passwordHideLayout;
    @ViewMapping(str_ID = "lib_password_eye", type = "id")
    private ImageView passwordEye;
    @ViewMapping(str_ID = "lib_login_button", type = "id")
    private Button loginButton;
    @ViewMapping(str_ID = "lib_forget_password", type = "id")
    private TextView forgetPasswordView;
    /**
     * Holds the account from the arguments at start-up, and the typed email across a configuration
     * change. Empty input is saved as an empty string, so restore skips it.
     */
    private String account;
    private String password;
    /**
     * Remembered focus, so restore can put the cursor back in the same field.
     */
    private boolean emailFocused;
    private boolean passwordFocused;
    private boolean fullScreen;
    /**
     * Tracks which input type the password field has now. Only the eye layout's click changes it.
     */
    private boolean passwordVisible = false;

    @Override
    protected void saveDataBeforeConfigurationChanged() {
        if (!TextUtils.isEmpty(emailInput.getText())) {
            account = emailInput.getText().toString();
        } else {
            account = "";
        }
        emailFocused = emailInput.isFocused();
        if (!TextUtils.isEmpty(passwordInput.getText())) {
            password = passwordInput.getText().toString();
        } else {
            password = "";
        }
        passwordFocused = passwordInput.isFocused();
    }

    @Override
    protected void restoreDataFromLastConfiguration() {
        // Only non-empty values are written back, so an empty saved field leaves the new view as
        // it is. If both focus flags are set, the password field requests focus last and keeps it.
        if (!TextUtils.isEmpty(account)) {
            emailInput.setText(account);
        }
        if (emailFocused) {
            emailInput.requestFocus();
        }
        if (!TextUtils.isEmpty(password)) {
            passwordInput.setText(password);
        }
        if (passwordFocused) {
            passwordInput.requestFocus();
        }
    };

    @Override
    protected void onInitData() {
        // Size 0 is the default. It is replaced by 2 only when the arguments ask for full screen.
        setIsSameLayoutBetweenLandAndPort(false);
        setFragmentSize(0);
        if (getArguments() != null) {
            account = getArguments().getString("account");
            fullScreen = getArguments().getBoolean("extra_is_full_screen", false);
        }
        if (fullScreen) {
            setFragmentSize(2);
        }
    }

    @Override
    protected void onInitTitle(boolean isShowTitle) {
        super.onInitTitle(true);
        showSolideLine();
        mTitleLayout.setTitle(getResString("lib_evdavan_email_account"));
    }

    @Override
    protected View onInitView(View baseView) {
        // Reads fullScreen, so it relies on onInitData having already read the arguments. Full
        // screen makes the status bar transparent; otherwise only the background is made
        // transparent.
        applyStatusBarStyle();
        baseView = mActivity.getLayoutInflater().inflate(getResId("lib_fragment_evdavan_email_login", "layout"), null);
        // bindListeners dereferences the @ViewMapping fields, so it runs only after
        // ViewInjector.inject has been given this inflated layout.
        ViewInjector.inject(this, baseView);
        bindListeners();
        return baseView;
    }

    private void applyStatusBarStyle() {
        if (fullScreen) {
            ActivityHelper.setStatusBarTransparent(mActivity);
            setSupportFullScreenStatusBar();
        } else {
            setBackgroundTransparent();
        }
    }

    @Override
    protected void onInitViewData() {
        emailInput.setHint(getResString("lib_evdavan_email_tips"));
        passwordInput.setHint(getResString("lib_password"));
        forgetPasswordView.setText(getResString("lib_forget_password"));
        loginButton.setText(getResString("lib_login"));
    }

    private void bindListeners() {
        // Logged once each time the view is built, not once per click.
        StatisticsManager.getInstance().trackEvent(mContext, 1, "openEvdaVanEmailLoginView", LoginHelper.emptyUidParams());
        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatisticsManager.getInstance().trackEvent(mContext, 1, "clickEvdaVanEmailViewLoginButton", LoginHelper.emptyUidParams());
                String account = emailInput.getText().toString().trim();
                String password = passwordInput.getText().toString().trim();
                // Both values are trimmed first, so input made only of spaces counts as empty and
                // shows the toast.
                if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
                    ToastUtil.show(mContext, getResString("lib_account_or_password_not_null"));
                } else {
                    // With no network nothing else happens here and no task is started.
                    if (NetworkManager.getInstance(mContext).isNetworkAvailable()) {
                        new AccountPasswordLoginTask(mActivity, account, password).start();
                    }
                }
            }
        });

        passwordHideLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Switches between the visible-password and password variations of a text field
                // and swaps the eye icon. The selection is moved to the end each time, so the
                // cursor stays after the last character once the input type changes.
                if (!passwordVisible) {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    passwordVisible = true;
                    passwordEye.setImageDrawable(getResources().getDrawable(getResDrawableId("lib_password_open")));
                    passwordInput.setSelection(passwordInput.getText().length());
                } else {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordVisible = false;
                    passwordEye.setImageDrawable(getResources().getDrawable(getResDrawableId("lib_password_hide")));
                    passwordInput.setSelection(passwordInput.getText().length());
                }
            }
        });
        forgetPasswordView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The hosting activity must implement LoginManager.Condition; otherwise this cast
                // throws ClassCastException when the link is tapped.
                ActivityRegister.startRegister(mContext, 1, 1, ((LoginManager.Condition) getActivity()).isSatisfied(),
                        fullScreen);
                StatisticsManager.getInstance().trackEvent(mContext, 1, "clickEvdaVanFindPwdButton", LoginHelper.emptyUidParams());
            }
        });
        // Prefill from the arguments: with the account already known the user only has to type the
        // password, so focus goes there.
        if (!ValidatorUtil.isEmptyOrNull(account)) {
            emailInput.setText(account);
            passwordInput.requestFocus();
        }
    }
}
