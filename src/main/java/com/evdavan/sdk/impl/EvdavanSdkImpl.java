/*
 * Implements the account API by routing each call through the CorePlatform singleton after
 * guarding against a missing login, missing platform info or a fast repeat click. It then opens a
 * screen through ActivityContainer or ActivityLogin, or starts a background task. Login runs in
 * this order: loginForGame, config loading, an optional phone-state permission request,
 * startLogin, then either the terms screen or checkInitAndAutoLogin and autoLogin. The instance
 * keeps state between calls: the context and auto-login flag for the terms callback, a flag that
 * blocks re-entering login while AutoLoginTask runs, and the latest pay and valid-account
 * listeners. Nested AsyncRequestTask subclasses do the network work, and their post-execute steps
 * map server result codes to the next screen or listener call.
 */
package com.evdavan.sdk.impl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.evdavan.pay.BasePayManager;
import com.evdavan.pay.PayManager;
import com.evdavan.pay.bean.EvdavanOrder;
import com.evdavan.pay.bean.PayInfo;
import com.evdavan.pay.request.AsyncRequestTask;
import com.evdavan.pay.util.StatisticsManager;
import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.SdkSettings;
import com.evdavan.sdk.api.ApiClient;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.bean.AppUpdateInfo;
import com.evdavan.sdk.bean.LoginInfo;
import com.evdavan.sdk.bean.LoginResult;
import com.evdavan.sdk.bean.RealNameConfig;
import com.evdavan.sdk.common.LoginHelper;
import com.evdavan.sdk.common.PlatformParams;
import com.evdavan.sdk.db.AccountDbManager;
import com.evdavan.sdk.floatwindow.BigRStateManager;
import com.evdavan.sdk.floatwindow.FloatDirectionManager;
import com.evdavan.sdk.floatwindow.FloatView;
import com.evdavan.sdk.manager.AccountManager;
import com.evdavan.sdk.manager.ConfigManager;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.ui.ActivityContainer;
import com.evdavan.sdk.ui.BaseResponseTask;
import com.evdavan.sdk.ui.account.BindPhoneFragment;
import com.evdavan.sdk.ui.account.BindPhoneFragment2;
import com.evdavan.sdk.ui.account.CancelBindFragment;
import com.evdavan.sdk.ui.account.RealNameFragment;
import com.evdavan.sdk.ui.account2.AuthCodeTask;
import com.evdavan.sdk.ui.account2.SdkConfigManager;
import com.evdavan.sdk.ui.game.GameBridgeFragment;
import com.evdavan.sdk.ui.game.GameSupportWebviewFragment;
import com.evdavan.sdk.ui.login.ActivityLogin;
import com.evdavan.sdk.ui.login.EmailLoginFragment;
import com.evdavan.sdk.ui.login.TermsFragment;
import com.evdavan.sdk.ui.login.ThirdLoginFragment;
import com.evdavan.sdk.ui.person.ForumFragment;
import com.evdavan.sdk.ui.person.PersonHomeFragment;
import com.evdavan.sdk.ui.scanCode.ScanCodeActivity;
import com.evdavan.sdk.util.ClickUtils;
import com.evdavan.sdk.util.DialogUtils;
import com.evdavan.sdk.util.LogUtil2;
import com.evdavan.sdk.util.NetworkManager;
import com.evdavan.sdk.util.PermissionHelper;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ValidatorUtil;

import java.util.HashMap;

/**
 * AccountApi接口实现类
 */
public class EvdavanSdkImpl implements AccountApi {

  /**
   * Context from the most recent loginForGame call that passed the initialization check; only that
   * method writes it, and the terms callback reads it to resume login.
   */
  private Context context;
  /**
   * Auto-login flag from the most recent loginForGame call; the overloads that omit it pass true.
   */
  private boolean autoLogin;
  /**
   * True from AutoLoginTask construction until its post-execute step, or until the user taps its
   * loading dialog. While it is set, startLogin still tracks the event and registers the terms
   * callback, but it neither sets the login listener nor opens any screen.
   */
  private boolean autoLoginInProgress;
  /**
   * Listener from the latest payment call that reached startPay; a later payment replaces it, so
   * only the newest caller hears notifyPayFinished.
   */
  private EvdavanPlatform.OnPayProcessListener payProcessListener;
  /**
   * Listener from the latest getValidAccount call. It is set before the platform check, so the
   * early failure path and ValidAccountTask both report to it.
   */
  private EvdavanPlatform.OnValidAccountListener validAccountListener;
  /**
   * Runs when the user answers the terms screen that startLogin may open. onShow (agree) resumes login
   * with the context and autoLogin flag stored by the last loginForGame call, so those fields must
   * be set before this callback fires.
   */
  private final CorePlatform.PlatformCallback sdkUserTermsListener = new CorePlatform.PlatformCallback() {
    @Override
    public void onShow() {
      checkInitAndAutoLogin(context, autoLogin);
    }

    @Override
    public void onHide() {
      LogUtil2.info("GameCommonI", "disagree user terms");
    }
  };

  @Override
  public Account getCurrentAccount(Context context) {
    return Account.newAccount(CorePlatform.getInstance().getCurrentAccount(context));
  }

  @Override
  public int getLoginStatus(Context context) {
    return CorePlatform.getInstance().getAccountLoginType(context);
  }

  @Override
  public void setLoginListener(EvdavanPlatform.OnLoginListener loginListener) {
    CorePlatform.getInstance().setLoginListener(loginListener);
  }

  @Override
  public void setOnRegisterSuccessListener(EvdavanPlatform.OnRegisterSuccessListener registerListener) {
    CorePlatform.getInstance().setRegisterSuccessListener(registerListener);
  }

  @Override
  public void loginForGame(Context context) {
    loginForGame(context, null, true);
  }

  @Override
  public void loginForGame(Context context, boolean isAutoLogin) {
    loginForGame(context, null, isAutoLogin);
  }

  @Override
  public void loginForGame(Context context, EvdavanPlatform.OnLoginListener loginListener) {
    loginForGame(context, loginListener, true);
  }

  /**
   * 登录接口
   *
   * @param context       上下文
   * @param loginListener 登录结果监听器
   * @param isAutoLogin   是否需要自动登录
   */
  @Override
  public void loginForGame(final Context context, final EvdavanPlatform.OnLoginListener loginListener, boolean isAutoLogin) {
    // When initialization fails, only a toast is shown; the context and autoLogin fields keep
    // their earlier values and no listener is called.
    if (!CorePlatform.getInstance().isInitialized()) {
      ToastUtil.show(context, LoginHelper.getString2(context, "lib_init_app_error"));
      return;
    }
    // Both values are stored before config loading because the terms callback may resume login
    // later, after the user answers another screen.
    this.context = context;
    this.autoLogin = isAutoLogin;
    // Login continues the same way whether config loading succeeds or fails; the loaded
    // AppUpdateInfo is not used here.
    SdkConfigManager.getInstance().loadConfig(context, new SdkConfigManager.Callback<AppUpdateInfo>() {

      @Override
      public void onSuccess2(AppUpdateInfo appUpdateResp) {
        checkPermissionAndLogin(context, loginListener);
      }

      @Override
      public void onFailure() {
        checkPermissionAndLogin(context, loginListener);
      }
    }, true);
  }

  private void checkPermissionAndLogin(final Context context, final EvdavanPlatform.OnLoginListener loginListener) {
    // When settings request the phone-state permission, login goes on only after the user grants
    // it. A denial reports finishLoginProgress(2), and so does a context that is not an Activity
    // and cannot show the request. Either case stays silent when the listener is null.
    if (SdkSettings.getInstance().isPhoneStateRequested(context)) {
      if (context instanceof Activity) {
        PermissionHelper.requestPhoneStatePermission((Activity) context, true, new PermissionHelper.PermissionResultListener() {
          @Override
          public void onPermissionResult(boolean isPermitted) {
            if (isPermitted) {
              startLogin(context, loginListener);
            } else {
              if (null != loginListener) {
                loginListener.finishLoginProgress(2);
              }
            }
          }
        });
      } else if (null != loginListener) {
        loginListener.finishLoginProgress(2);
      }
    } else {
      startLogin(context, loginListener);
    }
  }

  private void startLogin(final Context context, final EvdavanPlatform.OnLoginListener loginListener) {
    // Tracked before the in-progress check, so an attempt made while AutoLoginTask runs is still
    // recorded as a login start.
    StatisticsManager.getInstance().trackEvent(context, 1, "loginBegin", LoginHelper.emptyUidParams());
    // Login type 0 marks this path; the EmailLoginFragment overloads set 1 and the
    // ThirdLoginFragment overloads set 2.
    CorePlatform.getInstance().setLoginType((short) 0);
    // The terms callback is registered on every call, so agreeing on a terms screen opened now or
    // earlier continues into checkInitAndAutoLogin.
    CorePlatform.getInstance().setPlatformCallback(sdkUserTermsListener);
    if (!autoLoginInProgress) {
      CorePlatform.getInstance().setLoginListener(loginListener);
      // A stored session pair sends the user to TermsFragment first, with its first and second
      // parts as arguments. With no session, login goes straight to the platform check.
      if (CorePlatform.getInstance().getSessionInfo() != null) {
        ActivityLogin.startWithTerms(context, TermsFragment.class, CorePlatform.getInstance().getSessionInfo().getFirst(),
            CorePlatform.getInstance().getSessionInfo().getSecond());
      } else {
        checkInitAndAutoLogin(context, autoLogin);
      }
    }
  }

  private void checkInitAndAutoLogin(Context context, boolean isAutoLogin) {
    // When ensurePlatformInfo returns false, login stops here with an init-error toast and login
    // code 2 dispatched through CorePlatform. The auto-login step is never reached.
    if (!CorePlatform.getInstance().ensurePlatformInfo(context)) {
      ToastUtil.show(context, LoginHelper.getString2(context, "lib_init_app_error"));
      CorePlatform.getInstance().dispatchLoginCode(context, 2);
    } else {
      autoLogin(context, isAutoLogin);
    }
  }

  @Override
  public void logoutAccount(Context context) {
    // Nothing happens when no account is logged in. Otherwise the logout event, with type 3 added
    // to the uid params, is tracked before clearAccount runs, and code 5 is dispatched after it.
    Account currentAccount = CorePlatform.getInstance().getCurrentAccount(context);
    if (currentAccount != null) {
      HashMap<String, String> params = LoginHelper.uidParams(context);
      params.put("type", "" + 3);
      StatisticsManager.getInstance().trackEvent(context, 1, "logoutSDK", params);
      CorePlatform.getInstance().clearAccount(context, currentAccount);
      CorePlatform.getInstance().dispatchLoginCode(context, 5);
    }
  }

  @Override
  public void startAccountHome(Context context) {
    openAccountHome(context);
  }

  @Override
  public void startAccountManage(Context context) {
    openAccountManage(context);
  }

  @Override
  public void startChangePassword(Context context) {
    // A logged-in account and platform info are both required; AuthCodeTask then works with the
    // account object read here.
    Account account = CorePlatform.getInstance().getCurrentAccount(context);
    if (account == null) {
      ToastUtil.show(context, LoginHelper.getString2(context, "lib_no_user_login"));
      return;
    }
    if (!CorePlatform.getInstance().ensurePlatformInfo(context)) {
      ToastUtil.show(context, LoginHelper.getString2(context, "lib_init_app_error"));
      return;
    }
    new AuthCodeTask(context, account).start();
  }

  @Override
  public void startAccountForum(final Context context) {
    // The forum opens only after storage permission is granted; a denial ends the call without a
    // toast or callback.
    PermissionHelper.requestStoragePermission(context, false, new PermissionHelper.PermissionResultListener() {
      @Override
      public void onPermissionResult(boolean isPermitted) {
        if (isPermitted) {
          openForum(context, "forum_show_normal");
        }
      }
    });
  }

  @Override
  public void startCustomerForum(final Context context) {
    PermissionHelper.requestStoragePermission(context, false, new PermissionHelper.PermissionResultListener() {
      @Override
      public void onPermissionResult(boolean isPermitted) {
        if (isPermitted) {
          // Same gate as the account forum; only the show-type string passed to openForum differs.
          openForum(context, "forum_show_customer");
        }
      }
    });
  }

  @Override
  public void startCustomer(Context context) {
    openCustomerService(context);
  }

  @Override
  public void payment(final Context context, EvdavanOrder order, EvdavanPlatform.OnPayProcessListener onPayProcessListener) {
    // A repeat tap inside the ClickUtils fast-click window is dropped, and the pay listener is
    // never called for it.
    if (ClickUtils.isFastClick()) {
      return;
    }
    Account account = CorePlatform.getInstance().getCurrentAccount(context);
    // A missing account, platform info or order ends the call. Only the missing-account case shows
    // a toast, and none of these cases reaches the pay listener.
    if (account == null || CorePlatform.getInstance().getPlatformInfo(context) == null || order == null) {
      if (account == null) {
        ToastUtil.show(context, LoginHelper.getString2(context, "lib_no_user_login"));
      }
      LogUtil2.error("GameCommonI", "not login or no AppInfo or no EvdavanOrder");
      return;
    }
    // Payment proceeds when the account has a non-empty real name. The real-name config is loaded
    // only when that test fails, and a NOT_REQUIRED status also lets payment proceed. Otherwise
    // the real-name screen opens with the pay source.
    if ((account.getIdentification() != null && !ValidatorUtil.isEmptyOrNull(account.getIdentification().getRealName()))
        || LoginManager.getInstance().loadRealNameConfig(context).getStatus() == RealNameConfig.NOT_REQUIRED) {
      // The floating view's showing state is set to false before the pay flow starts.
      FloatDirectionManager.getInstance().setShowing(context, false);
      // The listener is stored only on this path, so a call sent to the real-name screen leaves an
      // earlier payment's listener in place.
      payProcessListener = onPayProcessListener;
      // PayInfo is filled through overloaded set calls in turn: user id, token, temp-account flag
      // and pay param, then the extra params.
      PayInfo payInfo = new PayInfo();
      payInfo.set(account.getUserId());
      payInfo.set(account.getToken());
      payInfo.set(account.isTempAccount());
      payInfo.set(ConfigManager.getInstance().getPayParam(context));
      payInfo.setExtra(ConfigManager.getInstance().getPayExtraParam(context));
      // The logout callback lets the pay flow log the user out through CorePlatform. The result
      // callback refreshes the floating view only for result 1, and every result, including 1,
      // goes to notifyPayFinished.
      CorePlatform.getInstance().getPayApi(context).startPay(context, order, payInfo, new BasePayManager.LogoutListener() {
        @Override
        public void onLogout() {
          CorePlatform.getInstance().logout(context);
        }
      }, new BasePayManager.PayResultListener() {
        @Override
        public void onResult(int result) {
          if (result == 1) {
            FloatDirectionManager.getInstance().refresh(context);
          }
          notifyPayFinished(result);
        }
      });
      // The account sync is started right after startPay returns, without waiting for the pay
      // result.
      CorePlatform.getInstance().syncAccountData(context, null);
    } else {
      Intent intent = ActivityContainer.createIntent(context, RealNameFragment.class);
      intent.putExtra("source", LoginHelper.pay);
      context.startActivity(intent);
    }
  }

  @Override
  public void setQRCodePayMode(Context context, boolean isQRCodePayMode) {
    // Passes the flag to the pay API's setOfflineMode; nothing is stored in this class.
    CorePlatform.getInstance().getPayApi(context).setOfflineMode(isQRCodePayMode);
  }

  @Override
  public void doWanmeiLogin(Context context) {
    // A null argument can only match the OnLoginListener overload, because a primitive boolean
    // cannot be null. This call therefore sets a null login listener and opens ThirdLoginFragment
    // through startFragment.
    doWanmeiLogin(context, null);
  }

  @Override
  public void doWanmeiLogin(Context context, boolean fullScreen) {
    if (!CorePlatform.getInstance().isInitialized()) {
      ToastUtil.show(context, LoginHelper.getString2(context, "lib_init_app_error"));
      return;
    }
    // Unlike the listener overload, this one leaves the login listener as it is and lets the
    // caller choose full screen.
    CorePlatform.getInstance().setLoginType((short) 2);
    ActivityLogin.startFragmentFullScreen(context, ThirdLoginFragment.class, fullScreen);
  }

  @Override
  public void doWanmeiLogin(Context context, EvdavanPlatform.OnLoginListener onLoginListener) {
    if (!CorePlatform.getInstance().isInitialized()) {
      ToastUtil.show(context, LoginHelper.getString2(context, "lib_init_app_error"));
      return;
    }
    CorePlatform.getInstance().setLoginType((short) 2);
    CorePlatform.getInstance().setLoginListener(onLoginListener);
    ActivityLogin.startFragment(context, ThirdLoginFragment.class);
  }

  @Override
  public void doEvdavanLogin(Context context) {
    // The null argument resolves to the OnLoginListener overload, so this call sets a null
    // listener and opens the windowed EmailLoginFragment.
    doEvdavanLogin(context, null);
  }

  @Override
  public void doEvdavanLogin(Context context, boolean fullScreen) {
    if (!CorePlatform.getInstance().isInitialized()) {
      ToastUtil.show(context, LoginHelper.getString2(context, "lib_init_app_error"));
      return;
    }
    CorePlatform.getInstance().setLoginType((short) 1);
    // The boolean overload opens the fragment through startFragmentWithPlatformZero, while the
    // listener overload uses startFragmentWindowed.
    ActivityLogin.startFragmentWithPlatformZero(context, EmailLoginFragment.class, fullScreen);
  }

  @Override
  public void doEvdavanLogin(Context context, EvdavanPlatform.OnLoginListener onLoginListener) {
    if (!CorePlatform.getInstance().isInitialized()) {
      ToastUtil.show(context, LoginHelper.getString2(context, "lib_init_app_error"));
      return;
    }
    CorePlatform.getInstance().setLoginType((short) 1);
    CorePlatform.getInstance().setLoginListener(onLoginListener);
    ActivityLogin.startFragmentWindowed(context, EmailLoginFragment.class);
  }

  @Override
  public void getValidAccount(Context context, EvdavanPlatform.OnValidAccountListener validAccountListener) {
    this.validAccountListener = validAccountListener;
    if (!CorePlatform.getInstance().ensurePlatformInfo(context)) {
      ToastUtil.show(context, LoginHelper.getString2(context, "lib_init_app_error"));
      // The failure is reported synchronously with null, the same value ValidAccountTask reports
      // for an invalid account.
      notifyValidAccount((Account) null);
      return;
    }
    new ValidAccountTask(context).start();
  }

  @Override
  public String getExternalInviteUrl(Context context) {
    String inviteUrl = null;
    Account account = CorePlatform.getInstance().getCurrentAccount(context);
    if (account == null) {
      ToastUtil.show(context, LoginHelper.getString2(context, "lib_toast_not_login"));
    } else {
      // The sign value joins platform id, user id and the constant 1 with colons. For platform id
      // 7 and user id 42 it reads 7:42:1. Without a login the method returns null after the toast.
      inviteUrl = String.format("http://user.sdk.example/m/toApp?sign=%s:%s:%d",
          CorePlatform.getInstance().getPlatformId(context) + "", account.getUserId() + "", 1);
    }
    return inviteUrl;
  }

  @Override
  public boolean isHasBindCellphone(Context context) {
    boolean isHasBindCellPhone = false;
    Account account = CorePlatform.getInstance().getCurrentAccount(context);
    if (account == null) {
      ToastUtil.show(context, LoginHelper.getString2(context, "lib_toast_not_login"));
    } else {
      // A non-empty phone counts as bound. With no login, the method shows a toast and returns
      // false, the same value as an unbound account.
      isHasBindCellPhone = !ValidatorUtil.isEmptyOrNull(account.getPhone());
    }
    return isHasBindCellPhone;
  }

  @Override
  public boolean isHasBindEmail(Context context) {
    boolean isHasBindEmail = false;
    Account account = CorePlatform.getInstance().getCurrentAccount(context);
    if (account == null) {
      ToastUtil.show(context, LoginHelper.getString2(context, "lib_toast_not_login"));
    } else {
      isHasBindEmail = !ValidatorUtil.isEmptyOrNull(account.getEmail());
    }
    return isHasBindEmail;
  }

  @Override
  public boolean isHasIdentification(Context context) {
    boolean isHasRealNamed = false;
    Account account = CorePlatform.getInstance().getCurrentAccount(context);
    if (account == null) {
      ToastUtil.show(context, LoginHelper.getString2(context, "lib_toast_not_login"));
    } else {
      // Uses the same real-name test as payment and startIdentification: an identification must be
      // present and its real name must be non-empty.
      isHasRealNamed = account.getIdentification() != null && !ValidatorUtil.isEmptyOrNull(account.getIdentification().getRealName());
    }
    return isHasRealNamed;
  }

  @Override
  public void identification(Context context, EvdavanPlatform.OnIdentificationListener identificationListener) {
    identification(context, false, identificationListener);
  }

  @Override
  public void identification(Context context, boolean isForceRealName, EvdavanPlatform.OnIdentificationListener identificationListener) {
    // Each overload pair sets one kind of listener on LoginManager and shares startIdentification;
    // the forms without isForceRealName pass false.
    LoginManager.getInstance().setIdentificationListener(identificationListener);
    startIdentification(context, isForceRealName);
  }

  @Override
  public void identification(Context context, EvdavanPlatform.OnIdentificationStateListener onIdentificationStateListener) {
    identification(context, false, onIdentificationStateListener);
  }

  @Override
  public void identification(Context context, boolean isForceRealName, EvdavanPlatform.OnIdentificationStateListener onIdentificationStateListener) {
    LoginManager.getInstance().setIdentificationStateListener(onIdentificationStateListener);
    startIdentification(context, isForceRealName);
  }

  private void startIdentification(Context context, boolean isForceRealName) {
    Account account = CorePlatform.getInstance().getCurrentAccount(context);
    if (account == null) {
      ToastUtil.show(context, LoginHelper.getString2(context, "lib_toast_not_login"));
    } else {
      boolean isHasRealNamed = account.getIdentification() != null && !ValidatorUtil.isEmptyOrNull(account.getIdentification().getRealName());
      if (!isHasRealNamed) {
        // Only accounts without a real name get the screen, with the force flag and game source as
        // extras. Accounts that already have one get a toast, and nothing here calls the listener
        // set before.
        Intent intent = ActivityContainer.createIntent(context, RealNameFragment.class);
        intent.putExtra("extra_wether_force_realname", isForceRealName);
        intent.putExtra("source", LoginHelper.gameTag);
        context.startActivity(intent);
      } else {
        ToastUtil.show(context, LoginHelper.getString2(context, "lib_toast_has_realnamed_tips"));
      }
    }
  }

  @Override
  public void verifyPhoneState(Context context) {
    // A repeat tap inside the fast-click window is dropped before any account checks.
    if (ClickUtils.isFastClick()) {
      return;
    }
    Account account = CorePlatform.getInstance().getCurrentAccount(context);
    if (account == null) {
      ToastUtil.show(context, LoginHelper.getString2(context, "lib_no_user_login"));
    } else if (!CorePlatform.getInstance().ensurePlatformInfo(context)) {
      ToastUtil.show(context, LoginHelper.getString2(context, "lib_init_app_error"));
    } else {
      // With no phone on file, a GM account gets a toast. Any other account opens
      // BindPhoneFragment2 in non-verify mode with bind type 2 and auth-code type string 12-3.
      // With a phone on file, SendAuthCodeTask first sends a code to it.
      if (ValidatorUtil.isEmptyOrNull(account.getPhone())) {
        if (account.isGMAccount()) {
          ToastUtil.show(context, LoginHelper.getString2(context, "lib_verify_gm_failed"));
        } else {
          Intent intent = ActivityContainer.createIntent(context, BindPhoneFragment2.class);
          intent.putExtra("is_verify_phone_state", false);
          intent.putExtra("dfgaAuthCodeType","12-3");
          intent.putExtra("extra_bind_phone_type", (short) 2);
          intent.putExtra("source", LoginHelper.gameTag);
          context.startActivity(intent);
        }
      } else {
        new SendAuthCodeTask(context, account).start();
      }
    }
  }

  /**
   * Only logs when no listener was ever set, so a missing listener never causes an exception here.
   */
  private void notifyValidAccount(Account account) {
    if (validAccountListener != null) {
      validAccountListener.onValidAccount(account);
    } else {
      LogUtil2.error("GameCommonI", "OnValidAccountListener is null");
    }
  }

  private void openAccountHome(Context context) {
    if (ClickUtils.isFastClick()) {
      return;
    }
    Account account = CorePlatform.getInstance().getCurrentAccount(context);
    // A logged-out user is sent to loginForGame with its defaults, a null listener and auto login
    // on, instead of the home screen. The home screen does not open after that login.
    if (account == null) {
      loginForGame(context);
    } else if (!CorePlatform.getInstance().ensurePlatformInfo(context)) {
      ToastUtil.show(context, LoginHelper.getString2(context, "lib_init_app_error"));
    } else {
      // The screen starts first, then a sync and a refresh start, and the press is tracked with
      // the account read above.
      context.startActivity(ActivityContainer.createIntent(context, PersonHomeFragment.class));
      CorePlatform.getInstance().syncAccountData(context, null);
      CorePlatform.getInstance().refreshAccount(context);
      StatisticsManager.getInstance().trackEvent(context, 1, "pressUser", LoginHelper.uidParamsForAccount(account));
    }
  }

  private void openAccountManage(Context context) {
    if (ClickUtils.isFastClick()) {
      return;
    }
    Account account = CorePlatform.getInstance().getCurrentAccount(context);
    if (account == null) {
      // Same fallback as the home screen: a logged-out user goes to loginForGame instead of the
      // manage dialog.
      loginForGame(context);
    } else if (!CorePlatform.getInstance().ensurePlatformInfo(context)) {
      ToastUtil.show(context, LoginHelper.getString2(context, "lib_init_app_error"));
    } else {
      context.startActivity(ActivityContainer.createDialogIntent(context, false));
    }
  }

  private void openForum(Context context, String forumShowType) {
    // Tracked before the fast-click check, so even a dropped repeat tap counts as a forum press.
    StatisticsManager.getInstance().trackEvent(context, 1, "pressForum", LoginHelper.uidParams(context));
    if (ClickUtils.isFastClick()) {
      return;
    }
    Account account = CorePlatform.getInstance().getCurrentAccount(context);
    if (account == null) {
      loginForGame(context);
    } else if (!CorePlatform.getInstance().ensurePlatformInfo(context)) {
      ToastUtil.show(context, LoginHelper.getString2(context, "lib_init_app_error"));
    } else {
      Intent intent = ActivityContainer.createIntent(context, ForumFragment.class);
      intent.putExtra("forum_show_type", forumShowType);
      context.startActivity(intent);
      CorePlatform.getInstance().syncAccountData(context, null);
      CorePlatform.getInstance().refreshAccount(context);
    }
  }

  private void openCustomerService(Context context) {
    if (ClickUtils.isFastClick()) {
      return;
    }
    // The account is read again after the checks to get the id and token for the URL. Role and
    // server values come from FloatView.KEFUINFO, which only setRoleAndServer fills in this class.
    if (CorePlatform.getInstance().getCurrentAccount(context) == null) {
      ToastUtil.show(context, LoginHelper.getString2(context, "lib_no_user_login"));
    } else if (!CorePlatform.getInstance().ensurePlatformInfo(context)) {
      ToastUtil.show(context, LoginHelper.getString2(context, "lib_init_app_error"));
    } else {
      ApiClient apiClient = new ApiClient(context);
      Account account = CorePlatform.getInstance().getCurrentAccount(context);
      context.startActivity(ActivityContainer.createWebIntent(context, apiClient.buildGameUrl(account.getUserId() + "", account.getToken(),
          FloatView.KEFUINFO.getRoleId(), FloatView.KEFUINFO.getRoleName(), FloatView.KEFUINFO.getServerId(),
          FloatView.KEFUINFO.getServerName())));
    }
  }

  private void autoLogin(Context context, boolean isAutoLogin) {
    // With no network, nothing happens at all: no screen, no toast and no dispatched login code.
    if (NetworkManager.getInstance(context).isNetworkAvailable()) {
      Account account = CorePlatform.getInstance().getCurrentAccount(context);
      // With no saved account, or with auto login off, the normal login flow opens. Otherwise
      // AutoLoginTask tries the saved account in the background.
      if (account == null || !isAutoLogin) {
        LoginManager.getInstance().startLogin(context);
      } else {
        StatisticsManager.getInstance().trackEvent(context, 1, "autoLoginStart", LoginHelper.uidParams(context));
        new AutoLoginTask(context, account).start();
      }
    }
  }

  @Override
  public void openPolicyOnWebView(Context context, String url) {
    // Opens the URL in the support web view with the refresh and back/forward buttons hidden and
    // the page title shown; view type 3 is passed as given.
    Intent intent = ActivityContainer.createIntent(context, GameSupportWebviewFragment.class);
    intent.putExtra("extra_webview_type", 3);
    intent.putExtra("extra_url_to_load", url);
    intent.putExtra("extra_wether_show_refresh_button", false);
    intent.putExtra("extra_wether_show_next_previous_button", false);
    intent.putExtra("extra_wether_show_web_title", true);
    context.startActivity(intent);
  }

  @Override
  public void setSimulatorLogin(Context context, boolean isSimulatorLogin) {
    // The simulator flag is stored as CorePlatform's full-screen flag, and isSimulatorLogin reads
    // that same flag back.
    CorePlatform.getInstance().setFullScreen(isSimulatorLogin);
  }

  @Override
  public boolean isSimulatorLogin(Context context) {
    return CorePlatform.getInstance().isFullScreen();
  }

  @Override
  public int getQRCodeAccountPlatform(Context context) {
    return CorePlatform.getInstance().getAccountStatus(context);
  }

  @Override
  public void loadBigRState(Context context, EvdavanPlatform.OnBigRQueryStateListener onBigRQueryStateListener) {
    // Both the query type and the bound role id come from BigRStateManager; the listener goes to
    // CorePlatform.queryBigR unchanged.
    int bigRQueryType = BigRStateManager.getInstance().getQueryType();
    String bindedRoleId = BigRStateManager.getInstance().getBoundRoleId();
    CorePlatform.getInstance().queryBigR(context, bigRQueryType, bindedRoleId, onBigRQueryStateListener);
  }

  @Override
  public void showBigRService(Context context) {
    // Relies on a cached result from an earlier query; without one, only a log line is written.
    // The extras match openPolicyOnWebView, but the screen is GameBridgeFragment and the URL comes
    // from the cached result.
    if (CorePlatform.getInstance().getCachedQueryResult() != null) {
      Intent intent = ActivityContainer.createIntent(context, GameBridgeFragment.class);
      intent.putExtra("extra_webview_type", 3);
      intent.putExtra("extra_url_to_load", CorePlatform.getInstance().getCachedQueryResult().getUrl());
      intent.putExtra("extra_wether_show_refresh_button", false);
      intent.putExtra("extra_wether_show_next_previous_button", false);
      intent.putExtra("extra_wether_show_web_title", true);
      context.startActivity(intent);
    } else {
      LogUtil2.info("GameCommonI", "No big role status yet");
    }
  }

  /**
   * Code 1 finishes as an auto login. Code 4 opens the real-name screen with the account's
   * platform key. Every other code falls back to the plain login screen. result must not be null.
   */
  private void handleLoginResult(Context context, LoginResult result, String platformUId) {
    switch (result.getCode()) {
      case 1:
        LogUtil2.debug("GameCommonI", "Constant.LOGIN_SUCCESS");
        // On success, the token held in LoginHelper is reported before the current account is
        // resumed.
        LoginManager.getInstance().reportLoginSuccess(context, LoginHelper.token);
        LoginManager.getInstance().resumeCurrentAccount(context);
        break;
      case 4:
        LoginManager.getInstance().startRealNameActivity(context, true, true, true, LoginHelper.phone,
            false, LoginHelper.token, platformUId);
        break;
      default:
        LoginManager.getInstance().startLogin(context);
        break;
    }
  }

  /**
   * Only logs when payment never stored a listener, so results arriving without one are dropped.
   */
  private void notifyPayFinished(int payResult) {
    if (payProcessListener != null) {
      payProcessListener.finishPayProcess(payResult);
    } else {
      LogUtil2.error("GameCommonI", "OnPayProcessListener is null");
    }
  }

  /**
   * Runs LoginManager.autoLogin for the saved account off the main thread, behind a loading dialog
   * the user can tap to cancel. As an inner class, it reads and writes the outer
   * autoLoginInProgress flag.
   */
  private class AutoLoginTask extends AsyncRequestTask<Integer, Dialog, LoginResult> {

    private Context context;
    private Account account;
    private Dialog loadingDialog;

    public AutoLoginTask(Context context, Account account) {
      this.context = context;
      this.account = account;
      // Set at construction, before start. Building a task without running it would leave
      // startLogin blocked.
      autoLoginInProgress = true;
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      // The dialog is built once per task. Its click handler cancels the task, clears the
      // in-progress flag and dispatches code 3, so a cancelled attempt doesn't leave startLogin
      // blocked.
      if (loadingDialog == null) {
        loadingDialog = DialogUtils.createLoadingDialog(context,
            LoginHelper.getString2(context, "lib_auto_logining"), new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                loadingDialog.dismiss();
                cancel(true);
                autoLoginInProgress = false;
                CorePlatform.getInstance().dispatchLoginCode(context, 3);
              }
            });
      }

      // Checked for null again because createLoadingDialog's result is not assumed to be non-null.
      if (loadingDialog != null && !loadingDialog.isShowing()) {
        loadingDialog.show();
      }
    }

    @Override
    protected LoginResult doInBackground(Integer... integer) {
      return LoginManager.getInstance().autoLogin(context, account);
    }

    @Override
    protected void onPostExecute(LoginResult result) {
      super.onPostExecute(result);
      if (loadingDialog != null && loadingDialog.isShowing()) {
        loadingDialog.dismiss();
      }
      // The account's platform key is passed along for handleLoginResult's real-name branch. The
      // flag below is cleared only after that dispatch, so startLogin stays blocked until the
      // result has been handled.
      handleLoginResult(context, result, PlatformParams.getPlatformKey(account));
      autoLoginInProgress = false;
    }
  }

  /**
   * Static, so it touches no outer state. It fetches the account's login info behind a cancelable
   * dialog and picks the next screen from the result code.
   */
  private static class ScanCodeTask extends AsyncRequestTask<Void, Dialog, ApiResult<LoginInfo>> {

    private Context context;
    private Account account;
    private Dialog loadingDialog;

    public ScanCodeTask(Context context, Account account) {
      this.context = context;
      this.account = account;
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      if (loadingDialog == null) {
        loadingDialog = DialogUtils.createLoadingDialog(context, LoginHelper.getString2(context, "lib_loading_wait_msg"), new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            loadingDialog.dismiss();
            cancel(true);
          }
        });
        if (loadingDialog != null) {
          // The owner activity is recorded so the post-execute step can skip dismissing once that
          // activity is finishing.
          loadingDialog.setOwnerActivity((Activity) context);
        }
      }
      if (loadingDialog != null && !loadingDialog.isShowing()) {
        loadingDialog.show();
      }
    }

    @Override
    protected ApiResult<LoginInfo> doInBackground(Void... voids) {
      ApiClient apiClient = new ApiClient(context);
      return apiClient.getLoginInfo(account);
    }

    @Override
    protected void onPostExecute(ApiResult<LoginInfo> result) {
      super.onPostExecute(result);
      if (loadingDialog != null && loadingDialog.isShowing()) {
        // The dismiss is skipped when the owner activity is null or finishing.
        Activity activity = loadingDialog.getOwnerActivity();
        if (activity != null && !activity.isFinishing())
          loadingDialog.dismiss();
      }
      // Codes 0 and 12004 open the scanner, 10004 restarts login, and any other code shows a
      // verification-failed toast.
      switch (result.getCode()) {
        case 0:
        case 12004:
          ScanCodeActivity.launch(context);
          break;
        case 10004:
          LoginManager.getInstance().startLogin(context);
          break;
        default:
          ToastUtil.show(context, LoginHelper.getString2(context, "lib_verify_failed"));
          break;
      }
    }
  }

  /**
   * Checks the saved account against the server in the background and reports the outcome through
   * notifyValidAccount; the state is 1 for valid and 0 otherwise.
   */
  private class ValidAccountTask extends AsyncRequestTask<Integer, Short, Short> {
    private Context context;

    public ValidAccountTask(Context context) {
      this.context = context;
    }

    @Override
    protected Short doInBackground(Integer... voids) {
      Short resultState = 0;
      // The account is read from the database, not from CorePlatform. The server is asked only
      // when a non-empty token is stored; otherwise the state stays 0.
      Account account = AccountDbManager.getInstance(context).getCurrentAccount();
      ApiClient apiClient = new ApiClient(context);
      if (account != null && !ValidatorUtil.isEmptyOrNull(account.getToken())) {
        ApiResult<LoginInfo> result = apiClient.getLoginInfo(account);
        // Codes 0 and 12004 count as valid and make this the current account. Code 10004 clears
        // the stored token. Any other code changes nothing, and the result is reported as invalid.
        if (result.getCode() == 0
            || result.getCode() == 12004) {
          resultState = 1;
          CorePlatform.getInstance().setCurrentAccount(account);
        } else if (result.getCode() == 10004) {
          AccountManager.getInstance().clearAccountToken(context, account);
        }
      }
      return resultState;
    }

    @Override
    protected void onPostExecute(Short resultState) {
      super.onPostExecute(resultState);
      switch (resultState) {
        case 1:
          // The listener receives Account.newAccount applied to the account that doInBackground
          // just made current.
          Account account = Account.newAccount(CorePlatform.getInstance().getCurrentAccount(context));
          notifyValidAccount(account);
          break;
        default:
          notifyValidAccount((Account) null);
          break;
      }
    }
  }

  /**
   * Sends a verification code to the account's phone, then opens BindPhoneFragment in verify mode
   * with auth code type 6.
   */
  private static class SendAuthCodeTask extends BaseResponseTask {

    private Context context;
    private Account account;

    public SendAuthCodeTask(Context context, Account account) {
      super(context, LoginHelper.getString2(context, "lib_sending_auth_code"), true);
      this.context = context;
      this.account = account;
    }

    @Override
    protected ApiResult<?> doInBackground(Object... objects) {
      ApiClient apiClient = new ApiClient(context);
      // An empty phone yields null instead of a request; verifyPhoneState starts this task only
      // when the account has a phone.
      return TextUtils.isEmpty(account.getPhone()) ? null : apiClient.sendVerifyCaptcha(account, account.getPhone());
    }

    @Override
    protected void onSucceed(ApiResult<?> result) {
      super.onSucceed(result);
      Intent intent = ActivityContainer.createIntent(context, BindPhoneFragment.class);
      // The phone number goes in the account extra, the same way startBindOrChangeBindPhone passes
      // it to CancelBindFragment.
      intent.putExtra("account", account.getPhone());
      intent.putExtra("is_verify_phone_state", true);
      intent.putExtra("auth_code_type", 6);
      context.startActivity(intent);
    }
  }

  @Override
  public boolean isCurrentAccountTemporary(Context context) {
    Account account = CorePlatform.getInstance().getCurrentAccount(context);
    // Throws instead of returning false when no one is logged in; a platform value of -1 is what
    // this method reports as temporary.
    if (account == null) throw new IllegalStateException("必须登录后才可调用isCurrentAccountTemporary方法！");
    return account.getPlatform() == -1;
  }

  @Override
  public void startBindOrChangeBindPhone(Context context) {
    // Checks run in order: fast click, login, platform info, then GM account, and only an account
    // that passes them all reaches a screen.
    if (ClickUtils.isFastClick()) {
      return;
    }
    Account account = CorePlatform.getInstance().getCurrentAccount(context);
    if (account == null) {
      ToastUtil.show(context, LoginHelper.getString2(context, "lib_no_user_login"));
    } else if (!CorePlatform.getInstance().ensurePlatformInfo(context)) {
      ToastUtil.show(context, LoginHelper.getString2(context, "lib_init_app_error"));
    } else if (account.isGMAccount()) {
      ToastUtil.show(context, LoginHelper.getString2(context, "lib_verify_gm_failed"));
    } else {
      // With no phone, BindPhoneFragment2 opens in bind mode; with a phone, CancelBindFragment
      // opens with that number. Both use bind type 2.
      if (ValidatorUtil.isEmptyOrNull(account.getPhone())) {
        Intent intent = ActivityContainer.createIntent(context, BindPhoneFragment2.class);
        intent.putExtra("extra_bind_phone_type", (short) 2);
        intent.putExtra("source", LoginHelper.gameTag);
        intent.putExtra("dfgaAuthCodeType","12-3");
        context.startActivity(intent);
      } else {
        Intent intent = ActivityContainer.createIntent(context, CancelBindFragment.class);
        intent.putExtra("account", account.getPhone());
        intent.putExtra("extra_bind_phone_type", (short) 2);
        context.startActivity(intent);
      }
    }
  }

  @Override
  public void setRoleAndServer(Context context, String roleId, String roleName, int serverId, String serverName) {
    // Role and server are kept in FloatView.KEFUINFO for the customer-service URL and passed to
    // PayManager. The role login is then tracked with the role id and server id added to the uid
    // params.
    FloatView.KEFUINFO.setRoleId(roleId);
    FloatView.KEFUINFO.setRoleName(roleName);
    FloatView.KEFUINFO.setServerId(serverId);
    FloatView.KEFUINFO.setServerName(serverName);
    PayManager.getInstance(context).setRoleInfo(roleId, roleName, serverId, serverName);
    HashMap<String, String> uidParams = LoginHelper.uidParams(context);
    uidParams.put("roleid", roleId);
    uidParams.put("serverid", String.valueOf(serverId));
    StatisticsManager.getInstance().trackEvent(context, 1, "roleLoginSuccess", uidParams);
  }


  @Override
  public void startScanCode(final Context context) {
    // The call does nothing unless the account reports itself as the current login account. The
    // account captured here is the one ScanCodeTask checks, even if the login changes while the
    // permission prompt is open.
    final Account account = CorePlatform.getInstance().getCurrentAccount(context);
    if (account != null && account.isCurrentLoginAccount()) {
      PermissionHelper.requestCameraPermission(context, new PermissionHelper.PermissionResultListener() {
        @Override
        public void onPermissionResult(boolean isPermitted) {
          if (isPermitted) {
            new ScanCodeTask(context, account).start();
          }
        }
      });
    }
  }
}
