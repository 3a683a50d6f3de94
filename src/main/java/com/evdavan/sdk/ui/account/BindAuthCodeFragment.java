/*
 * Drives the code-entry step after a new email or phone has been submitted. The values read in
 * onInitData decide which server call sends the code and which call confirms it, and
 * onVerifySuccess then writes the new value into the current account or finishes a pending login.
 * The base AuthCodeFragment calls requestSmsCode, verifySmsCode and onVerifySuccess, and all three
 * read bindPhoneType and verifyPhoneState. When bindPhoneType is 3, the calls use the user id and
 * token from LoginManager's temporary login info instead of the current account.
 */
package com.evdavan.sdk.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.evdavan.sdk.api.ApiClient;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.common.LoginHelper;
import com.evdavan.sdk.db.AccountDbManager;
import com.evdavan.sdk.manager.AccountManager;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.ui.AuthCodeFragment;
import com.evdavan.sdk.util.LogUtil2;
import com.evdavan.sdk.util.ValidatorUtil;

/**
 * 绑定邮箱后，验证账号
 *
 */
public class BindAuthCodeFragment extends AuthCodeFragment {

    /**
     * Read from "extra_bind_phone_type". Bundle.getShort yields 0 when the key is absent, as in
     * the bundle built by BindEmailFragment, so that flow takes the plain current-account
     * branches.
     */
    private short bindPhoneType = 0;
    private String comeFrom;
    private boolean verifyPhoneState;

    @Override
    protected void onInitTitle(boolean isShowTitle) {
        super.onInitTitle(true);
        // account is the target being confirmed: an email address picks the email title, and
        // anything else picks the phone title.
        if (ValidatorUtil.isEmail(account)) {
            mTitleLayout.setTitle(getResString("BindAuthFragment_1"));
        } else {
            mTitleLayout.setTitle(getResString("BindAuthFragment_2"));
        }
    }

    @Override
    protected void onInitData() {
        super.onInitData();
        if (getArguments() != null) {
            countryId = getArguments().getString("countryId");
            bindPhoneType = getArguments().getShort("extra_bind_phone_type");
            comeFrom = getArguments().getString("comeFrom");
            verifyPhoneState = getArguments().getBoolean("is_verify_phone_state", false);
        }
    }

    @Override
    protected ApiResult<?> requestSmsCode(String countryId, String captchaCode) {
        ApiClient client = new ApiClient(mContext);
        ApiResult<?> result = null;
        // The captchaCode argument is used as the target address or number here, not as a code. An
        // empty value skips every request and returns null.
        if (!TextUtils.isEmpty(captchaCode)) {
            if (ValidatorUtil.isEmail(captchaCode)) {
                // send emai code
                result = client.sendAccountEmailCaptcha(mCorePlatform.getCurrentAccount(mContext), captchaCode);
            } else {
                // verifyPhoneState is checked before bindPhoneType, so a verify request wins even
                // when bindPhoneType is 3.
                if (verifyPhoneState) {
                    // Changes the field that getAuthCodeType returns, so the value reported later
                    // depends on this branch having run.
                    authCodeType = String.valueOf(8);
                    result = client.sendVerifyPhoneCaptcha(mCorePlatform.getCurrentAccount(mContext), countryId, captchaCode);
                } else if (bindPhoneType == 3) {
                    LoginManager.LoginTempInfo temp = LoginManager.getInstance().getLoginTempInfo(mContext);
                    // Without temporary login info no request is made: the error is logged and an
                    // empty ApiResult is returned.
                    if (temp != null) {
                        result = client.sendPhoneCaptchaWithUser(temp.getUserId(), temp.getToken(), countryId, captchaCode, 13);
                    } else {
                        LogUtil2.error("bindPhone", "onSendAuthCode()" + "    error state!");
                        result = new ApiResult<Object>();
                    }
                } else {
                    //send phone code
                    result = client.sendBindPhoneCaptcha(mCorePlatform.getCurrentAccount(mContext), countryId, captchaCode, 13);
                }
            }
        }
        return result;
    }

    @Override
    protected String getAuthCodeType() {
        // String.valueOf turns a null authCodeType into the text "null" rather than returning
        // null.
        return String.valueOf(authCodeType);
    }

    @Override
    protected ApiResult<?> verifySmsCode(String countryId, String target, String captchaCode) {
        ApiClient client = new ApiClient(mContext);
        ApiResult<?> result = null;
        // Verification ignores verifyPhoneState. An email target goes to changeEmail, and a phone
        // target goes to changePhoneWithUser when bindPhoneType is 3, otherwise to changePhone.
        if (ValidatorUtil.isEmail(target)) {
            result = client.changeEmail(mCorePlatform.getCurrentAccount(mContext), target, captchaCode);
        } else {
            if (bindPhoneType == 3) {
                LoginManager.LoginTempInfo temp = LoginManager.getInstance().getLoginTempInfo(mContext);
                if (temp != null) {
                    result = client.changePhoneWithUser(temp.getUserId(), temp.getToken(), countryId, target, captchaCode);
                } else {
                    LogUtil2.error("bindPhone", "onCheckAuthCode()" + "    error state!");
                    result = new ApiResult<Object>();
                }
            } else {
                result = client.changePhone(mCorePlatform.getCurrentAccount(mContext), countryId, target, captchaCode);
            }
        }
        return result;
    }

    @Override
    protected void onVerifySuccess(ApiResult<?> result, String target) {
        if (bindPhoneType == 3) {
            int platform = LoginManager.getInstance().getAccountPlatform(mContext);
            // Only these platform values and 0 act; any other value leaves the screen open with
            // nothing done.
            if (platform == 1
                    || platform == 2
                    || platform == 3
                    || platform == 13) {
                initListeners();
            } else if (platform == 0) {
                // The temporary info must be read before clearTempLoginInfo wipes it, because its
                // user id and token are then passed to startTokenVerification. The activity closes
                // once any login result arrives, and the hosting activity must implement
                // LoginManager.Condition for the cast below.
                LoginManager.LoginTempInfo temp = LoginManager.getInstance().getLoginTempInfo(mContext);
                LoginManager.getInstance().clearTempLoginInfo(mContext);
                LoginManager.getInstance().startTokenVerification(mContext, temp.getUserId(), temp.getToken(), new LoginManager.LoginResultListener() {
                    @Override
                    public void onLoginResult(short state) {
                        finishActivity();
                    }
                }, ((LoginManager.Condition) getActivity()).isSatisfied(), false);
            }
        } else {
            Account account = mCorePlatform.getCurrentAccount(mContext);
            // With no current account nothing is updated and the screen stays open.
            if (account != null) {
                if (ValidatorUtil.isEmail(target)) {
                    account.setEmail(target);
                    // The same account object is written to the core platform, the local database
                    // and then AccountManager, so each holds the new value.
                    mCorePlatform.setCurrentAccount(account);
                    AccountDbManager.getInstance(mContext).updateEmail(account);
                } else {
                    account.setPhone(target);
                    mCorePlatform.setCurrentAccount(account);
                    AccountDbManager.getInstance(mContext).updatePhone(account);
                }

                // The stored score is a numeric string that gains 20, e.g. "60" becomes "80". A
                // non-numeric score makes Integer.valueOf throw NumberFormatException.
                account.setSecureScore("" + (Integer.valueOf(account.getSecureScore()) + 20));
                AccountManager.getInstance().setCurrentAccount(mContext, account);

                AccountManager.getInstance().notifyAccountChanged(account);
                // Broadcast 1 goes out only when the target passes ValidatorUtil.isValidAccount
                // for this countryId.
                if (ValidatorUtil.isValidAccount(this.countryId, target)) {
                    //发广播绑定成功
                    Intent intent = new Intent();
                    intent.setAction("evdavan.intent.action.BIND_OR_VERIFY_PHONE");
                    intent.putExtra("bind_or_verify_phone", 1);
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                }
                // Type 2 always finishes the activity. Other types finish only when verifying, and
                // otherwise open CancelBindFragment with the new account and bindEmailOrPhoneState
                // set; both paths send broadcast 2 when verifying.
                if (bindPhoneType == 2) {
                    if (verifyPhoneState) {
                        Intent intent = new Intent();
                        intent.setAction("evdavan.intent.action.BIND_OR_VERIFY_PHONE");
                        intent.putExtra("bind_or_verify_phone", 2);
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                    }
                    finishActivity();
                } else {
                    Bundle cancelBindData = new Bundle();
                    cancelBindData.putString("account", target);
                    if (verifyPhoneState) {
                        Intent intent = new Intent();
                        intent.setAction("evdavan.intent.action.BIND_OR_VERIFY_PHONE");
                        intent.putExtra("bind_or_verify_phone", 2);
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                        finishActivity();
                    } else {
                        cancelBindData.putBoolean("bindEmailOrPhoneState", true);
                        switchFragment(CancelBindFragment.class, cancelBindData);
                    }
                }
            }
        }
    }

    private void initListeners() {
        // Reports the login with LoginHelper.user. It then resumes the current account, or deletes
        // it and closes when the hosting activity's condition is not met.
        LoginManager.getInstance().reportLoginSuccess(mContext, LoginHelper.user);
        if (((LoginManager.Condition) getActivity()).isSatisfied()) {
            LoginManager.getInstance().resumeCurrentAccount(mContext);
        } else {
            LoginManager.getInstance().deleteCurrentAccount(mContext);
            finishActivity();
        }
    }
}
