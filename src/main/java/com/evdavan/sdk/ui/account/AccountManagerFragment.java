/*
 * Shows the signed-in account's nickname, masked email and masked phone in a scrolling settings
 * screen, and sends taps on each row to the nickname, email, phone, password or account-closing
 * flow. onInitData registers the fragment with AccountManager and reads the current account.
 * onInitView inflates and injects the views, wires the listeners and fills the fields. Each
 * onResume reads the account again, sets up the password row and starts a server refresh, whose
 * result is saved and shown. The password row sends a code through SendCodeTask, then opens the
 * code screen with the authCodeType that onResume chose.
 */
package com.evdavan.sdk.ui.account;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evdavan.pay.util.StatisticsManager;
import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.annotation.ViewMapping;
import com.evdavan.sdk.api.ApiClient;
import com.evdavan.sdk.api.EvdavanRequestBuilder;
import com.evdavan.sdk.api.RequestManager;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.common.LoginHelper;
import com.evdavan.sdk.common.PlatformParams;
import com.evdavan.sdk.floatwindow.FloatView;
import com.evdavan.sdk.manager.AccountManager;
import com.evdavan.sdk.ui.ActivityContainer;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.BaseResponseTask;
import com.evdavan.sdk.ui.login.ActivityAuthCode;
import com.evdavan.sdk.ui.login.ForgotVerificationFragment;
import com.evdavan.sdk.util.LogUtil2;
import com.evdavan.sdk.util.NetworkManager;
import com.evdavan.sdk.util.ValidatorUtil;
import com.evdavan.sdk.util.ViewInjector;

import java.util.HashMap;

public class AccountManagerFragment extends BaseFragment implements AccountManager.AccountListener {

    /**
     * Snapshot read in onInitData and used for the first fill and the GM check; onResume and the
     * click handlers read the current account again instead of using this field.
     */
    private Account account;

    @ViewMapping(str_ID = "lib_rl_nickname", type = "id")
    private RelativeLayout nicknameLayout;
    @ViewMapping(str_ID = "lib_nickname", type = "id")
    private TextView nicknameText;
    @ViewMapping(str_ID = "lib_phone_num_textview", type = "id")
    private TextView phoneNumberLabel;
    @ViewMapping(str_ID = "lib_email_textview", type = "id")
    private TextView emailLabel;

    @ViewMapping(str_ID = "lib_rl_email", type = "id")
    private RelativeLayout emailLayout;
    @ViewMapping(str_ID = "lib_rl_phone_number", type = "id")
    private RelativeLayout phoneLayout;
    @ViewMapping(str_ID = "lib_phone_number", type = "id")
    private TextView phoneNumberText;
    @ViewMapping(str_ID = "lib_email", type = "id")
    private TextView emailText;

    @ViewMapping(str_ID = "lib_rl_modify_pwd", type = "id")
    private RelativeLayout modifyPwdLayout;
    @ViewMapping(str_ID = "lib_set_or_modify_pwd", type = "id")
    private TextView pwdText;
    @ViewMapping(str_ID = "lib_rl_close_account", type = "id")
    private RelativeLayout closeAccountLayout;

    @ViewMapping(str_ID = "lib_phone_number_arrow_right", type = "id")
    private ImageView phoneArrow;
    @ViewMapping(str_ID = "lib_email_arrow_right", type = "id")
    private ImageView emailArrow;

    private ScrollView scrollView;

    /**
     * Set in onResume: 2 when the account has no password, 3 when it has one or when no account
     * was found. SendCodeTask.onSucceed passes it on as "auth_code_type".
     */
    private int authCodeType;
    /**
     * Written only on the email path of SendCodeTask.sendCode (sendType 0) and never cleared. A
     * later phone task therefore passes whatever an earlier email task left, or null if none ran.
     */
    private String emailAuthCodeType;
    /**
     * Read from the "showDialog" argument in onInitData; stays false when the fragment has no
     * arguments.
     */
    private boolean showDialog = false;

    @Override
    protected void onInitData() {
        LogUtil2.debug(AccountManagerFragment.class.getSimpleName(), "onInitData");
        setIsSameLayoutBetweenLandAndPort(false);
        // Paired with removeAccountListener in onDetach. While registered, onAccountChanged
        // repaints the fields with the new account.
        AccountManager.getInstance().addAccountListener(this);
        account = mCorePlatform.getCurrentAccount(mContext);
        if(getArguments() != null) {
            showDialog = getArguments().getBoolean("showDialog", false);
        }
    }

    @Override
    protected void onInitTitle(boolean isShowTitle) {
        super.onInitTitle(true);
        mTitleLayout.setTitle(getResString("lib_account_manager"));
    }

    @Override
    protected View onInitView(View rootView) {
        LogUtil2.debug(AccountManagerFragment.class.getSimpleName(), "onInitView");
        setBackgroundTransparent();
        // The view is inflated with no parent. Injection must come before bindClickListeners and
        // showAccountInfo, because both use the injected fields.
        scrollView = (ScrollView) mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_person_center"), null);
        ViewInjector.inject(this, scrollView);
        bindClickListeners();
        showAccountInfo(account);
        scrollToTop3();
        return scrollView;
    }

    @Override
    protected void onInitViewData() {
        // For a GM account the phone and email rows are disabled and greyed, so their click
        // listeners do not fire.
        if (null != account && account.isGMAccount()) {
            phoneLayout.setEnabled(false);
            emailLayout.setEnabled(false);
            phoneArrow.setBackgroundResource(getResDrawableId("lib_gray_arrow_right"));
            emailArrow.setBackgroundResource(getResDrawableId("lib_gray_arrow_right"));
            phoneNumberText.setTextColor(LoginHelper.getColor2(mContext, "lib_text_gray"));
            emailText.setTextColor(LoginHelper.getColor2(mContext, "lib_text_gray"));
        }
        phoneNumberLabel.setText(getResString("lib_my_phone_number"));
        nicknameText.setText(getResString("lib_nickname"));
        emailLabel.setText(getResString("lib_my_email"));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        scrollToTop3();
    }

    /**
     * Called after the first build and after each configuration change, so the screen always
     * starts at the top.
     */
    private void scrollToTop3() {
        scrollView.smoothScrollTo(0, 0);
    }

    /**
     * A null account leaves every field as it was. An empty or null email or phone is skipped, so
     * its text view keeps its earlier text. Values that are present are shown through
     * maskSensitive, never raw.
     */
    private void showAccountInfo(Account account) {
        if (account != null) {
            nicknameText.setText(account.getNick());
            if(!ValidatorUtil.isEmptyOrNull(account.getEmail())) {
                emailText.setText(ValidatorUtil.maskSensitive(account.getEmail()));
            }
            if(!ValidatorUtil.isEmptyOrNull(account.getPhone())) {
                phoneNumberText.setText(ValidatorUtil.maskSensitive(account.getPhone()));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil2.info(AccountManagerFragment.class.getSimpleName(), "onResume");
        Account account = mCorePlatform.getCurrentAccount(mContext);

        // With no password, the row offers "set" and uses type 2. It is hidden when no email or
        // phone is bound, because the click handler can only send a code to one of those. A null
        // account falls to the else branch: the row is visible with "modify" and type 3.
        if (account != null && !account.isHasPwd()) {
            pwdText.setText(getResString("SettingFragment_set_pwd"));
            authCodeType = 2;
            if (account.isHasBindEmailOrPhone() == false) {
                modifyPwdLayout.setVisibility(View.GONE);
            }
            else {
                modifyPwdLayout.setVisibility(View.VISIBLE);
            }
        } 
        else {
            modifyPwdLayout.setVisibility(View.VISIBLE);
            pwdText.setText(getResString("SettingFragment_modify_pwd"));
            authCodeType = 3;
        }
        // Once an email is bound, the email row is disabled and greyed, so taps no longer reach
        // its listener, even though that listener has a branch for a bound email.
        if (account != null && !ValidatorUtil.isEmptyOrNull(account.getEmail())) {
            emailLayout.setEnabled(false);
            emailArrow.setBackgroundResource(getResDrawableId("lib_gray_arrow_right"));
            emailText.setTextColor(LoginHelper.getColor2(mContext, "lib_text_gray"));
        }
        // The refresh runs asynchronously. The showAccountInfo call below paints the local copy at
        // once, and the callback repaints the screen when the server copy arrives.
        if (account != null) {
            refreshAccount(account);
        }
        showAccountInfo(account);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtil2.debug(AccountManagerFragment.class.getSimpleName(), "onDetach");
        // Stops AccountManager callbacks to a fragment that is no longer attached.
        AccountManager.getInstance().removeAccountListener(this);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAccountChanged(Account account) {
        showAccountInfo(account);
    }

    /**
     * Besides wiring the five rows, this records the "openAccountSetView" event once for each view
     * build.
     */
    private void bindClickListeners() {
        // dfga统计
        StatisticsManager.getInstance().trackEvent(mContext, 1, "openAccountSetView", LoginHelper.uidParams(mContext));
        // 更改密码
        modifyPwdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dfga统计
                StatisticsManager.getInstance().trackEvent(mContext, 1, "clickAccountPwdButton", LoginHelper.uidParams(mContext));
                Account account = mCorePlatform.getCurrentAccount(mContext);
                if (account == null) {
                    return;
                }
                String phone = account.getPhone();
                // With no network, nothing happens and no message is shown. A bound phone takes
                // precedence (sendType 1). The email is used only when the phone is empty
                // (sendType 0). With neither bound, no task starts.
                if (NetworkManager.getInstance(mContext).isNetworkAvailable()) {
                    if (ValidatorUtil.isEmptyOrNull(phone)) {
                        String email = account.getEmail();
                        if (!ValidatorUtil.isEmptyOrNull(email)) {
                            // The argument to execute reaches sendCode as params, which it does
                            // not read.
                            new SendCodeTask(email, 0).execute(0);
                        }
                    }
                    // 有手机
                    else {
                        new SendCodeTask(phone, 1).execute(0);
                    }
                }
            }
        });

        // 设置或修改邮箱
        emailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsManager.getInstance().trackEvent(mContext, 1, "clickSetEmailButton", LoginHelper.uidParams(mContext));
                Account account = mCorePlatform.getCurrentAccount(mContext);
                if (account != null) {
                    // 如果帐号已经有绑定邮箱，则进入解绑页面, 没有绑定邮箱则进入绑定邮箱页面
                    if (ValidatorUtil.isEmptyOrNull(account.getEmail())) {
                        switchFragment(BindEmailFragment.class, null);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("account", account.getEmail());
                        switchFragment(CancelBindFragment.class, bundle);
                    }
                }
            }
        });
        // 点击设置昵称
        nicknameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	StatisticsManager.getInstance().trackEvent(mContext, 1, "pressName", LoginHelper.uidParams(mContext));
                switchFragment(NickModifyFragment.class, null);
            }
        });
        // 手机
        phoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Account account = mCorePlatform.getCurrentAccount(mContext);
                HashMap<String, String> map = LoginHelper.uidParams(mContext);
                if (account != null) {
                    // The analytics map records "0" when no phone is bound and "1" when one is.
                    // The event is tracked only when an account exists, after the switch has been
                    // requested.
                    if(ValidatorUtil.isEmptyOrNull(account.getPhone())) {
                        map.put("account", "0");
                        Bundle bundle = new Bundle();
                        bundle.putString("source", LoginHelper.setting);
                        bundle.putString("dfgaAuthCodeType", "12-2");
                        switchFragment(BindPhoneFragment2.class, bundle);
                    }
                    else {
                        Bundle bundle = new Bundle();
                        bundle.putString("account", account.getPhone());
                        map.put("account", "1");
                        switchFragment(CancelBindFragment.class, bundle);
                    }
                    StatisticsManager.getInstance().trackEvent(mContext, 1, "clickUpdatePhoneButton", map);
                }
            }
        });
         // 注销账号
        closeAccountLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                ApiClient apiClient = new ApiClient(mContext);
                Account account = CorePlatform.getInstance().getCurrentAccount(mContext);
                if (account == null) {
                    return;
                }
                // Builds a web address from the user id, which "" + turns into a string, the
                // token, and the role and server fields held in FloatView.KEFUINFO, then opens it
                // in the container's web activity.
                String url = apiClient.buildGameUrlRaw("" + account.getUserId(), account.getToken(), FloatView.KEFUINFO.getRoleId(), FloatView.KEFUINFO.getRoleName(), FloatView.KEFUINFO.getServerId(), FloatView.KEFUINFO.getServerName());
                mContext.startActivity(ActivityContainer.createWebIntent(mContext, url));
                StatisticsManager.getInstance().trackEvent(mContext, "clickDeleteAccountButton", PlatformParams.getUidParams(mContext));
            }
        });
    }

    /**
     * The executor calls ApiClient.refreshAccount for the given account. When the result carries
     * data, that Account becomes the current account in AccountManager and is displayed. A result
     * with null data changes nothing.
     */
    private void refreshAccount(final Account account) {
        EvdavanRequestBuilder request = new EvdavanRequestBuilder.Builder().setCallback(new RequestManager.SimpleCallback() {

            @Override
            public void onSuccess(ApiResult result) {
                if(result.getData() != null) {
                    Account refreshAccount = (Account) result.getData();
                    AccountManager.getInstance().setCurrentAccount(mContext, refreshAccount);
                    showAccountInfo(refreshAccount);
                }
            }

        }).setExecutor(new RequestManager.RequestExecutor() {
            @Override
            public ApiResult onExecuteEvdavanNetworkInterface() {
                return new ApiClient(mContext).refreshAccount(account);
            }

        }).build();
        RequestManager.getInstance().execute(mContext, request);
    }
    
    /**
     * Sends a verification code to a phone or email in the background, with the "lib_sending"
     * message, then opens the code-entry screen.
     */
    private class SendCodeTask extends BaseResponseTask {

        private String target;
        /**
         * 0 selects the email path and 1 the phone path. Any other value matches no case in either
         * switch, so the checkUsernameAvailable result is returned unchanged.
         */
        private int sendType;

        @Override
        protected Object doInBackground(Object[] params) {
            return sendCode(params);
        }

        public SendCodeTask(String target, int sendType) {
            super(AccountManagerFragment.this.mContext, AccountManagerFragment.this.getResString("lib_sending"));

            this.target = target;
            this.sendType = sendType;
        }

        protected ApiResult<?> sendCode(Object... params) {
            ApiClient apiClient = new ApiClient(AccountManagerFragment.this.mContext);
            ApiResult<?> result = null;
            // The first call checks the target itself. If its code is 10008, a real captcha is
            // sent: by email, or by phone with the argument 10, and that send's result replaces
            // the check's. If the code is 0, nothing is sent; the code is rewritten to 1 and the
            // message is replaced by a per-type resource string. Any other code is returned
            // unchanged.
            result = apiClient.checkUsernameAvailable(target);
            if (result.getCode() == 10008) {
                switch (sendType) {
                    case 0:
                        emailAuthCodeType = "set";
                        result = apiClient.sendEmailCaptcha(target);
                        break;
                    case 1:
                        result = apiClient.sendPhoneCaptchaSimple(target, 10);
                        break;
                }
            } 
            else if (result.getCode() == 0) {
                result.setCode(1);
                switch (sendType) {
                case 0:
                    emailAuthCodeType = "set";
                    result.setMessage(AccountManagerFragment.this.getResString("AccountManagerFragment_1"));
                    break;
                case 1:
                    result.setMessage(AccountManagerFragment.this.getResString("AccountManagerFragment_2"));
                    break;
                }
            }
            return result;
        }

        /**
         * The bundle carries the target, the authCodeType from onResume, fixed analytics tags and
         * isFromSetting=true to ForgotVerificationFragment, which opens in ActivityAuthCode.
         */
        @Override
        protected void onSucceed(ApiResult result) {
            Bundle bundle = new Bundle();
            bundle.putString("account", target);
            bundle.putInt("auth_code_type", authCodeType);
            bundle.putString("dfgaAuthCodeType", "10");
            bundle.putString("dfgaEmailAuthCodeType", emailAuthCodeType);
            bundle.putBoolean("isFromSetting", true);
            // 跳转到校验验证码页面
            ActivityAuthCode.start(AccountManagerFragment.this.mContext, ForgotVerificationFragment.class, bundle, true);
        }
    }

}
