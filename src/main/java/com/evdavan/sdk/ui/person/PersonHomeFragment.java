/*
 * Shows the account center for the signed-in account: it fills in the account name, nickname, uid
 * and avatar, and offers entries for switching account, account management, messages, login
 * devices, real-name verification and terms. onInitData reads the current account and registers
 * the fragment as an account listener. onInitView inflates the layout, injects the annotated
 * views, binds the account and wires the click handlers. onResume reads the account again and
 * starts an asynchronous load of online devices, whose result is later handed to the device
 * manager screen. The real-name entry either opens RealNameFragment directly or first fetches
 * identification data through IdentificationTask and passes it along as JSON.
 */
package com.evdavan.sdk.ui.person;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evdavan.pay.util.StatisticsManager;
import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.annotation.ViewMapping;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.OnLineDevices;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.bean.UserIdentification;
import com.evdavan.sdk.common.LoginHelper;
import com.evdavan.sdk.manager.AccountManager;
import com.evdavan.sdk.api.ApiClient;
import com.evdavan.sdk.api.ImageLoader;
import com.evdavan.sdk.api.EvdavanRequestBuilder;
import com.evdavan.sdk.api.RequestManager;
import com.evdavan.sdk.ui.ActivityContainer;
import com.evdavan.sdk.ui.ActivityStack;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.BaseResponseTask;
import com.evdavan.sdk.ui.account.LoginDeviceManageFragment;
import com.evdavan.sdk.ui.account.RealNameFragment;
import com.evdavan.sdk.ui.game.GameSupportWebviewFragment;
import com.evdavan.sdk.ui.view.CircleImageView;
import com.evdavan.sdk.util.SystemUtil2;
import com.evdavan.sdk.util.LogUtil2;
import com.evdavan.sdk.util.NetworkManager;
import com.evdavan.sdk.util.PermissionHelper;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

import java.util.ArrayList;
import java.util.HashMap;

public class PersonHomeFragment extends BaseFragment implements AccountManager.AccountListener {
    /**
     * Each ViewMapping names an id resource; ViewInjector.inject in onInitView uses these against
     * the inflated scroll view, so the fields stay null before that call.
     */
    @ViewMapping(str_ID = "lib_account_layout", type = "id")
    private View accountLayout;
    @ViewMapping(str_ID = "lib_account_tag", type = "id")
    private TextView accountTag;
    @ViewMapping(str_ID = "lib_nickname_tag", type = "id")
    private TextView nicknameTag;
    @ViewMapping(str_ID = "lib_uid_tag", type = "id")
    private TextView uidTag;

    @ViewMapping(str_ID = "lib_account_manager_textview", type = "id")
    private TextView accountManagerTextView;
    @ViewMapping(str_ID = "lib_my_message_textview", type = "id")
    private TextView myMessageTextView;
    @ViewMapping(str_ID = "lib_device_manager_textview", type = "id")
    private TextView deviceManagerTextView;
    @ViewMapping(str_ID = "lib_real_name_textview", type = "id")
    private TextView realNameTextView;
    @ViewMapping(str_ID = "lib_user_help_textview", type = "id")
    private TextView userHelpTextView;
    @ViewMapping(str_ID = "lib_account_avatar", type = "id")
    private CircleImageView avatarView;
    @ViewMapping(str_ID = "lib_account_avatar_gm", type = "id")
    private View accountAvatarGmView;
    @ViewMapping(str_ID = "lib_account", type = "id")
    private TextView accountNameView;
    @ViewMapping(str_ID = "lib_account_nick", type = "id")
    private TextView accountNickView;
    @ViewMapping(str_ID = "lib_account_uid", type = "id")
    private TextView accountUidView;
    @ViewMapping(str_ID = "lib_account_uid_copy", type = "id")
    private ImageView uidCopyView;

    @ViewMapping(str_ID = "lib_change_account", type = "id")
    private Button changeAccountButton;

    @ViewMapping(str_ID = "lib_rl_account_manager", type = "id")
    private RelativeLayout accountManagerLayout;
    @ViewMapping(str_ID = "lib_rl_my_message", type = "id")
    private RelativeLayout myMessageLayout;
    @ViewMapping(str_ID = "lib_rl_device_manager", type = "id")
    private RelativeLayout deviceManagerLayout;
    @ViewMapping(str_ID = "lib_rl_real_name", type = "id")
    private RelativeLayout realNameLayout;
    @ViewMapping(str_ID = "lib_rl_user_help", type = "id")
    private RelativeLayout userHelpLayout;
    /**
     * Unlike the other injected views this one is null-checked before use, so a layout without it
     * still works.
     */
    @ViewMapping(str_ID = "lib_table_supplement", type = "id")
    private View tableSupplementView;

    /**
     * May be null when nobody is signed in. It is set in onInitData and onResume only;
     * onAccountChanged rebinds the views without updating it, so click handlers see the account
     * from the last resume.
     */
    private Account currentAccount;

    /**
     * Root of the inflated layout; scrollToTop2 dereferences it, so it must be set before any
     * configuration change reaches this fragment.
     */
    private ScrollView scrollView;
    //登入设备
    private ArrayList<OnLineDevices> onLineDevices = new ArrayList<OnLineDevices>();
    /**
     * Mirrors the size of the last loaded device list, e.g. a response with three devices sets it
     * to 3.
     */
    private int deviceCount = 1;

    public PersonHomeFragment() {
    }

    @Override
    protected void onInitData() {
        LogUtil2.debug("PersonHomeFragment", "onInitData");
        setIsSameLayoutBetweenLandAndPort(false);
        // Paired with removeAccountListener in onDetach, so onAccountChanged is only delivered
        // between these two points.
        AccountManager.getInstance().addAccountListener(this);
        currentAccount = mCorePlatform.getCurrentAccount(mContext);
    }

    @Override
    protected void onInitTitle(boolean isShowTitle) {
        // Ignores the passed flag and always shows the title bar.
        super.onInitTitle(true);
        mTitleLayout.setTitle(getResString("lib_account_center"));
    }

    @Override
    protected View onInitView(View container) {
        LogUtil2.debug("PersonHomeFragment", "onInitView");
        setBackgroundTransparent();
        // Inflated with no parent and cast, so the layout root must be a ScrollView or this throws
        // ClassCastException.
        scrollView = (ScrollView) mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_person_home"), null);
        // Must run before refreshAccount and setClickListeners, since both dereference injected
        // fields.
        ViewInjector.inject(this, scrollView);
        refreshAccount();
        setClickListeners();
        scrollToTop2();
        return scrollView;
    }

    @Override
    protected void onInitViewData() {
        // The GM badge is only ever made visible here; for other accounts it keeps the visibility
        // given by the layout.
        if (currentAccount != null && currentAccount.isGMAccount()) {
            accountAvatarGmView.setVisibility(View.VISIBLE);
        }
        // In full-screen mode the account management entry and the supplement view are hidden.
        if (CorePlatform.getInstance().isFullScreen()) {
            accountManagerLayout.setVisibility(View.GONE);
            if (tableSupplementView != null) {
                tableSupplementView.setVisibility(View.GONE);
            }
        }
        accountTag.setText(getResString("lib_account_and_colon"));
        nicknameTag.setText(getResString("lib_account_nickname_colon"));
        uidTag.setText(getResString("lib_uid_and_colon"));
        changeAccountButton.setText(getResString("lib_change_account"));

        accountManagerTextView.setText(getResString("lib_account_manager"));
        myMessageTextView.setText(getResString("lib_my_message"));
        deviceManagerTextView.setText(getResString("lib_device_manager"));
        realNameTextView.setText(getResString("lib_real_name"));
        userHelpTextView.setText(getResString("lib_user_help"));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotation can leave the scroll position mid-page, so it is reset to the top.
        scrollToTop2();
    }

    private void scrollToTop2() {
        scrollView.smoothScrollTo(0, 0);
    }

    private void refreshAccount() {
        bindAccount(currentAccount);
    }

    /**
     * Shared by initial binding and account change notifications; account may be null here.
     */
    private void bindAccount(Account account) {
        LoginHelper.bindAccountInfo(accountLayout, accountNameView, accountNickView, accountUidView, account);
        loadAvatar(account);
    }

    private void loadAvatar(Account account) {
        // A null account or empty avatar URL skips loading, leaving whatever image avatarView
        // already shows.
        if (account != null && !TextUtils.isEmpty(account.getAvatar())) {
            ImageLoader.getInstance(getActivity()).displayImage(avatarView, account.getAvatar());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil2.info("PersonHomeFragment", "onResume");
        // With no account the device load is skipped and onLineDevices keeps its previous
        // contents.
        currentAccount = mCorePlatform.getCurrentAccount(mContext);
        if (currentAccount != null) {
            loadOnLineDevices(currentAccount);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtil2.debug("PersonHomeFragment", "onDetach");
        AccountManager.getInstance().removeAccountListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onAccountChanged(Account account) {
        bindAccount(account);
    }

    private void setClickListeners() {
        // Tracked when the listeners are wired, i.e. once per view creation rather than per
        // resume.
        StatisticsManager.getInstance().trackEvent(mContext, 1, "openUserSetView", LoginHelper.uidParams(mContext));
        changeAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> params = LoginHelper.uidParams(mContext);
                StatisticsManager.getInstance().trackEvent(mContext, 1, "clickChangeAccountButton", params);
                // The same map is reused: the click event is tracked first, then type is added for
                // the logout event.
                params.put("type", "2");
                StatisticsManager.getInstance().trackEvent(mContext, 1, "logoutSDK", params);
                CorePlatform.getInstance().logoutAccount(mContext);
                // Logout comes before finishing every activity on the stack, so no screen outlives
                // the session.
                ActivityStack.getInstance().finishAll();
            }
        });
        accountManagerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsManager.getInstance().trackEvent(mContext, 1, "clickAccountButton", LoginHelper.uidParams(mContext));
                Intent dialog = ActivityContainer.createDialogIntent(getActivity(), false);
                startActivity(dialog);
            }
        });
        myMessageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login intent is only started when storage permission is granted; the click
                // event below is tracked right after the request, whatever the outcome.
                PermissionHelper.requestStoragePermission((Context) mContext, false, new PermissionHelper.PermissionResultListener() {
                    @Override
                    public void onPermissionResult(boolean granted) {
                        if (granted) {
                            Intent loginIntent = ActivityContainer.createLoginIntent(getContext());
                            getContext().startActivity(loginIntent);
                        }
                    }
                });
                StatisticsManager.getInstance().trackEvent(mContext, 1, "clickMessageButton", LoginHelper.uidParams(mContext));
            }
        });
        deviceManagerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsManager.getInstance().trackEvent(mContext, 1, "clickDeviceButton", LoginHelper.uidParams(mContext));
                Bundle bundle = new Bundle();
                // Passes whatever list the last load produced; a click before the first load
                // completes sends the initial empty list.
                bundle.putParcelableArrayList("onLineDevice", onLineDevices);
                switchFragment(LoginDeviceManageFragment.class, bundle);
            }
        });
        realNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsManager.getInstance().trackEvent(mContext, 1, "clickRealNameSetButton", LoginHelper.uidParams(mContext));
                Bundle bundle = new Bundle();
                bundle.putString("source", LoginHelper.setting);
                // The click is tracked even with no account, but then nothing opens.
                if (currentAccount == null) {
                    return;
                }
                // Identification already on the account opens the screen directly; otherwise it is
                // fetched only when the network is available, and with no network the click does
                // nothing further.
                if (currentAccount.getIdentification() != null) {
                    switchFragment(RealNameFragment.class, bundle);
                } else if (NetworkManager.getInstance(mContext).isNetworkAvailable()) {
                    // The 0 argument reaches doInBackground and is forwarded to
                    // requestIdentification, which does not use it.
                    new IdentificationTask(currentAccount, bundle).execute(0);
                }
            }
        });
        userHelpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsManager.getInstance().trackEvent(mContext, 1, "clickTermsButton", LoginHelper.uidParams(mContext));
                openWebPage("https://static.example/www/protocolList.html");
            }
        });
        uidCopyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the text currently displayed in the uid view, not a value read from the
                // account object.
                SystemUtil2.copyToClipboard(mContext, accountUidView.getText().toString());
                ToastUtil.show(mContext, getResString("lib_copy_uid_success"));
            }
        });
    }

    private void openWebPage(String url) {
        Intent intent = ActivityContainer.createIntent(mContext, GameSupportWebviewFragment.class);
        // Title comes from a string resource; type 1 with refresh and previous/next buttons hidden
        // and the page title shown.
        intent.putExtra("extra_webview_title", getResString("lib_serve_items"));
        intent.putExtra("extra_webview_type", 1);
        intent.putExtra("extra_url_to_load", url);
        intent.putExtra("extra_wether_show_refresh_button", false);
        intent.putExtra("extra_wether_show_next_previous_button", false);
        intent.putExtra("extra_wether_show_web_title", true);

        getActivity().startActivity(intent);
    }

    /**
     * Runs the identification request in doInBackground and routes the result through onResult to
     * handleResponse; the constructor passes a sending message to the base task.
     */
    private class IdentificationTask extends BaseResponseTask {

        private Account account;
        private Bundle bundle;

        public IdentificationTask(Account account, Bundle bundle) {
            super(PersonHomeFragment.this.mContext, PersonHomeFragment.this.getResString("lib_sending"));
            this.account = account;
            this.bundle = bundle;
        }

        protected ApiResult requestIdentification(Object... params) {
            ApiClient apiClient = new ApiClient(PersonHomeFragment.this.mContext);
            return apiClient.getIdentification(account);
        }

        @Override
        protected void handleResponse(ApiResult<?> response) {
            // Every path ends at RealNameFragment; only a response with code 0 adds the serialized
            // identification under settingRealname, while a null response or any other code opens
            // it without that entry.
            super.handleResponse(response);
            if (response == null) {
                switchFragment(RealNameFragment.class, bundle);
            } else {
                if (response.getCode() == 0) {
                    // The cast assumes the data of a code 0 response is a UserIdentification.
                    final UserIdentification identification = (UserIdentification)response.getData();
                    bundle.putString(LoginHelper.settingRealname, toJsonString(identification));
                }
                switchFragment(RealNameFragment.class, bundle);
            }
        }

        private String toJsonString(UserIdentification identification) {
            // Null data yields a null string, which is still stored in the bundle under the key.
            return identification != null ? new Gson().toJson(identification) : null;
        }

        @Override
        protected void onResult(Object object) {
            // The cast requires doInBackground to return an ApiResult or null.
            ApiResult response = (ApiResult)object;
            handleResponse(response);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return requestIdentification(objects);
        }
    }

    /**
     * 异步获取当前账号的在线设备列表
     */
    private void loadOnLineDevices(Account account) {
        // A final copy so the anonymous executor can capture the account.
        final Account finalAccount = account;
        EvdavanRequestBuilder request = new EvdavanRequestBuilder.Builder().setCallback(new RequestManager.SimpleCallback() {
            @Override
            public void onSuccess(ApiResult response) {
                super.onSuccess(response);
                // Overwrites the list with the response data and updates deviceCount to its size.
                onLineDevices = (ArrayList) response.getData();
                deviceCount = onLineDevices.size();
            }
        }).setExecutor(new RequestManager.RequestExecutor() {
            @Override
            public ApiResult onExecuteEvdavanNetworkInterface() {
                // Runs inside the request manager's executor; its ApiResult is what onSuccess
                // receives.
                ApiClient client = new ApiClient(mContext);
                ApiResult entity = client.getOnlineDevices(finalAccount);
                return entity;
            }

        }).build();
        RequestManager.getInstance().execute(mContext, request);
    }
}
