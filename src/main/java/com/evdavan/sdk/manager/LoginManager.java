/*
 * Runs the SDK's login flows. It calls ApiClient for token, password, phone, third-party and
 * platform logins, turns server codes into results, and makes the resulting account current
 * through AccountManager. Most API logins go through processLoginAccount, which fetches login info
 * and branches on code 0, code 12004 or a retryable code. Small pieces of login state (user id,
 * token, shown email and phone, oversea flag, account platform) share one SharedPreferences file,
 * lib_loginTempInfo; real-name settings use other files. LoginTask calls doAutoLogin from
 * runInBackground and routes its short result to success handling, the real-name screen or a
 * failure report.
 */
package com.evdavan.sdk.manager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evdavan.pay.util.StatisticsManager;
import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.api.ApiClient;
import com.evdavan.sdk.api.RetryableErrorCodes;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.bean.LoginInfo;
import com.evdavan.sdk.bean.LoginResult;
import com.evdavan.sdk.bean.RealNameConfig;
import com.evdavan.sdk.common.LoginHelper;
import com.evdavan.sdk.common.PlatformParams;
import com.evdavan.sdk.ui.ActivityContainer;
import com.evdavan.sdk.ui.BaseResponseTask;
import com.evdavan.sdk.ui.account.BindPhoneFragment2;
import com.evdavan.sdk.ui.login.ActivityLogin;
import com.evdavan.sdk.ui.login.ActivityRealName;
import com.evdavan.sdk.ui.login.ActivityStartAccount;
import com.evdavan.sdk.ui.login.GameActivateFragment;
import com.evdavan.sdk.ui.login.EmailLoginFragment;
import com.evdavan.sdk.ui.login.QrCodeLoginFragment;
import com.evdavan.sdk.ui.login.ThirdLoginFragment;
import com.evdavan.sdk.util.LogUtil2;
import com.evdavan.sdk.util.SessionHelper;
import com.evdavan.sdk.util.TimeUtil;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ValidatorUtil;

import java.util.HashMap;

public class LoginManager {

	private static final LoginManager instance = new LoginManager();

	/**
	 * Both callbacks are optional; notifyIdentificationFinished tests each for null, so either may
	 * be left unset.
	 */
	private EvdavanPlatform.OnIdentificationListener identificationListener;
	private EvdavanPlatform.OnIdentificationStateListener identificationStateListener;

	private LoginManager() {
	}

	public static LoginManager getInstance() {
		return instance;
	}

	public void setIdentificationListener(EvdavanPlatform.OnIdentificationListener identificationListener) {
		this.identificationListener = identificationListener;
	}

	public void setIdentificationStateListener(EvdavanPlatform.OnIdentificationStateListener identificationStateListener) {
		this.identificationStateListener = identificationStateListener;
	}

	/**
	 * The state listener gets every result, but the plain listener fires only when result is 0.
	 * The debug line is logged whenever that second call does not happen, including a non-zero
	 * result with a listener set.
	 */
	public void notifyIdentificationFinished(int result) {
		if (identificationStateListener != null) {
			identificationStateListener.onIdentificationFinished(result);
		} if (identificationListener != null && result == 0) {
            identificationListener.identificationFinished();
        } else {
            LogUtil2.debug("LoginManager", "identificationFinished is null!");
        }
	}

	/**
	 * 自动登录接口，先校验token，成功后再用session登录。
	 */
	public LoginResult autoLogin(Context context, Account account) {
		// A null account or an empty token returns code 0 at once, with no network call.
		if (account != null && !TextUtils.isEmpty(account.getToken())) {
			String token = account.getToken();
			long userId = account.getUserId();
			return autoLoginByToken(context, userId, token);
		}
		return new LoginResult<Short>().setCode(0);
	}

	public LoginResult autoLoginByToken(Context context, long userId, String token) {
		// An empty or null token gives code 0 without contacting the server.
		if (!TextUtils.isEmpty(token)) {
			return doAutoLogin(context, userId, token);
		}
		return new LoginResult<Short>().setCode(0);
	}

	/**
	 * Two-step check: loginWithSession decides the branch, and only its code 0 leads on to
	 * loginWithToken. Returned codes are 1 when that second call gives code 0 with an account, 4
	 * for 12004, 9 for 10091, and 0 otherwise. Code 0 carries the first call's message, including
	 * when the second call fails.
	 */
	private LoginResult doAutoLogin(Context context, long userId, String token) {
		ApiClient api = new ApiClient(context);
		ApiResult<LoginInfo> tokenLoginResult = api.loginWithSession("" + userId, token);
		LoginResult loginResult = new LoginResult<Short>();
		// loginWithToken验证
		if (tokenLoginResult.getCode() == 0) {
			// 使用loginWithSession登陆
			ApiResult<Account> sessionLoginResult = api.loginWithToken("" + userId, token);
			if (sessionLoginResult.getCode() == 0 && sessionLoginResult.getData() != null) {
				// 保存当前账号
				if (sessionLoginResult.getData().isNewLogin()) {
					// A first-time login is reported as a registration before the account becomes
					// current.
					CorePlatform.getInstance().notifyRegisterSucceeded(context, sessionLoginResult.getData().getPlatform(), true, sessionLoginResult.getData());
				}
                AccountManager.getInstance().setCurrentAccount(context, sessionLoginResult.getData());
				return loginResult.setCode(1);
			}
		} else if (tokenLoginResult.getCode() == 10004) {
			StatisticsManager.getInstance().trackEvent(context, 1, "autoLoginTokenError", LoginHelper.uidParams(context));
			// Token失效，清除本地保存的token
            AccountManager.getInstance().clearAccountToken(context, null);
		} else if (tokenLoginResult.getCode() == 12004) {
			// 保存用户ID和token，以及返回的手机号、邮箱和海外标记到本地
			saveLoginCredentials(context, userId, token);
			// saveTempLoginInfo reads fields of this data, so a 12004 reply is expected to carry
			// LoginInfo. The user id and token saved just before are what LoginTempInfo later
			// returns.
			saveTempLoginInfo(context, tokenLoginResult.getData());
			return loginResult.setCode(4);
		} else if (tokenLoginResult.getCode() == 10091) {
			// Code 10091 removes this user's row from the account store, and the server message is
			// passed back with code 9.
			AccountManager.getInstance().deleteAccount(context, userId);
			loginResult.setMessage(tokenLoginResult.getMessage());
			return loginResult.setCode(9);
		}
		loginResult.setMessage(tokenLoginResult.getMessage());
		return loginResult.setCode(0);
	}

	public ApiResult<Account> loginByToken(Context context, String userId, String token) {
		ApiClient api = new ApiClient(context);
		ApiResult<Account> result = api.loginByAccessToken(userId, token);
		// Only a successful first call goes on to processLoginAccount. A null from it (no account,
		// or an unhandled login-info code) is turned into 10004 on the original result, so the
		// caller sees a failure instead of 0.
		if(result.getCode() == 0){
			ApiResult<Account> finalResult = processLoginAccount(context, result.getData(), true);
			if(finalResult!=null)
				return finalResult;
			else
				result.setCode(10004);
		}
		return result;
	}

	public ApiResult<Account> loginByUserId(Context context, String userId) {
		ApiClient api = new ApiClient(context);
		ApiResult<Account> result = api.loginWithWeixin(userId);
		// Same flow as loginByToken, with isSaveQuickAccount true.
		if(result.getCode() == 0){
			ApiResult<Account> finalResult = processLoginAccount(context, result.getData(), true);
			if(finalResult!=null)
				return finalResult;
			else
				result.setCode(10004);
		}
		return result;
	}

	public ApiResult<Account> loginByPassword(Context context, String userName, String password) {
		ApiClient api = new ApiClient(context);
		ApiResult<Account> result = api.loginByPassword(userName, password);
		// Same flow as loginByToken, with isSaveQuickAccount true.
		if(result.getCode() == 0){
			ApiResult<Account> finalResult = processLoginAccount(context, result.getData(), true);
			if(finalResult!=null)
				return finalResult;
			else
				result.setCode(10004);
		}
		return result;
	}

	/**
	 * Returns null when account is null, or when getLoginInfo answers with a code other than 0,
	 * 12004 or one listed in RetryableErrorCodes.CODES; callers map that null to 10004. Code 0
	 * makes the account current, and 12004 only saves credentials and temp info; both return the
	 * account with that code. A retryable code returns its code and message without data.
	 */
	private ApiResult<Account> processLoginAccount(Context context, Account account, boolean isSaveQuickAccount) {
		ApiResult<Account> finalResult = null;
		if(account!=null){
			// The register notification fires before getLoginInfo, so it is sent even when the
			// later steps fail.
			if(account.isNewLogin())
				CorePlatform.getInstance().notifyRegisterSucceeded(context, account.getPlatform(), true, account);
			ApiClient api = new ApiClient(context);
			ApiResult<LoginInfo> tokenLoginResult;
			ApiResult<Account> result = new ApiResult<Account>();
			tokenLoginResult = api.getLoginInfo(account);
			if (tokenLoginResult.getCode() == 0) {
				// With isSaveQuickAccount, a second loginWithToken call checks whether a
				// third-party cellphone is set. If so, the user id, token and platform are saved
				// to lib_loginTempInfo and the flag is copied onto the account. A failing second
				// call is ignored, and the login still succeeds.
				if(isSaveQuickAccount){
					ApiResult<Account> accountResult = api.loginWithToken("" + account.getUserId(), account.getToken());
					if (accountResult.getCode() == 0 && accountResult.getData() != null) {
						if (accountResult.getData().isSetThirdCellphone()) {
							LoginManager.getInstance().saveLoginCredentials(context, account.getUserId(), account.getToken());
							LoginManager.getInstance().saveAccountPlatform(context, account.getPlatform());
							account.setSetThirdCellphone(accountResult.getData().isSetThirdCellphone());
						}
					}
				}
				AccountManager.getInstance().setCurrentAccount(context, account);
				result.setCode(tokenLoginResult.getCode());
                result.setData(account);
                finalResult = result;
			} else if (tokenLoginResult.getCode() == 12004) {
				LoginManager.getInstance().saveLoginCredentials(context, account.getUserId(), account.getToken());
				LoginManager.getInstance().saveTempLoginInfo(context, tokenLoginResult.getData());
                result.setCode(tokenLoginResult.getCode());
                result.setData(account);
                finalResult = result;
            } else if (RetryableErrorCodes.CODES.contains(tokenLoginResult.getCode())) {
                result.setCode(tokenLoginResult.getCode());
                result.setMessage(tokenLoginResult.getMessage());
                finalResult = result;
            }
		}
		return finalResult;
	}

	public ApiResult<Account> loginByThirdParty(Context context, String thirdParty, String thirdPartyId) {
		ApiClient api = new ApiClient(context);
		ApiResult<Account> result = api.loginByThirdPartyToken(thirdParty, thirdPartyId);
		if(result.getCode() == 0){
			// Third-party and cellphone logins pass false, so they skip the cellphone check in
			// processLoginAccount.
			ApiResult<Account> finalResult = processLoginAccount(context, result.getData(), false);
			if(finalResult!=null)
				return finalResult;
			else
				result.setCode(10004);
		}
		return result;
	}

	public ApiResult<Account> loginByCellphone(Context context, String phone, String password) {
		ApiResult<Account> result;
		ApiClient api = new ApiClient(context);
		result = api.loginByPhone(phone, password);
		if(result.getCode() == 0){
			ApiResult<Account> finalResult = processLoginAccount(context, result.getData(), false);
			if(finalResult!=null)
				return finalResult;
			else
				result.setCode(10004);
		}
		return result;
	}

	/**
	 * Sets the platform on the caller's account object, then refreshAccount supplies the account
	 * that is made current. A code-0 refresh without data is reported as 10004, and any other
	 * refresh failure is returned as it is. A non-zero getLoginInfo code is copied with its
	 * message; for 12004 the credentials and temp info are saved first.
	 */
	public ApiResult<Account> loginWithPlatform(Context context, Account account, Short platform) {
		ApiResult<LoginInfo> tokenLoginResult;
		ApiClient api = new ApiClient(context);
		ApiResult<Account> result = new ApiResult<Account>();
		tokenLoginResult = api.getLoginInfo(account);
		if (tokenLoginResult.getCode() == 0) {
			account.setPlatform(platform);
			result = api.refreshAccount(account);
			if(result.getCode() == 0 && result.getData() != null){
				AccountManager.getInstance().setCurrentAccount(context, result.getData());

				// The checks below use the refreshed account, not the one passed in.
				account = result.getData();
				if (account.isSetThirdCellphone()) {
					LoginManager.getInstance().saveLoginCredentials(context, account.getUserId(), account.getToken());
					LoginManager.getInstance().saveAccountPlatform(context, account.getPlatform());
				}
				return result;
			}
			if (result.getCode() == 0) {
				result.setCode(10004);
			}
			return result;
		} else if (tokenLoginResult.getCode() == 12004) {
			LoginManager.getInstance().saveLoginCredentials(context, account.getUserId(), account.getToken());
			LoginManager.getInstance().saveTempLoginInfo(context, tokenLoginResult.getData());
		}
		result.setCode(tokenLoginResult.getCode());
		result .setMessage(tokenLoginResult.getMessage());
		return result;

	}

	/**
	 * 资源启动登陆流程
	 * 
	 * @param context
	 */
	public void startLogin(Context context) {
		startLoginActivity(context, true);
	}

	/**
	 * 资源启动登陆流程。
	 * 
	 * @param context
	 * @param isFormGame
	 */
	public void startLoginActivity(Context context, boolean isFormGame) {
		// Login type 0 opens the account screen, or the QR code fragment in full-screen mode. Type
		// 1 opens email login in a window and type 2 opens third-party login. Any other value
		// opens nothing.
		switch (CorePlatform.getInstance().getLoginType()) {
		case 0:
			if(!CorePlatform.getInstance().isFullScreen())
				ActivityStartAccount.startLogin(context, isFormGame);
			else
				ActivityStartAccount.startWithFragment(context, QrCodeLoginFragment.class);
			break;
		case 1:
			ActivityLogin.startFragmentWindowed(context, EmailLoginFragment.class);
			break;
		case 2:
			ActivityLogin.startFragment(context, ThirdLoginFragment.class);
			break;
		}
	}

	/**
	 * 开启账号管理。
	 * 
	 * @param context
	 * @param isFormGame
	 */
	public void startAccountActivity(Context context, boolean isFormGame) {
		ActivityStartAccount.startLoginWithOptions(context, false, isFormGame);
	}

	public void resumeCurrentAccount(Context context) {
		Account account = CorePlatform.getInstance().getCurrentAccount(context);
		if (account != null) {
			// Stamps the login time, saves the account again and notifies AccountManager listeners
			// before choosing the next step. An inactive account is sent to GameActivateFragment,
			// and an active one completes login through CorePlatform. Nothing happens without a
			// current account.
			account.setLastLoginTime(TimeUtil.formatTime(System.currentTimeMillis()));
			AccountManager.getInstance().setCurrentAccount(context, account);
            AccountManager.getInstance().notifyAccountChanged(account);
            if (!account.getActiveState()) {
				context.startActivity(ActivityContainer.createIntent(context, GameActivateFragment.class));
            } else {
            	CorePlatform.getInstance().onLoginSucceeded(context, account);
            }
        }
	}

	public void updateCurrentAccountField(Context context, String tipMessage) {
		Account account = CorePlatform.getInstance().getCurrentAccount(context);
		// No account field is written here; the current account is passed to
		// onLoginSucceededWithTip together with the tip message.
		if (account != null) {
			CorePlatform.getInstance().onLoginSucceededWithTip(context, account, tipMessage);
		}
	}

	public void deleteCurrentAccount(Context context) {
		Account account = CorePlatform.getInstance().getCurrentAccount(context);
		if (account != null) {
			// Hands the current account to onLoginChangeAccount; without a current account nothing
			// happens.
			CorePlatform.getInstance().onLoginChangeAccount(context, account);
		}
	}

	public void notifyLogout(Context context) {
		CorePlatform.getInstance().dispatchLoginCode(context, 8);
	}

	public void refreshCurrentAccount(Context context, boolean forceRefresh) {
		// A null context or a missing current account skips the session update; forceRefresh is
		// passed through to SessionHelper.
		if (context != null) {
			Account account = CorePlatform.getInstance().getCurrentAccount(context);
			if (account != null) {
				applyAccountSettings(context, account, forceRefresh);
			}
		}
	}

	private void applyAccountSettings(Context context, Account account, boolean forceRefresh) {
        SessionHelper.updateSession(context, account, forceRefresh);
	}

	/**
	 * Run in a background task
	 * @param context
	 * @param userId
	 * @param userToken
	 * @param listener
	 * @param fromSystem
	 * @param source
	 * @param getPhone
	 * @param isRealbyverifyPhone
	 */
	public void startTokenVerification(Context context, String userId, String userToken, LoginResultListener listener, boolean fromSystem, String source,
			String getPhone, boolean isRealbyverifyPhone) {

		// Validation throws before any task is created. userId must also be numeric, because the
		// task parses it with Long.parseLong. This overload puts source and getPhone into the
		// task's userName and password slots, passes true as normalLogin and passes fromSystem as
		// removeCurrentAccountIfFail.
		if (context == null || ValidatorUtil.isEmptyOrNull(userId) || ValidatorUtil.isEmptyOrNull(userToken)) {
			throw new IllegalArgumentException("context / userId /userToken can't be null!");
		}
		new LoginTask(context, true, fromSystem, source, getPhone, isRealbyverifyPhone, "验证token...", userId, userToken, listener).start();

	}

	/**
	 * Run in a background task
	 * @param context
	 * @param userId
	 * @param userToken
	 * @param listener
	 * @param fromSystem
	 * @param isRealbyverifyPhone
	 */
	public void startTokenVerification(Context context, String userId, String userToken, LoginResultListener listener, boolean fromSystem, boolean isRealbyverifyPhone) {

		if (context == null || ValidatorUtil.isEmptyOrNull(userId) || ValidatorUtil.isEmptyOrNull(userToken)) {
			throw new IllegalArgumentException("context / userId /userToken can't be null!");
		}
		// This overload leaves the task's userName and password null, so success and failure
		// reports carry null for those values.
		new LoginTask(context, true, fromSystem, isRealbyverifyPhone, "验证token...", userId, userToken, listener).start();

	}

	/**
	 * Receives the short code from doAutoLogin: 1, 4, 9 or 0.
	 */
	public interface LoginResultListener {
		void onLoginResult(short loginResult);
	}

	public void reportLoginSuccess(Context context, String loginWay) {
		// The platform key of the current account becomes the event type, and loginWay is passed
		// on unchanged.
		String type = PlatformParams.getPlatformKey(CorePlatform.getInstance().getCurrentAccount(context));
        sendLoginSuccessEvent(context, type, loginWay);
	}

	/**
	 * 打开绑定手机界面
	 * @param context
	 */
	public void startBindPhone(Context context, boolean isNormalLogin) {
		startBindPhoneActivity(context, isNormalLogin, false, false);
	}

	/**
	 * 打开绑定手机界面
	 * @param context
	 */
	public void startBindPhoneActivity(Context context, boolean isNormalLogin, boolean isWindowed, boolean isRealbyverifyPhone) {
		Intent intent = ActivityContainer.createIntent(context, BindPhoneFragment2.class);
        // The bind type is stored as a short, so a reader must fetch it with getShortExtra.
        intent.putExtra("extra_bind_phone_type", (short) 3);
        intent.putExtra("source", LoginHelper.login);
        intent.putExtra("is_normal_login", isNormalLogin);
        intent.putExtra("dfgaAuthCodeType", "12-1");
        context.startActivity(intent);
	}

    public void startRealNameActivity(Context context, boolean isFromLogin, boolean isLoginSuccess, boolean isFinish, String source, boolean isRealbyverifyPhone) {
        ActivityRealName.startRealNameAuth(context, isFromLogin, isLoginSuccess, isFinish, source, isRealbyverifyPhone);
    }

    /**
     * Differs from the overload above only in passing thirdPartyId and thirdParty to the
     * source-aware entry point.
     */
    public void startRealNameActivity(Context context, boolean isFromLogin, boolean isLoginSuccess, boolean isFinish, String source, boolean isRealbyverifyPhone, String thirdPartyId, String thirdParty) {
        ActivityRealName.startRealNameAuthWithSource(context, isFromLogin, isLoginSuccess, isFinish, source, isRealbyverifyPhone, thirdPartyId, thirdParty);
    }

	/**
	 * 保存实名认证配置到本地，进入实名认证界面时读取
	 * @param context
	 * @param config
	 */
    public void cacheRealNameConfig(Context context, RealNameConfig config) {
        LogUtil2.debug("cacheRealNameConfig","thread:"+Thread.currentThread().getName()+"; realNameCOnfig="+config);
        // Two separate synchronous commits write tips, then status; loadRealNameConfig reads both
        // back from this file.
        SharedPreferences sp_store = context.getSharedPreferences("lib_real_name_configs", Context.MODE_PRIVATE);
        sp_store.edit().putString("tips", config.getTips()).commit();
        sp_store.edit().putInt("status", config.getStatus()).commit();
    }

    public RealNameConfig loadRealNameConfig(Context context) {
        RealNameConfig config = new RealNameConfig();
        SharedPreferences sp_store = context.getSharedPreferences("lib_real_name_configs", Context.MODE_PRIVATE);
        // Missing values default to status 0 and the localized default tip.
        config.setStatus(sp_store.getInt("status", 0));
        config.setTips(sp_store.getString("tips", LoginHelper.getString2(context, "lib_un_enforce_realname_default_tips")));
        return config;
    }

    public String getRealNameTips(Context context) {
        // Reads the lib_tips file, which cacheRealNameConfig does not write; without a stored
        // value the default tip is returned.
        SharedPreferences sp_store = context.getSharedPreferences("lib_tips", Context.MODE_PRIVATE);
        return sp_store.getString("tips", LoginHelper.getString2(context, "lib_un_enforce_realname_default_tips"));
    }

	/**
	 * 保存返回的手机号、邮箱和海外标记到本地
	 * @param context
	 * @param loginInfo
	 */
	public void saveTempLoginInfo(Context context, LoginInfo loginInfo) {
		// All three fields go into lib_loginTempInfo in one commit, and loginInfo must not be
		// null.
		context.getSharedPreferences("lib_loginTempInfo", Context.MODE_PRIVATE).edit().putString("showEmail", loginInfo.getShowEmail())
				.putString("showPhone", loginInfo.getShowPhone()).putInt("isOversea", loginInfo.getOversea()).commit();
	}

	public LoginInfo loadTempLoginInfo(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("lib_loginTempInfo", Context.MODE_PRIVATE);
		LoginInfo loginInfo = new LoginInfo();
		// Missing fields come back as empty strings and oversea 0, so a filled LoginInfo is always
		// returned.
		loginInfo.setShowEmail(prefs.getString("showEmail", ""));
		loginInfo.setShowPhone(prefs.getString("showPhone", ""));
		loginInfo.setOversea((short) prefs.getInt("isOversea", 0));
		return loginInfo;
	}

	public boolean saveLoginCredentials(Context context, long userId, String token) {
		// Throws for a null context or a null token. The user id is stored as a decimal string (42
		// becomes "42"), and the boolean from commit reports whether the write reached storage.
		if (context == null || token == null) {
			throw new IllegalArgumentException("context can't be null!");
		}
		return context.getSharedPreferences("lib_loginTempInfo", Context.MODE_PRIVATE).edit().putString("userId", userId + "")
				.putString("token", token).commit();
	}

	public LoginTempInfo getLoginTempInfo(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("context can't be null!");
		}
		SharedPreferences sp_store = context.getSharedPreferences("lib_loginTempInfo", Context.MODE_PRIVATE);
		// Absent values come back as empty strings, never null.
		return new LoginTempInfo(sp_store.getString("userId", ""), sp_store.getString("token", ""));
	}

	public void clearTempLoginInfo(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("context can't be null !");
		}
		// Clearing wipes everything kept in lib_loginTempInfo: credentials, shown email and phone,
		// oversea flag and account platform.
		context.getSharedPreferences("lib_loginTempInfo", Context.MODE_PRIVATE).edit().clear().commit();
	}

	/**
	 * A Parcelable pair of user id and token. writeToParcel and the Parcel constructor must keep
	 * the same field order, userId then token.
	 */
	public static class LoginTempInfo implements Parcelable {
		private String userId;
		private String token;

		public LoginTempInfo() {
		}

		public LoginTempInfo(String userId, String token) {
			this.userId = userId;
			this.token = token;
		}

		public LoginTempInfo(Parcel in) {
			this.userId = in.readString();
			this.token = in.readString();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(userId);
			dest.writeString(token);
		}

		public static final Parcelable.Creator<LoginTempInfo> CREATOR = new Parcelable.Creator<LoginTempInfo>() {

			@Override
			public LoginTempInfo createFromParcel(Parcel source) {
				return new LoginTempInfo(source);
			}

			@Override
			public LoginTempInfo[] newArray(int size) {
				return new LoginTempInfo[size];
			}

		};
		public String getUserId() {
			return userId;
		}

		public String getToken() {
			return token;
		}

		@Override
		public String toString() {
			return "LoginTempInfo [ userId=" + userId + ", token=" + token + "]";
		}

	}

	public void saveAccountPlatform(Context context, int platform) {
		if (context == null) {
			throw new IllegalArgumentException("context can't be null!");
		}
		context.getSharedPreferences("lib_loginTempInfo", Context.MODE_PRIVATE).edit().putInt("accountPlatform", platform).commit();
	}

	public int getAccountPlatform(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("context can't be null!");
		}
		// -10 is returned when no platform has been saved.
		return context.getSharedPreferences("lib_loginTempInfo", Context.MODE_PRIVATE).getInt("accountPlatform", -10);
	}

	/*------------------------------数据上报----------------------------------*/

	/**
	 * 上报登录失败
	 * 
	 * @param context .
	 * @param type .
	 * @param way .
	 * @param result .
	 */
	public void reportLoginFailure(Context context, String type, String way, ApiResult<?> result) {
		// A null result sends a null error. Code -1 is reported as "network error", and other
		// codes send the server message.
		sendLoginFailureEvent(context, type, way, result == null ? null : (result.getCode() == -1 ? "network error" : result.getMessage()));
	}

	/**
	 * 登录失败
	 * 
	 * @param context .
	 * @param type .
	 * @param loginWay .
	 * @param loginError .
	 */
	public void sendLoginFailureEvent(Context context, String type, String loginWay, String loginError) {
		// Each event starts from LoginHelper's uid parameters and adds type, login way and error;
		// a null error goes into the HashMap as it is.
		HashMap<String, String> attrs = LoginHelper.uidParams(context);
		attrs.put("type", type);
		attrs.put(LoginHelper.loginWay, loginWay);
		attrs.put(LoginHelper.error, loginError);
		StatisticsManager.getInstance().trackEvent(context, "loginFailSDK", attrs);
	}

	/**
	 * 登录成功
	 * 
	 * @param context .
	 * @param type .
	 * @param loginWay .
	 */
    public void sendLoginSuccessEvent(Context context, String type, String loginWay) {
        HashMap<String, String> attrs = LoginHelper.uidParams(context);
        attrs.put("type", type);
        attrs.put(LoginHelper.loginWay, loginWay);
        StatisticsManager.getInstance().trackEvent(context, "loginSuccessSDK", attrs);
    }

    public interface Condition {
        boolean isSatisfied();
    }

    /**
     * Background wrapper around doAutoLogin. runInBackground always returns API code 0 and puts
     * the login result code in data, so handleResponse branches on data, not on the API code.
     */
    private static class LoginTask extends BaseResponseTask {
        private String userId;
        private String token;
        private Context context;
        private LoginResultListener resultListener;
        private final boolean normalLogin;
        private final boolean removeCurrentAccountIfFail;
        private boolean isRealbyverifyPhone;
        private String userName;
        private String password;

        /**
         * Only this constructor fills userName and password; the other constructor leaves them
         * null.
         */
        public LoginTask(Context context, boolean normalLogin, boolean removeCurrentAccountIfFail, String userName, String password, boolean isRealbyVerifyPhone, String progressMessage, String userId, String token, LoginResultListener listener) {
            super(context, progressMessage);
            this.userId = userId;
            this.token = token;
            this.context = context;
            this.resultListener = listener;
            this.normalLogin = normalLogin;
            this.removeCurrentAccountIfFail = removeCurrentAccountIfFail;
            this.isRealbyverifyPhone = isRealbyVerifyPhone;
            this.userName = userName;
            this.password = password;
        }

        public LoginTask(Context context, boolean normalLogin, boolean removeCurrentAccountIfFail, boolean isRealbyVerifyPhone, String progressMessage, String userId, String token, LoginResultListener listener) {
            super(context, progressMessage);
            this.userId = userId;
            this.token = token;
            this.context = context;
            this.resultListener = listener;
            this.normalLogin = normalLogin;
            this.removeCurrentAccountIfFail = removeCurrentAccountIfFail;
            this.isRealbyverifyPhone = isRealbyVerifyPhone;
        }

        @Override
        protected ApiResult<Short> runInBackground(Object... arg0) {
            ApiResult<Short> finalResult = new ApiResult<Short>();
            finalResult.setCode(0);
            // userId must parse as a long, or Long.parseLong throws NumberFormatException inside
            // the task.
            LoginResult result = LoginManager.getInstance().doAutoLogin(context, Long.parseLong(userId), token);
            finalResult.setData((short) result.getCode());
            finalResult.setMessage(result.getMessage());
            return finalResult;
        }

        @Override
        protected void handleResponse(ApiResult<?> result) {
            super.handleResponse(result);
            // Data is the Short set in runInBackground. The listener is told first; then 1
            // finishes login, 4 opens real-name auth, and every other code shows any message and
            // reports a failure.
            Short lastLoginResult = (Short) result.getData();
            if (resultListener != null) {
                resultListener.onLoginResult(lastLoginResult);
            }
            if (lastLoginResult.shortValue() == 1) {
                applyLoginSuccess(userName);
            } else if (lastLoginResult.shortValue() == 4) {
                // removeCurrentAccountIfFail is passed as the isFinish flag of the real-name
                // screen.
                LoginManager.getInstance().startRealNameActivity(context, normalLogin, true, removeCurrentAccountIfFail, LoginHelper.login, isRealbyverifyPhone, userName, password);
            } else {
                if (!TextUtils.isEmpty(result.getMessage())) {
                    ToastUtil.show(context, result.getMessage());
                }
                LoginManager.getInstance().reportLoginFailure(context, password, userName, result);
            }
        }

        /**
         * After reporting success, removeCurrentAccountIfFail picks the path: true resumes the
         * current account, and false hands it to deleteCurrentAccount.
         */
        private void applyLoginSuccess(String userName) {
            LoginManager.getInstance().reportLoginSuccess(context, userName);
            if (removeCurrentAccountIfFail) {
                LoginManager.getInstance().resumeCurrentAccount(context);
            } else {
                LoginManager.getInstance().deleteCurrentAccount(context);
            }
        }

    }
	
}
