/*
 * Lets the user pick a stored account and sign in with it in one tap, falling back to other login
 * screens when needed. onInitData loads the last-used account, onInitView injects the views and
 * wires the clicks, and onResume fills the shared account list from the database and hands it to
 * the popup's adapter. The selected account in currentAccount drives the header row, the deletion
 * logic and FastLoginTask. FastLoginTask runs LoginManager.autoLogin in the background and, on the
 * UI thread, routes each result code to a result handler, a real-name screen, or a
 * platform-specific login screen.
 */
package com.evdavan.sdk.ui.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evdavan.pay.request.AsyncRequestTask;
import com.evdavan.pay.util.StatisticsManager;
import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.annotation.ViewMapping;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.LoginResult;
import com.evdavan.sdk.common.LoginHelper;
import com.evdavan.sdk.common.PlatformParams;
import com.evdavan.sdk.db.AccountDbManager;
import com.evdavan.sdk.manager.AccountManager;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.ui.view.HiddenPopUp;
import com.evdavan.sdk.util.ClickUtils;
import com.evdavan.sdk.util.DensityUtil;
import com.evdavan.sdk.util.DialogUtils;
import com.evdavan.sdk.util.NetworkManager;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ValidatorUtil;
import com.evdavan.sdk.util.ViewInjector;

import java.util.List;

/**
 * 功能：快速登录（快速登录页面）
 */
public class SelectAccountFragment extends BaseLoginFragment {

    private static final String TAG2 = SelectAccountFragment.class.getCanonicalName();

    @ViewMapping(str_ID = "show_sdk_version_area", type = "id")
    private View sdkVersionArea;
    @ViewMapping(str_ID = "lib_selected_account_layout", type = "id")
    private View selectedAccountLayout;
    @ViewMapping(str_ID = "lib_platform_tip", type = "id")
    private ImageView platformTip;
    @ViewMapping(str_ID = "lib_name", type = "id")
    private TextView nameText;
    @ViewMapping(str_ID = "lib_login_nickname", type = "id")
    private TextView nicknameText;
    @ViewMapping(str_ID = "lib_last_login_time", type = "id")
    private TextView lastLoginTimeText;
    @ViewMapping(str_ID = "lib_popup_window_anchor", type = "id")
    private View popupAnchor;
    @ViewMapping(str_ID = "lib_login", type = "id")
    protected TextView loginButton;

    @ViewMapping(str_ID = "lib_login_layout", type = "id")
    private View loginLayout;
    @ViewMapping(str_ID = "lib_other_login_method_guide_layout", type = "id")
    private View otherLoginMethodLayout;
    @ViewMapping(str_ID = "lib_other_login_method_guide", type = "id")
    private TextView otherLoginMethodText;
    private AccountListAdapter accountAdapter;
    protected HiddenPopUp accountPopup;
    /**
     * Filled in onResume with the database accounts plus one trailing create-new entry. The
     * adapter is built on this same list object, so later refreshes clear and refill it in place
     * rather than replacing it.
     */
    private List<Account> accountList;
    /**
     * Flipped on every tap of the selected-account row. It only decides whether the open-list
     * statistics event is sent; showAccountPopup is called on both taps.
     */
    private boolean isAccountListShown;
    // 当前选中的账号
    private Account currentAccount;

    @Override
    protected void onInitData() {
        super.onInitData();
        setIsSameLayoutBetweenLandAndPort(false);
        setFragmentSize(1);
        accountPopup = new HiddenPopUp(mContext);
        // May be null when nothing is stored, in which case updateAccountView shows the "select
        // account" placeholder and the login click only shows a toast.
        currentAccount = AccountManager.getInstance().loadLastAccount(mContext);
        isAccountListShown = false;
    }

    @Override
    protected void onInitTitle(boolean isShowTitle) {
        super.onInitTitle(false);
        hideSolideLine();
        hideTitleLeftArrow();
    }

    @Override
    protected View onInitView(View rootView) {
        View view = mActivity.getLayoutInflater().inflate(getResId("lib_fragment_select_account", "layout"), null);
        // Injection must happen before initClickListeners, because that method and
        // updateAccountView read the injected views straight away.
        ViewInjector.inject(this, view, 2);
        initClickListeners();
        return view;
    }

    @Override
    protected void onInitViewData() {
        super.onInitViewData();
        otherLoginMethodText.setText(getResString("lib_select_other_login_method"));
        loginButton.setText(getResString("lib_login"));
    }

    private void initClickListeners() {
        StatisticsManager.getInstance().trackEvent(mContext, 1, "openFastLoginView", LoginHelper.emptyUidParams());
        // 默认展示最近一次登录的账号
        updateAccountView();
        // 初始化显示账户列表的弹窗
        initPopupWindow();
        // 设置版本号显示
        setupDebugTap(sdkVersionArea);
        // 点击显示所有账号列表弹窗
        selectedAccountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is toggled before showAccountPopup, so the event fires on the first,
                // third, fifth tap and so on, never on a closing tap.
                if (isAccountListShown) {
                    isAccountListShown = false;
                } else {
                    StatisticsManager.getInstance().trackEvent(mContext, 1, "openFastLoginListView", LoginHelper.emptyUidParams());
                    isAccountListShown = true;
                }
                showAccountPopup();
            }
        });
        //点击登录按钮
        loginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsManager.getInstance().trackEvent(mContext, 1, "clickFastLoginButton", LoginHelper.emptyUidParams());
                // Without a selected account FastLoginTask would pass null to autoLogin, so the
                // click stops here with a toast.
                if (currentAccount == null) {
                    ToastUtil.show(mContext, getResString("lib_select_account"));
                    return;
                }
                // 快速登录
                if (NetworkManager.getInstance(mContext).isNetworkAvailable()) {
                    // When no network is available, no task is started and the click has no
                    // further effect in this code.
                    new FastLoginTask().execute(new Integer[0]);
                }
            }
        });

        //点击其他登录方式
        otherLoginMethodLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsManager.getInstance().trackEvent(mContext, 1, "clickFastOtherLoginButton", LoginHelper.emptyUidParams());
                Bundle args = null;
                // The translucent flag is forwarded only when it is true; otherwise
                // PhoneLoginFragment gets null arguments.
                if (isTranslucent) {
                    args = new Bundle();
                    args.putBoolean("login_translucent", isTranslucent);
                }
                switchFragment(PhoneLoginFragment.class, args, 1);
            }
        });
    }

    /**
     * 更新当前选中账号的显示
     */
    private void updateAccountView() {
        // The create-new entry that onResume appends is an ordinary Account with isCreateNew set.
        // Picking it from the popup ends up here and leaves this screen for phone login instead of
        // rendering it.
        if (currentAccount != null && currentAccount.isCreateNew()) {
            // 点击“没有账号”，进入手机登录界面。
            StatisticsManager.getInstance().trackEvent(mContext, 1, "clickNewLoginButton", LoginHelper.emptyUidParams());
            switchFragment(PhoneLoginFragment.class, null);
        } else if (currentAccount != null) {
            setPlatformIcon(currentAccount.getPlatform());
            nicknameText.setVisibility(View.VISIBLE);
            LoginHelper.bindNickView(nameText, nicknameText, currentAccount);
            LoginHelper.bindLastTime(lastLoginTimeText, currentAccount);
        } else {
            nameText.setText(getResString("lib_select_account"));
            lastLoginTimeText.setVisibility(View.GONE);
            nicknameText.setVisibility(View.GONE);
        }
    }

    private void initPopupWindow() {
        accountPopup.setListView(getResId("lib_listview_select_account", "layout"));
        accountPopup.setBackground(getResId("lib_white_with_corner_background", "drawable"));
        accountPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions map straight onto accountList, because the adapter is built from this
                // same list.
                if (accountList != null) {
                    currentAccount = accountList.get(position);
                    updateAccountView();
                    accountPopup.hidePopupWindow();
                }
            }
        });
        accountPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Resets the height on every dismiss. showAccountPopup only sets a height for long
                // lists, so a shorter list opened next does not inherit the capped height of a
                // longer one.
                accountPopup.setPopupWindowHeight(0);
            }
        });
    }

    /**
     * 设置展示的账户平台图标
     */
    public void setPlatformIcon(short platform) {
        // Case 0 decides between the phone and e-mail icon from currentAccount, not from the
        // argument. Callers must therefore set currentAccount to the account being shown first, as
        // handleAccountDeleted does. Unlisted platform values only log an error and leave the
        // previous icon.
        switch (platform) {
            case 0:
                if (ValidatorUtil.isEmptyOrNull(currentAccount.getPhone())) {
                    platformTip.setImageResource(getResId("lib_platform_tip_evdavan_email", "drawable"));
                } else {
                    platformTip.setImageResource(getResId("lib_platform_tip_evdavan", "drawable"));
                }
                break;
            case 1:
                platformTip.setImageResource(getResId("lib_platform_tip_qq", "drawable"));
                break;
            case 2:
                platformTip.setImageResource(getResId("lib_platform_tip_sina", "drawable"));
                break;
            case 3:
                platformTip.setImageResource(getResId("lib_platform_tip_pwrd", "drawable"));
                break;
            case 13:
                platformTip.setImageResource(getResId("lib_platform_tip_weixin", "drawable"));
                break;
            default:
                Log.e(TAG2, "setPlatformBackground: error  type = " + platform);
                break;
        }
    }

    /**
     * 显示账户列表弹窗
     */
    private void showAccountPopup() {
        // The count includes the create-new entry. In portrait, 4 stored accounts plus that entry
        // make 5, so the height is capped at 5 rows of 47dp (235dp converted to px). In landscape,
        // 3 or more entries give 3 rows of 50dp, which is 150dp. Shorter lists get no explicit
        // height.
        if (accountList != null && accountList.size() > 0) {
            accountPopup.setPopupWindowWidth(selectedAccountLayout.getWidth() + DensityUtil.dpToPx(mContext, 0));
            // 设置弹窗高度
            // 竖屏
            if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                if (accountList != null && accountList.size() >= 5) {
                    accountPopup.setPopupWindowHeight(DensityUtil.dpToPx(mContext, 47) * 5);
                }
            }
            // 横屏
            else {
                if (accountList != null && accountList.size() >= 3) {
                    accountPopup.setPopupWindowHeight(DensityUtil.dpToPx(mContext, 50) * 3);
                }
            }
            accountPopup.showAndHideInMiddle(popupAnchor);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is rebuilt on every resume, so accounts changed on other screens show up here.
        // Because it is cleared first, there is only ever one create-new entry at the end. If the
        // database returns null, the previous list and adapter stay untouched.
        List<Account> dbAccountList = AccountDbManager.getInstance(mContext).getAccountList();
        if (dbAccountList != null) {
            if (accountList == null) {
                accountList = dbAccountList;
            } else {
                accountList.clear();
                accountList.addAll(dbAccountList);
            }
            Account account = new Account();
            account.setIsCreateNew(true);
            accountList.add(account);
            refreshAccountAdapter();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (accountPopup != null && accountPopup.isShowing()) {
            accountPopup.hidePopupWindow();
        }
    }

    /**
     * The first call creates the adapter and its delete listener and attaches it to the popup.
     * Later calls only hand over the same list again.
     */
    private void refreshAccountAdapter() {
        if (accountAdapter == null) {
            accountAdapter = new AccountListAdapter(mContext, accountList);
            accountAdapter.setOnDeleteListener(new AccountListAdapter.AccountDeleteListener() {
                @Override
                public void onAccountDelete(final Account account) {
                    // Taps inside ClickUtils' fast-click window are ignored, so a quick double tap
                    // opens only one confirm dialog.
                    if (ClickUtils.isFastClick()) {
                        return;
                    }
                    // 弹窗确认是否移除该账户
                    showConfirmDialog(getResString("lib_AccountAdapter_dialog_alert1") + LoginHelper.getAccountDisplayName(account) + getResString("lib_AccountAdapter_dialog_alert2"), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            StatisticsManager.getInstance().trackEvent(mContext, 1, "deleteAccount", LoginHelper.emptyUidParams());
                            // 点击确认直接在本地移除该账户信息
                            Account loginAccount = mCorePlatform.getCurrentAccount(mContext);
                            // Accounts are matched by userId. Deleting the account that is
                            // currently logged in to the platform also logs it out before the
                            // stored record is removed.
                            if (null != loginAccount && loginAccount.getUserId() == account.getUserId()) {
                                CorePlatform.getInstance().logoutAccount(mContext);
                            }
                            AccountDbManager.getInstance(mContext).deleteAccount(account.getUserId()); // 删除数据库中保存的该账户
                            accountList.remove(account); // 从列表中移除该账户
                            accountAdapter.notifyDataSetChanged(); // 刷新列表
                            // This runs after the list has shrunk, so handleAccountDeleted sees
                            // the remaining entries, including the create-new one.
                            handleAccountDeleted(account); // 检查列表中是否还有其他账户，若无，进入登录界面
                        }
                    });
                }
            });
            accountPopup.setAdapter(accountAdapter);
        } else {
            accountAdapter.setAccounts(accountList);
        }
    }

    /**
     * 检查列表中是否还有其他账户，若无，进入登录界面
     */
    private void handleAccountDeleted(Account account) {
        // 当前显示的账户和移除的账户一致, 取列表中下一个显示
        if (currentAccount != null && currentAccount.getUserId() == account.getUserId() && accountList.size() >= 1) {
            // The list always keeps at least the create-new entry, so index 0 exists. If the
            // deleted account was the one on display, the first remaining entry takes its place.
            currentAccount = accountList.get(0);
            setPlatformIcon(accountList.get(0).getPlatform());
            LoginHelper.bindNickView(nameText, nicknameText, accountList.get(0));
        }
        // 更新列表高度
        showAccountPopup();
        //账户列表折叠
        if (!accountPopup.isShowing()) {
            // Re-shows the popup when the earlier call left it closed, so its size matches the
            // shorter list.
            showAccountPopup();
        }
        //账户列表无账户，返回上一个Fragment，进入手机登录界面，并且隐藏"返回"键
        if (accountList == null || accountList.size() == 1) {
            // A list of size 1 holds only the create-new entry, meaning no stored accounts are
            // left. The screen then switches to phone login with the go-back flag set.
            accountPopup.hidePopupWindow();
            Bundle args = new Bundle();
            args.putBoolean("login_go_back", true);
            switchFragment(PhoneLoginFragment.class, args);
        }
    }
    /**
     * A fresh task is created for each login click. doInBackground calls doLogin on a worker
     * thread, and onPostExecute casts the result to LoginResult and passes it to onLoginResult.
     */
    private class FastLoginTask extends AsyncRequestTask {
        private Dialog loadingDialog;

        protected LoginResult doLogin(Integer... params) {
            // currentAccount is read when the background work runs, not when the task is created.
            return LoginManager.getInstance().autoLogin(mContext, currentAccount);
        }

        protected void onLoginResult(LoginResult result) {
            super.onPostExecute(result);
            // If the activity has gone or is finishing, nothing is shown. The pending login is
            // cancelled through CorePlatform instead.
            if (getActivity() != null && !getActivity().isFinishing()) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    Activity activity = loadingDialog.getOwnerActivity();
                    if (activity != null && !activity.isFinishing()) {
                        loadingDialog.dismiss();
                    }
                }
                // The host activity must implement LoginManager.Condition (and
                // ActivityStartAccount for the fallback branches); otherwise these casts throw
                // ClassCastException.
                boolean isActivityCondition = ((LoginManager.Condition) getActivity()).isSatisfied();
                // Code 1 passes LoginHelper.token to handleLoginResult. Code 4 opens the real-name
                // screen. Code 9 shows the message and goes to phone login. Any other code shows
                // the message, sends a failure event, and reopens a login screen that matches the
                // account's platform.
                switch (result.getCode()) {
                    case 1: {
                        handleLoginResult(LoginHelper.token);
                        break;
                    }
                    case 4: {
                        LoginManager.getInstance().startRealNameActivity(mContext, true, true, isActivityCondition, LoginHelper.login, false, LoginHelper.token, PlatformParams.getPlatformKey(currentAccount));
                        break;
                    }
                    case 9: {
                        if (!ValidatorUtil.isEmptyOrNull(result.getMessage())) {
                            ToastUtil.show(mContext, result.getMessage());
                        }
                        Bundle args = new Bundle();
                        args.putBoolean("login_go_back", true);
                        switchFragment(PhoneLoginFragment.class, args);
                        break;
                    }
                    default: {
                        if (!ValidatorUtil.isEmptyOrNull(result.getMessage())) {
                            ToastUtil.show(mContext, result.getMessage());
                        }
                        LoginManager.getInstance().sendLoginFailureEvent(mContext, PlatformParams.getPlatformKey(currentAccount), LoginHelper.token, result.getMessage());
                        // 跳转到登陆界面
                        if (currentAccount.getPlatform() == 0) {
                            if (!ValidatorUtil.isEmptyOrNull(currentAccount.getPhone())) {
                                // A platform 0 account with a phone number is reopened in
                                // LocalLoginFragment prefilled with that phone. Without a phone
                                // number it goes to EmailLoginFragment with the user name.
                                ActivityLogin.startWithAccount(mContext, LocalLoginFragment.class, currentAccount.getPlatform(), currentAccount.getPhone(), ((ActivityStartAccount) getActivity()).isSatisfied());
                            } else {
                                ActivityLogin.startWithAccount(mContext, EmailLoginFragment.class, currentAccount.getPlatform(), currentAccount.getUserName(), ((ActivityStartAccount) getActivity()).isSatisfied());
                            }
                        } else if (currentAccount.getPlatform() == -1) {
                            ToastUtil.show(mContext, getResString("lib_login_failed"));
                        } else if (currentAccount.getPlatform() == 1) {
                            loginWithThirdParty((short) 1);
                        } else if (currentAccount.getPlatform() == 2) {
                            loginWithThirdParty((short) 2);
                        } else if (currentAccount.getPlatform() == 13) {
                            loginWithThirdParty((short) 13);
                        } else {
                            ActivityLogin.startWithPlatform(mContext, ThirdLoginFragment.class, currentAccount.getPlatform(), ((ActivityStartAccount) getActivity()).isSatisfied());
                        }
                        break;
                    }
                }
            } else {
                // 界面已关闭，取消本次登录
                CorePlatform.getInstance().cancelLogin(PlatformParams.getPlatformKey(currentAccount), LoginHelper.token);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is created once per task. Its cancel button dismisses it and cancels the
            // task with interruption.
            if (loadingDialog == null) {
                loadingDialog = DialogUtils.createLoadingDialog(mContext, LoginHelper.getAccountDisplayName(currentAccount) + getResString("lib_logining"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadingDialog.dismiss();
                        cancel(true);
                    }
                });
                if (loadingDialog != null) {
                    // The owner activity is recorded so onLoginResult can skip dismissing the
                    // dialog once that activity is finishing.
                    loadingDialog.setOwnerActivity(getActivity());
                }
            }
            if (loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            LoginResult loginResult = (LoginResult) result;
            onLoginResult(loginResult);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return doLogin((Integer[]) params);
        }
    }
}
