/*
 * Singleton that holds the SDK's login session state (platform info, the cached current account,
 * session info, listeners and flags) and routes login outcomes. Login entry points track a
 * statistics event and call dispatchLoginCode, which funnels into handleLoginResult. That method
 * adjusts network locks, login state and the float window for each result code, notifies the login
 * listeners, and on success refreshes the account and shows the float. The current account is
 * loaded lazily from AccountDbManager and dropped by clearAccount. Role queries, account sync and
 * float-flag refresh run through RequestManager or BaseResponseTask subclasses that write their
 * results back into this object.
 */
package com.evdavan.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.evdavan.pay.BasePayManager;
import com.evdavan.pay.PayManager;
import com.evdavan.pay.config.PayConfig;
import com.evdavan.sdk.api.ApiClient;
import com.evdavan.sdk.api.EvdavanRequestBuilder;
import com.evdavan.sdk.api.RequestManager;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.bean.BigRQueryResult;
import com.evdavan.sdk.bean.PlatformInfo;
import com.evdavan.sdk.bean.SessionInfo;
import com.evdavan.sdk.common.LoginHelper;
import com.evdavan.sdk.db.AccountCacheDao;
import com.evdavan.sdk.db.AccountDbManager;
import com.evdavan.sdk.floatwindow.FloatDirectionManager;
import com.evdavan.sdk.lite.OnLiteLoginStateListener;
import com.evdavan.sdk.manager.AccountManager;
import com.evdavan.sdk.manager.ConfigManager;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.manager.LoginStateManager;
import com.evdavan.sdk.ui.ActivityStack;
import com.evdavan.sdk.ui.BaseResponseTask;
import com.evdavan.sdk.util.LogUtil2;
import com.evdavan.sdk.util.NetworkManager;
import com.evdavan.sdk.util.NetworkUtil2;
import com.evdavan.sdk.util.PermissionHelper;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.pay.util.StatisticsManager;

import java.util.List;

public class CorePlatform {
	private static final CorePlatform instance = new CorePlatform();
	private PlatformInfo platformInfo;
	/**
	 * Null means the next getCurrentAccount reloads it from the database; clearAccount relies on
	 * this when it sets it to null.
	 */
	private Account currentAccount;
	private EvdavanPlatform.OnLoginListener loginListener;
	private OnLiteLoginStateListener liteLoginStateListener;
	/**
	 * The last role query: first is the userId_gameId_roleName key, second is the stored result or
	 * null.
	 */
	private Pair<String, BigRQueryResult> queryCache;
	private EvdavanPlatform.OnRegisterSuccessListener registerListener;
	private short loginType = 0;
	private boolean initialized = false;
	private Context appContext;
	private String cachedChannel;
	/**
	 * Set true by the first success handled in handleLoginResult. Because it is private and
	 * nothing here resets it, the float is shown from that path only once.
	 */
	private boolean loginFinished = false;
	private PlatformCallback platformCallback;
	private SessionInfo sessionInfo;
	private boolean authenticated = false;
	private volatile float cachedScale;
	private volatile boolean loginActive;
	/**
	 * -1 means not read yet; getNetworkType fills it on the first call and keeps returning that
	 * value afterwards.
	 */
	private int cachedNetworkType = -1;

	private CorePlatform() {
	}

	public static CorePlatform getInstance() {
		return instance;
	}

	/**
	 * 平台Activity是否初始化成功
	 */
	public boolean isInitialized() {
		// Logs an error on every call while the flag is false.
		if (!initialized) {
			Log.e("CorePlatform", "EvdavanPlatform is not init success");
		}
		return initialized;
	}

	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}

	public void init(Context context) {
		// Kept so that cancelLogin, which takes no context, has one; init must run before
		// cancelLogin.
		appContext = context.getApplicationContext();
		// PayConfig.init runs only if storage permission is already granted here; a later grant
		// doesn't trigger it from this method.
		if (PermissionHelper.hasStoragePermission(context)) {
			PayConfig.init();
		}
	}

	public void setPlatformCallback(PlatformCallback platformCallback) {
		this.platformCallback = platformCallback;
	}

	public void notifyShow() {
		if (null != platformCallback) {
			platformCallback.onShow();
		}
	}

	public void notifyHide() {
		if (null != platformCallback) {
			platformCallback.onHide();
		}
	}

	public void setPlatformInfo(Context context, int gameId, String platformName, int platformId) {
		// An existing object is updated in place rather than replaced, and all three values are
		// then persisted.
		if (platformInfo == null) {
			platformInfo = new PlatformInfo();
		}
		// gameId is stored as id and platformId as code, so getPlatformId returns the gameId and
		// getPlatformCode returns the platformId.
		platformInfo.setId(gameId);
		platformInfo.setName(platformName);
		platformInfo.setCode(platformId);

		ConfigManager.getInstance().savePlatformInfo(context, platformInfo);
	}

	public PlatformInfo getPlatformInfo(Context context) {
		ensurePlatformInfo(context);
		return platformInfo;
	}

	public SessionInfo getSessionInfo() {
		return sessionInfo;
	}

	public void setSessionInfo(SessionInfo sessionInfo) {
		this.sessionInfo = sessionInfo;
	}

	public int getPlatformId(Context context) {
		// Returns 0 here (and an empty name or 0 in the getters below) when no platform info can
		// be found.
		return ensurePlatformInfo(context) ? platformInfo.getId() : 0;
	}

	public String getPlatformName(Context context) {
		return ensurePlatformInfo(context) ? platformInfo.getName() : "";
	}

	public int getPlatformCode(Context context) {
		return ensurePlatformInfo(context) ? platformInfo.getCode() : 0;
	}

	/**
	 * A null context logs and returns false. Otherwise the info is loaded from ConfigManager only
	 * while the field is null, so if nothing is stored every later call retries the load.
	 */
	public boolean ensurePlatformInfo(Context context) {
		boolean result = false;
		if (context == null) {
			LogUtil2.error("CorePlatform", "context is null");
		} else {
			if (platformInfo == null) {
				platformInfo = ConfigManager.getInstance().loadPlatformInfo(context);
			}
			if (platformInfo != null) {
				result = true;
			}
		}
		return result;
	}

	public boolean isLoginFinished() {
		return loginFinished;
	}

	/**
	 * Synchronized with setCurrentAccount so the lazy database load can't interleave with a set or
	 * clear. It returns Account.newAccount of the cached value, not the field itself.
	 */
	public synchronized Account getCurrentAccount(Context context) {
		if (currentAccount == null) {
			currentAccount = AccountDbManager.getInstance(context).getCurrentAccount();
		}
		return Account.newAccount(currentAccount);
	}

	/**
	 * 从数据库，加载账号
	 */
	public Account loadAccountFromDb(Context context) {
		// Reads the last-login record rather than the current one, and leaves the cached
		// currentAccount untouched.
		return Account.newAccount(AccountDbManager.getInstance(context).getLastLoginAccount());
	}

	public int getAccountLoginType(Context context) {
		int loginType = 0;
		Account account = getCurrentAccount(context);
		if (account != null) {
			// Platform -1 maps to 2. Platforms 0, 1, 2, 3 and 13 map to 1. Any other value, or no
			// account, stays 0, which isLoggedIn reads as logged out.
			switch (account.getPlatform()) {
			case -1:
				loginType = 2;
				break;
			case 0:
			case 1:
			case 2:
			case 3:
			case 13:
				loginType = 1;
				break;
			default:
				break;
			}
		}
		return loginType;
	}

	/**
	 * 用户是否登录了老虎账号
	 */
	public boolean isLoggedIn(Context context) {
		return getAccountLoginType(context) != 0;
	}

	public boolean isAuthenticated() {
		return authenticated;
	}

	public synchronized void setCurrentAccount(Account currentAccount) {
		this.currentAccount = currentAccount;
	}

	/**
	 * 外部游戏注册登录回调
	 */
	public void setLoginListener(EvdavanPlatform.OnLoginListener loginListener) {
		this.loginListener = loginListener;
	}

	/**
	 * 注册监听器
	 */
	public void setRegisterSuccessListener(EvdavanPlatform.OnRegisterSuccessListener registerListener) {
		this.registerListener = registerListener;
	}

	public void notifyRegisterSucceeded(Context context, short result, boolean isQuickLogin, Account account) {
		// The New_Login event is tracked even when no register listener is set.
		StatisticsManager.getInstance().trackEvent(context, 1, "New_Login", LoginHelper.uidParamsForAccount(account));
		if (registerListener != null) {
			registerListener.onRegisterSucceeded(result, isQuickLogin);
		} else {
			LogUtil2.debug("LoginManager", "onRegisterSucceeded is null!");
		}
	}

	public void setLiteLoginStateListener(OnLiteLoginStateListener liteLoginStateListener) {
		this.liteLoginStateListener = liteLoginStateListener;
	}

	public void setAuthenticated(boolean authenticated) {
		this.authenticated = authenticated;
	}

	public boolean isFullScreen() {
		return SdkSettings.getInstance().isFullScreenCached();
	}

	public void setLoginType(short loginType) {
		this.loginType = loginType;
	}

	public short getLoginType() {
		return loginType;
	}

	public void onLoginHidden(Context context) {
		dispatchLoginCode(context, 4);
	}

	public void onLoginSucceeded(Context context, Account account) {
		StatisticsManager.getInstance().trackEvent(context, 1, "loginSDK", LoginHelper.uidParamsForAccount(account));
		// Finishes every activity tracked by ActivityStack before reporting success.
		// onLoginChangeAccount skips this step, and code 6 finishes only the login activities.
		ActivityStack.getInstance().finishAll();
		dispatchLoginCode(context, 1);
	}

	public void onLoginSucceededWithTip(Context context, Account account, String tip) {
		StatisticsManager.getInstance().trackEvent(context, 1, "loginSDK", LoginHelper.uidParamsForAccount(account));
		ActivityStack.getInstance().finishAll();
		// Code 7 goes straight to handleLoginResult because it carries the tip text.
		handleLoginResult(context, 7, tip);
	}

	public void onLoginChangeAccount(Context context, Account account) {
		StatisticsManager.getInstance().trackEvent(context, 1, "loginSDK", LoginHelper.uidParamsForAccount(account));
		dispatchLoginCode(context, 6);
	}

	public void dispatchLoginCode(Context context, int result) {
		handleLoginResult(context, result, null);
	}

	/**
	 * Runs in two passes. The first switch applies side effects for each code, listeners then
	 * receive the possibly rewritten code, and the second switch handles success. Example: 7
	 * acquires locks, resets login state, toasts the tip, sets isScrollChange and becomes 1, so
	 * listeners receive 1 and the success path runs with isScrollChange true.
	 */
	public void handleLoginResult(Context context, int result, String tipString) {
		boolean isScrollChange = false;
		switch (result) {
		case 1:
			LogUtil2.debug("CorePlatform", "ResponseCode.PLATFORM_LOGIN_SUCCES");
			// The success codes 1, 7 and 6 acquire the network locks; logout (5) releases them.
			NetworkManager.getInstance(context).acquireLocks();
			resetLoginState(context);
			break;
		case 7:
			LogUtil2.debug("CorePlatform", "ResponseCode.PLATFORM_LOGIN_SUCCESS_AND_TIP");
			NetworkManager.getInstance(context).acquireLocks();
			resetLoginState(context);
			ToastUtil.show(context, tipString);
			isScrollChange = true;
			result = 1;
			break;
		case 4:
			LogUtil2.debug("CorePlatform", "ResponseCode.PLATFORM_HIDDEN");
			break;
		case 6:
			LogUtil2.debug("CorePlatform", "ResponseCode.PLATFORM_CHANGE_ACCOUNT");
			NetworkManager.getInstance(context).acquireLocks();
			resetLoginState(context);
			ActivityStack.getInstance().finishLoginActivities();
			break;
		case 5:
			LogUtil2.debug("CorePlatform", "ResponseCode.PLATFORM_LOGOUT");
			NetworkManager.getInstance(context).releaseLocks();
			// 同时隐藏掉浮点
			if (!FloatViewController.getInstance().isAdsorbing()) {
				// The float is left alone while FloatViewController is adsorbing, which happens
				// once its setFloatState has run.
				FloatDirectionManager.getInstance().setFloatVisible(context, false);
			}
			break;
		default:
			LogUtil2.debug("CorePlatform", "Default");
			break;
		}

		// Listeners see the code after the 7-to-1 rewrite, so 7 is never reported to them.
		notifyLoginProgress(result);
		switch (result) {
		case 1:
			// refreshCurrentAccount is skipped once setAuthenticated(true) has been called.
			if (!isAuthenticated()) {
				LoginManager.getInstance().refreshCurrentAccount(context, isScrollChange);
			}

			// 登录成功才显示浮点
			if (!loginFinished) {
				loginFinished = true;
				// Precondition: context must be an Activity on the first success, because it is
				// cast here. cancelLogin's application context only works because code 3 never
				// reaches this branch.
				if (!((Activity) context).isFinishing()) {
					FloatDirectionManager.getInstance().showFloat(context);
				}
			}
			break;
		default:
			break;
		}
	}

	private void notifyLoginProgress(int result) {
		if (loginListener != null) {
			loginListener.finishLoginProgress(result);
		} else {
			// A missing game listener is logged as an error, while the lite listener is optional
			// and skipped silently.
			LogUtil2.error("CorePlatform", "OnLoginListener is null");
		}

		if (liteLoginStateListener != null) {
			liteLoginStateListener.onLoginStateChanged(result);
		}
	}

	/**
	 * 取消登录
	 */
	public void cancelLogin(String message, String loginType) {
		// Code 3 has no case of its own, so it only logs Default before reaching the listeners.
		dispatchLoginCode(appContext, 3);
		LoginManager.getInstance().sendLoginFailureEvent(appContext, message, loginType, "login cancelled");
	}

	/**
	 * 缓存渠道号
	 */
	public void setCachedChannel(String channel) {
		cachedChannel = channel;
	}

	public void logout(Context context) {
		Account account = getCurrentAccount(context);
		// No-op when there is no account or its userId is not positive. Unlike logoutAccount, this
		// also restarts the login flow before reporting 5.
		if (account == null || account.getUserId() <= 0) {
			return;
		}
		clearAccount(context, account);
		LoginManager.getInstance().startLogin(context);
		dispatchLoginCode(context, 5);
	}

	public void clearAccount(Context context, Account account) {
		// Order: reset login state, mark the account logged out in the database, clear the stored
		// scan app id, then drop the cached account so the next getCurrentAccount reloads from the
		// database.
		resetLoginState(context);
		AccountDbManager.getInstance(context).setAccountLogout(account);
		ConfigManager.getInstance().clearScanAppId(context);
		setCurrentAccount(null);
	}

	public void resetLoginState(Context context) {
		LoginStateManager.getInstance().reset(context);
		cachedScale = 0f;
		loginActive = false;
	}

	public int getNetworkType(Context context) {
		if (cachedNetworkType == -1) {
			cachedNetworkType = NetworkUtil2.getNetworkType(context);
		}
		return cachedNetworkType;
	}

	public boolean isFeatureEnabled(Context context) {
		// True if either the float switch or the separate feature switch is on.
		return isFloatEnabled(context) || ConfigManager.getInstance().getSwitchConfig().isFeatureEnabled(context);
	}

	public void updateFloatState(Context context, boolean isScroll) {
		ConfigManager.getInstance().getSwitchConfig().setFloatEnabled(context, isScroll);
		// Persists the flag first, then calls AccountManager.notifyRefresh so the refresh sees the
		// new value.
		AccountManager.getInstance().notifyRefresh();
	}

	public boolean isFloatEnabled(Context context) {
		return ConfigManager.getInstance().getSwitchConfig().isFloatEnabled(context);
	}

	/**
	 * 同步账号数据
	 */
	public void syncAccountData(Context context, SyncResultListener listener) {
		Account account = getCurrentAccount(context);
		if (account == null) {
			return;
		}
		// Does nothing, with no callback, unless the network check passes, storage permission is
		// granted and PayConfig is enabled.
		if (NetworkManager.getInstance(context).checkNetworkAvailable(false)
				&& PermissionHelper.hasStoragePermission(context) && PayConfig.isEnabled()) {
			new SyncAccountTask(context, account, listener).start();
		}
	}

	public BasePayManager getPayApi(Context context) {
		return PayManager.getInstance(context);
	}

	public void refreshAccount(Context context) {
		Account account = getCurrentAccount(context);
		if (account == null) {
			return;
		}
		new RefreshAccountTask(context).start();
	}

	public void logoutAccount(Context context) {
		Account account = getCurrentAccount(context);
		// Checks only for a non-null account, not its userId, and, unlike logout, doesn't restart
		// the login flow.
		if (account != null) { // 已经登录的
			clearAccount(context, account);
			dispatchLoginCode(context, 5);
		}
	}

	/*
	全屏开关
	 */
	public void setFullScreen(boolean isFullScreen) {
		SdkSettings.getInstance().setFullScreenCached(isFullScreen);
	}

	/*
	获取账号登录状态
	 */
	public int getAccountStatus(Context context) {
		if (getCurrentAccount(context) != null) {
			// Returns 0 with no account; otherwise returns whatever account state ConfigManager
			// has stored.
			return ConfigManager.getInstance().getAccountState(context);
		} else {
			return 0;
		}
	}

	public void queryBigR(Context context, final int gameId, final String roleName,
			final EvdavanPlatform.OnBigRQueryStateListener listener) {
		CorePlatform platform = getInstance();
		Account account = platform.getCurrentAccount(context);
		if (account == null) {
			return;
		}

		// Example: userId 42, gameId 7 and roleName hero give 42_7_hero. A repeat call with that
		// key answers from the cache with an empty message and sends no request.
		final String key = account.getUserId() + "_" + gameId + "_" + roleName;
		if (queryCache != null && key.equals(queryCache.first)) {
			if (listener != null) {
				// Answers 1 only when a status-1 result was cached; a cached null answers 0.
				listener.onQueryComplete(queryCache.second != null ? 1 : 0, "");
			}
			return;
		}

		EvdavanRequestBuilder requestBuilder = new EvdavanRequestBuilder.Builder()
				.setExecutor(new RequestManager.RequestExecutor() {
					@Override
					public ApiResult<BigRQueryResult> onExecuteEvdavanNetworkInterface() {
						ApiClient apiClient = new ApiClient(context);
						return apiClient.getRoleInfo(gameId, roleName);
					}
				}).setCallback(new RequestManager.SimpleCallback<BigRQueryResult>() {
					@Override
					public void onSuccess(ApiResult<BigRQueryResult> result) {
						BigRQueryResult queryResult = result
								.getData();
						// Only status 1 is stored as a result. Other statuses cache null, so the
						// same key keeps answering 0 until a different key replaces it. Failures
						// clear the cache so the next query sends a new request.
						if (queryResult.getStatus() == 1) {
							cacheQueryResult(key, queryResult);
							if (listener != null) {
								listener.onQueryComplete(1, result.getMessage());
							}
						} else {
							cacheQueryResult(key, null);
							if (listener != null) {
								listener.onQueryComplete(0, result.getMessage());
							}
						}
					}

					@Override
					public void onFail(ApiResult<BigRQueryResult> result) {
						queryCache = null;
						if (listener != null) {
							listener.onQueryComplete(0, result.getMessage());
						}
					}

					@Override
					public boolean isShowError(ApiResult<BigRQueryResult> result) {
						return false;
					}
				}).build();

		RequestManager.getInstance().execute(context, requestBuilder);
	}

	private void cacheQueryResult(String key, BigRQueryResult result) {
		queryCache = Pair.create(key, result);
	}

	public BigRQueryResult getCachedQueryResult() {
		// Null both when nothing is cached and when the last key cached a non-1 status.
		return queryCache == null ? null : queryCache.second;
	}

	/**
	 * Syncs one account's cached records: it sends the stored update marks and saves whatever
	 * records come back.
	 */
	private class SyncAccountTask extends BaseResponseTask {
		private Context context;
		private Account account;
		private SyncResultListener listener;

		private SyncAccountTask(Context context, Account account, SyncResultListener listener) {
			super(context.getApplicationContext(), "", false);
			this.context = context.getApplicationContext();
			this.account = account;
			this.listener = listener;
		}

		@Override
		protected ApiResult<?> runInBackground(Object... objects) {
			ApiClient apiClient = new ApiClient(context);
			// Reads the latest stored update mark for each of the kinds 2, 1 and 3 of this
			// account; all three are sent with getSystemSessions.
			long maxGame = AccountCacheDao.getInstance(context).getLastUpdate(account, 2);
			long maxCollect = AccountCacheDao.getInstance(context).getLastUpdate(account, 1);
			long maxDownload = AccountCacheDao.getInstance(context).getLastUpdate(account, 3);
			return apiClient.getSystemSessions(account, maxGame, maxCollect, maxDownload);
		}

		@Override
		protected void onSucceed(ApiResult<?> result) {
			// With null data nothing is saved and the listener isn't called; otherwise the data is
			// treated as a raw List of records.
			if (result.getData() != null) {
				List records = (List) result.getData();
				AccountCacheDao.getInstance(context).saveRecords(account, records);
				if (listener != null) {
					listener.onResult(result);
				}
			}
		}
	}

	/**
	 * Fetches a flag for the current account and stores it as the float switch through
	 * updateFloatState.
	 */
	private class RefreshAccountTask extends BaseResponseTask {
		private Context context;

		private RefreshAccountTask(Context context) {
			super(context.getApplicationContext(), "", false);
			this.context = context.getApplicationContext();
		}

		@Override
		protected ApiResult<?> runInBackground(Object... objects) {
			ApiClient apiClient = new ApiClient(context);
			return apiClient.getSessionFlag(getCurrentAccount(context));
		}

		@Override
		protected void onSucceed(ApiResult<?> result) {
			Boolean isScroll = (Boolean) result.getData();
			updateFloatState(context, isScroll);
		}
	}

	public interface SyncResultListener {
		void onResult(ApiResult<?> result);
	}

	public interface PlatformCallback {
		void onShow();

		void onHide();
	}
}
