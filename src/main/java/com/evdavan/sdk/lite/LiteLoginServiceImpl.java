/*
 * Implements the lite login service as a thin dispatcher. Login and captcha requests first pass
 * checkInitialized, then go to the LoginHandlerRegistry singleton. Account queries read
 * AccountDbManager or CorePlatform, and profile edits use AccountInfoUpdater. The login state
 * listener is stored globally on CorePlatform rather than in this object, so the most recent
 * non-null listener set through login or setOnLoginStateListener receives results for all later
 * logins.
 */
package com.evdavan.sdk.lite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.CountryCode;
import com.evdavan.sdk.common.CaptchaType;
import com.evdavan.sdk.common.LoginHelper;
import com.evdavan.sdk.common.ThirdPlatform;
import com.evdavan.sdk.db.AccountDbManager;
import com.evdavan.sdk.lite.params.AuthCodeLoginParams;
import com.evdavan.sdk.lite.params.LoginParams;
import com.evdavan.sdk.lite.params.PasswordLoginParams;
import com.evdavan.sdk.lite.params.ThirdLoginParams;
import com.evdavan.sdk.lite.params.TokenLoginParams;
import com.evdavan.sdk.manager.ConfigManager;
import com.evdavan.sdk.ui.account2.AccountInfoUpdater;
import com.evdavan.sdk.ui.account2.SdkConfigManager;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.NetworkManager;

import java.util.ArrayList;
import java.util.List;

public class LiteLoginServiceImpl implements LiteLoginService {

    @Override
    public void updateConfigs(Context context) {
        // Delegates the whole refresh to SdkConfigManager. Nothing is returned, and results arrive
        // only through that manager's cache.
        SdkConfigManager.getInstance().refreshAll(context);

    }

    @Override
    public List<CountryCode> getCountryCodeList(Context context) {
        ArrayList<CountryCode> countryCodes = ConfigManager.getInstance().getCountryCodes(context);
        // On a cache miss this starts a load with no callback but still returns null. A caller
        // must handle null and ask again once the load has filled ConfigManager.
        if (countryCodes == null) {
            SdkConfigManager.getInstance().loadCountryCodes(context, null);
        }
        return countryCodes;
    }

    @Override
    public void sendAuthCode(Context context, String countryId, String account, CaptchaType type, OnSendCaptchaStateListener listener) {
        if (checkInitialized(context)) {
            LoginHandlerRegistry.getInstance().sendCaptcha(context, countryId, account, type, listener);
        }

    }

    @Override
    public void login(Activity activity, EvdavanLoginActionLite action) {
        boolean isShowLoading = action.isShowLoading();
        LoginParams loginParams = action.getLoginParams();
        // The authenticated flag is set before the type dispatch, so it is true even when the
        // later initialization check fails or the type falls through to default.
        com.evdavan.sdk.CorePlatform.getInstance().setAuthenticated(true);
        // A null listener on the action keeps the previously registered global listener instead of
        // clearing it.
        if (action.getOnLiteLoginStateListener() != null) {
            setOnLoginStateListener(action.getOnLiteLoginStateListener());
        }
        // Each case casts loginParams to the subclass matching loginType, so a params object whose
        // type and class disagree throws ClassCastException. Unknown types do nothing.
        switch (loginParams.loginType) {
            case AUTH_CODE:
                AuthCodeLoginParams authCodeParams = (AuthCodeLoginParams) loginParams;
                loginWithAuthCode(activity, authCodeParams.countryId, authCodeParams.accountName, authCodeParams.authCode, isShowLoading);
                break;
            case PWD:
                PasswordLoginParams passwordLoginParams = (PasswordLoginParams) loginParams;
                loginWithPassword(activity, passwordLoginParams.userName, passwordLoginParams.password, isShowLoading);
                break;
            case THIRD:
                ThirdLoginParams thirdLoginParams = (ThirdLoginParams) loginParams;
                loginWithThirdPlatform(activity, thirdLoginParams.thirdPlatform, isShowLoading);
                break;
            case TOKEN:
                TokenLoginParams tokenLoginParams = (TokenLoginParams) loginParams;
                loginWithToken(activity, tokenLoginParams.account, isShowLoading);
                break;
            default:
                break;
        }
    }

    /**
     * Passes true as the keep-activity flag. The registry first verifies the code and then runs
     * the cellphone login.
     */
    public void loginWithAuthCode(Activity activity, String countryId, String account, String authCode, boolean isShowLoading) {
        if (checkInitialized(activity)) {
            LoginHandlerRegistry.getInstance().sendAuthCode(activity, countryId, account, authCode, true, isShowLoading);
        }
    }

    public void loginWithPassword(Activity activity, String account, String password, boolean isShowLoading) {
        if (checkInitialized(activity)) {
            LoginHandlerRegistry.getInstance().loginWithPassword(activity, account, password, true, isShowLoading);
        }

    }

    public void loginWithThirdPlatform(Activity activity, ThirdPlatform thirdPlatform, boolean isShowLoading) {
        if (checkInitialized(activity)) {
            LoginHandlerRegistry.getInstance().dispatchThirdPlatformLogin(activity, thirdPlatform, true, isShowLoading);
        }

    }

    /**
     * Takes an Account and logs in with its stored user id and token through AutoLoginTask,
     * without a password.
     */
    public void loginWithToken(Context context, Account account, boolean isShowLoading) {
        if (checkInitialized(context)) {
            LoginHandlerRegistry.getInstance().checkToken(context, account, isShowLoading);
        }

    }

    @Override
    public void setOnLoginStateListener(OnLiteLoginStateListener listener) {
        // The listener is stored on CorePlatform, so it is shared by every instance of this class.
        com.evdavan.sdk.CorePlatform.getInstance().setLiteLoginStateListener(listener);

    }

    @Override
    public List<Account> getAccountHistory(Context context) {
        List<Account> accountList = AccountDbManager.getInstance(context).getAccountList();
        List<Account> accountsExposed=new ArrayList<>();
        // Every stored account is copied with Account.newAccount before being returned.
        for (Account account : accountList){
            accountsExposed.add(Account.newAccount(account));
        }
        return accountsExposed;
    }

    @Override
    public boolean removeAccount(Context context, Account deleteAccount) {
        // If the removed account is the one currently signed in, the session is logged out before
        // its database row is deleted. The result is only the delete outcome.
        Account currentAccount = CorePlatform.getInstance().getCurrentAccount(context);
        if (currentAccount != null && currentAccount.getUserId() == deleteAccount.getUserId()) {
            CorePlatform.getInstance().logoutAccount(context);
        }
        return AccountDbManager.getInstance(context).deleteAccount(deleteAccount.getUserId());

    }

    @Override
    public Account getLastLoginAccount(Context context) {
        // Wraps the account loaded from the database with Account.newAccount, like
        // getAccountHistory does.
        return Account.newAccount(CorePlatform.getInstance().loadAccountFromDb(context));
    }

    @Override
    public void updateNickName(Context context, String name, boolean isintent, EvdavanPlatform.OnAccountInfoUpdateListener listener) {
        Account account = CorePlatform.getInstance().getCurrentAccount(context);
        // Does nothing and never calls the listener when no account is signed in or the network is
        // unavailable. The avatar update below behaves the same way and additionally skips a null
        // path.
        if (account != null) {
            NetworkManager manager = NetworkManager.getInstance(context);
            if (manager.isNetworkAvailable()) {
                new AccountInfoUpdater(context).updateNickname(account, name, isintent, listener);
            }
        }
    }

    @Override
    public void updateAvatarImg(Context context, String pathToUpload, boolean isintent, EvdavanPlatform.OnAccountInfoUpdateListener listener) {
        Account account = CorePlatform.getInstance().getCurrentAccount(context);
        if (account != null && pathToUpload != null) {
            NetworkManager manager = NetworkManager.getInstance(context);
            if (manager.isNetworkAvailable()) {
                new AccountInfoUpdater(context).updateAvatar(account, pathToUpload, isintent, listener);
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards every result, whatever its request code, so third-party handlers can finish
        // their logins.
        LoginHandlerRegistry.getInstance().dispatchActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns false and shows the lib_init_app_error toast when CorePlatform cannot provide
     * platform info. Every login and captcha path stops on false without calling any listener.
     */
    private boolean checkInitialized(Context context) {
        if (!CorePlatform.getInstance().ensurePlatformInfo(context)) {
            ToastUtil.show(context, LoginHelper.getString2(context, "lib_init_app_error"));
            return false;
        }
        return true;
    }
}
