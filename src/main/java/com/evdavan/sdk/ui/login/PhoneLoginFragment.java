/*
 * Runs the phone-number login screen: a number field, a country-code picker popup, and a row of
 * other login entries built from the integer codes in themeColors. onInitData loads themeColors
 * and the cached country list before onInitView inflates, injects and wires the views. The next
 * button passes areaCode and the trimmed number to CheckAccountTask. An unregistered number then
 * goes through SendAuthCodeTask to the SMS code screen, and any other result switches to
 * LocalLoginFragment. The popup writes areaCode and countryCode, and the next button and both
 * tasks read them.
 */
package com.evdavan.sdk.ui.login;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdavan.pay.util.StatisticsManager;
import com.evdavan.sdk.annotation.ViewMapping;
import com.evdavan.sdk.api.ApiClient;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.bean.CountryCode;
import com.evdavan.sdk.bean.PhoneCheck;
import com.evdavan.sdk.common.LoginHelper;
import com.evdavan.sdk.db.AccountDbManager;
import com.evdavan.sdk.manager.ConfigManager;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.ui.BaseResponseTask;
import com.evdavan.sdk.ui.account2.SdkConfigManager;
import com.evdavan.sdk.ui.view.HiddenPopUp;
import com.evdavan.sdk.util.DensityUtil;
import com.evdavan.sdk.util.LogUtil2;
import com.evdavan.sdk.util.NetworkManager;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ValidatorUtil;
import com.evdavan.sdk.util.ViewInjector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * 手机验证码登录
 * 
 */
public class PhoneLoginFragment extends BaseLoginFragment {

    /**
     * Log tag for the error logs in initBottomView and loadCountryCodes.
     */
    private static final String TAG3 = PhoneLoginFragment.class.getCanonicalName();

    @ViewMapping(str_ID = "show_sdk_version_area", type = "id")
    private View sdkVersionArea;
    
    @ViewMapping(str_ID = "lib_account", type = "id")
    private EditText accountEdit;
    
    @ViewMapping(str_ID = "lib_next", type = "id")
    private Button nextButton;
    
    @ViewMapping(str_ID = "select_country_layout", type = "id")
    private LinearLayout selectCountryLayout;
    
    @ViewMapping(str_ID = "lib_select_country_layout", type = "id")
    private LinearLayout countrySelectLayout;
    
    @ViewMapping(str_ID = "lib_select_country_text", type = "id")
    private TextView countryText;
    
    /**
     * Created in initCountryPopup; onConfigurationChanged checks it for null because a
     * configuration change can arrive before it exists.
     */
    protected HiddenPopUp countryPopUp;
    
    @ViewMapping(str_ID = "lib_evdavan_phone_account_tips", type = "id")
    private TextView phoneAccountTips;
    
    @ViewMapping(str_ID = "lib_other_login_method_guide", type = "id")
    private TextView otherLoginGuide;
    
    @ViewMapping(str_ID = "lib_popup_window_anchor", type = "id")
    private View popupAnchor;
    
    /**
     * Country id sent to validation, the statistics events and both tasks; updateCountryCode sets
     * it to "1" on the first run, and a popup pick replaces it with CountryCode.getCountryId().
     */
    private String areaCode;
    
    /**
     * Code shown in countryText; null until the first updateCountryCode, which uses null as the
     * sign to apply the defaults "86" and "1".
     */
    private String countryCode;
    
    @ViewMapping(str_ID = "top_layout", type = "id")
    private LinearLayout topLayout;
    
    /**
     * Looked up directly rather than injected because initBottomView, which runs before
     * ViewInjector.inject, needs it to hide the guide.
     */
    private RelativeLayout otherLoginGuideLayout;
    
    /**
     * May be null or empty; the popup click handler, showCountryPopup and updateCountryAdapter
     * each check for that before using it.
     */
    private ArrayList<CountryCode> countryCodes;
    
    private CountryCodeAdapter countryCodeAdapter;
    
    /**
     * Holds the typed number between saveDataBeforeConfigurationChanged and
     * restoreDataFromLastConfiguration, so the rebuilt layout gets the same input back.
     */
    private String savedAccount;
    
    private boolean savedFocus;
    
    
    /**
     * 横竖屏切换前保存数据在变量
     */
    @Override
    protected void saveDataBeforeConfigurationChanged() {
        super.saveDataBeforeConfigurationChanged();
        
        // An empty field is stored as "", which restoreDataFromLastConfiguration treats as nothing
        // to restore.
        if (!TextUtils.isEmpty(accountEdit.getText().toString())) {
            savedAccount = accountEdit.getText().toString();
        } else {
            savedAccount = "";
        }
        
        // Focus is kept apart from the text, so an empty but focused field still gets focus back.
        savedFocus = accountEdit.isFocused();
    }

    /**
     * 横竖屏切换之后从变量恢复数据
     */
    @Override
    protected void restoreDataFromLastConfiguration() {
        super.restoreDataFromLastConfiguration();
        
        // Only non-empty text is written back; an empty save leaves the new field as inflated.
        if (!TextUtils.isEmpty(savedAccount)) {
            accountEdit.setText(savedAccount);
        }
        
        if (savedFocus) {
            accountEdit.requestFocus();
        }
    }
    
    /**
     * 初始化其他控件以及其他数据
     */
    private void initViews() {
        // topLayout is shown only when there are no login-method codes.
        if (themeColors == null || themeColors.length == 0) {
            topLayout.setVisibility(View.VISIBLE);
        }
        
        setupDebugTap(sdkVersionArea);
        
        // Order matters: the defaults are set first, and initCountryPopup must run before
        // updateCountryAdapter, which calls countryPopUp.setAdapter. loadCountryCodes comes last
        // because its callback refreshes the adapter created here.
        updateCountryCode();
        
        initCountryPopup();
        
        updateCountryAdapter();
        
        loadCountryCodes();
        
        bindLoginButtons();
        
        nextButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                String account = accountEdit.getText().toString().trim();
                
                HashMap<String, String> params = LoginHelper.uidParams(mContext);
                params.put("areaCode", areaCode);
                params.put("cellphone", account);
                // The tap is tracked before the network check, so it is recorded even when
                // offline.
                StatisticsManager.getInstance().trackEvent(mContext, 1, "clickPhoneLoginButton", params);
                
                // With no network the tap is dropped without a message here.
                if (!NetworkManager.getInstance(mContext).isNetworkAvailable()) {
                    return;
                }
                
                // An invalid number for the current areaCode shows a toast and starts no request.
                if (ValidatorUtil.isValidAccount(areaCode, account)) {
                    new CheckAccountTask(areaCode, account).execute(0);
                } else {
                    ToastUtil.show(mContext, getResString("BindPhoneFragment_2"));
                }
            }
            
        });
    }
    
    @Override
    protected void onInitData() {
        super.onInitData();
        
        // Landscape and portrait use different layouts, so rotation goes through the save and
        // restore pair above.
        setIsSameLayoutBetweenLandAndPort(false);
        
        setFragmentSize(1);
        
        loadThemeColors();
        
        // Cached list used at once; loadCountryCodes may replace it later with a fetched one.
        countryCodes = ConfigManager.getInstance().getCountryCodes(mContext);
    }
    
    @Override
    protected void onInitTitle(boolean isShowTitle) {
        // The title is always shown, whatever isShowTitle was passed.
        super.onInitTitle(true);
        
        hideSolideLine();
        
        // Disable the return action when launched with login_go_back
        if (getArguments() != null ? getArguments().getBoolean("login_go_back") : false) {
            // With login_go_back set, the title's return listener is removed.
            mTitleLayout.setReturnListener(null);
        }
    }

    @Override
    protected View onInitView(View view) {
        View phoneLoginLayout = mActivity.getLayoutInflater().inflate(
                getResId("lib_fragment_start_account", "layout"), null);
        
        otherLoginGuideLayout = (RelativeLayout) phoneLoginLayout
                .findViewById(LoginHelper.getViewId(mContext, "lib_other_login_method_guide_layout"));
        
        // The other-login row is inflated separately and appended to below_layout at full width.
        LinearLayout belowLayout = (LinearLayout) phoneLoginLayout.findViewById(LoginHelper.getViewId(mContext, "below_layout"));
        LinearLayout otherLoginLayout = (LinearLayout) mActivity.getLayoutInflater().inflate(
                getResId("lib_other_login_method_except_evdavan", "layout"), null);
        // Runs before injection and depends on otherLoginGuideLayout from the lookup above and on
        // themeColors from onInitData.
        initBottomView(otherLoginLayout);
        belowLayout.addView(otherLoginLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        
        // After this call the @ViewMapping fields are set, so initViews and the input type setup
        // below can use them.
        ViewInjector.inject(this, phoneLoginLayout, 2);

        // Restricts the field to digits.
        accountEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        
        initViews();
        StatisticsManager.getInstance().trackEvent(mContext, 1, "openLoginView", LoginHelper.emptyUidParams());
        
        return phoneLoginLayout;
    }
    
    @Override
    protected void onInitViewData() {
        super.onInitViewData();

        // Labels come from string resources, and countryText gets the lib_default_area_code string
        // here.
        accountEdit.setHint(getResString("lib_input_phone"));
        nextButton.setText(getResString("lib_next"));
        countryText.setText(getResString("lib_default_area_code"));
        otherLoginGuide.setText(getResString("lib_other_login_method"));
        phoneAccountTips.setText(getResString("lib_evdavan_phone_account"));
    }
    
    /**
     * 初始化Bottom的6种登录方式
     */
    private void initBottomView(LinearLayout otherView) {
        // Five slots; each code in themeColors fills one slot, in order.
        LinearLayout linear1 = (LinearLayout) otherView.findViewById(LoginHelper.getViewId(mContext, "lib_linear1"));
        LinearLayout linear2 = (LinearLayout) otherView.findViewById(LoginHelper.getViewId(mContext, "lib_linear2"));
        LinearLayout linear3 = (LinearLayout) otherView.findViewById(LoginHelper.getViewId(mContext, "lib_linear3"));
        LinearLayout linear4 = (LinearLayout) otherView.findViewById(LoginHelper.getViewId(mContext, "lib_linear4"));
        LinearLayout linear5 = (LinearLayout) otherView.findViewById(LoginHelper.getViewId(mContext, "lib_linear5"));
        
        // With no codes the guide is hidden and every slot is left as inflated.
        if (themeColors == null || themeColors.length <= 0) {
            otherLoginGuideLayout.setVisibility(View.INVISIBLE);
            return;
        }
        
        // For 1 to 5 codes each index works out to slot i taking themeColors[i-1]; for length 3,
        // linear1 gets [0], linear2 [1] and linear3 [2]. Lengths above five log an error, use the
        // first five and ignore the rest.
        switch (themeColors.length) {
        case 1:
            addLoginMethod(linear1, themeColors[themeColors.length - 1]);
            break;
            
        case 2:
            addLoginMethod(linear1, themeColors[themeColors.length - 2]);
            addLoginMethod(linear2, themeColors[themeColors.length - 1]);
            break;
            
        case 3:
            addLoginMethod(linear1, themeColors[themeColors.length - 3]);
            addLoginMethod(linear2, themeColors[themeColors.length - 2]);
            addLoginMethod(linear3, themeColors[themeColors.length - 1]);
            break;
            
        case 4:
            addLoginMethod(linear1, themeColors[themeColors.length - 4]);
            addLoginMethod(linear2, themeColors[themeColors.length - 3]);
            addLoginMethod(linear3, themeColors[themeColors.length - 2]);
            addLoginMethod(linear4, themeColors[themeColors.length - 1]);
            break;
            
        case 5:
            addLoginMethod(linear1, themeColors[themeColors.length - 5]);
            addLoginMethod(linear2, themeColors[themeColors.length - 4]);
            addLoginMethod(linear3, themeColors[themeColors.length - 3]);
            addLoginMethod(linear4, themeColors[themeColors.length - 2]);
            addLoginMethod(linear5, themeColors[themeColors.length - 1]);
            break;
            
        default:
            Log.e(TAG3, "initBottomView: order size is not right order.length = " + themeColors.length);
            addLoginMethod(linear1, themeColors[0]);
            addLoginMethod(linear2, themeColors[1]);
            addLoginMethod(linear3, themeColors[2]);
            addLoginMethod(linear4, themeColors[3]);
            addLoginMethod(linear5, themeColors[4]);
        }
    }
    
    /**
     * Codes -1, 0, 1, 2, 3 and 13 each pick a label and icon resource and store the new view in
     * the matching inherited field; any other code leaves the slot untouched.
     */
    private void addLoginMethod(LinearLayout container, int loginMethod) {
        switch (loginMethod) {
        case -1:
            accountLoginView = createLoginMethodView(container, getResString("lib_visitor"),
                    getResDrawableId("lib_visitor_selector"));
            break;

        case 0:
            emailLoginView = createLoginMethodView(container, getResString("lib_evdavan_email"), getResDrawableId("lib_evdavan_email_selector"));
            break;

        case 1:
            // This label gets a trailing space appended.
            qqLoginView = createLoginMethodView(container, getResString("lib_tencent") + " ", getResDrawableId("lib_qq_selector"));
            break;

        case 2:
            weiboLoginView = createLoginMethodView(container, getResString("lib_sina"), getResDrawableId("lib_sina_selector"));
            break;

        case 3:
            wanmeiLoginView = createLoginMethodView(container, getResString("lib_pwrd"), getResDrawableId("lib_pwrd_selector"));
            break;
        case 13:
            wechatLoginView = createLoginMethodView(container, getResString("lib_weixin"), getResDrawableId("lib_weixin_selector"));
            break;

        default:
            break;
        }
    }
    
    /**
     * Each slot holds one entry: old children are removed, the slot is made visible and centred,
     * then it gets an 11sp label with a 24dp icon on its left and 5dp between them.
     */
    private TextView createLoginMethodView(LinearLayout container, String text, int normalDrawableId) {
        container.removeAllViews();
        container.setVisibility(View.VISIBLE);
        container.setGravity(Gravity.CENTER);
        
        TextView view = new TextView(mContext);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        view.setGravity(Gravity.CENTER);
        view.setTextColor(mContext.getResources().getColor(LoginHelper.getColorId(mContext, "lib_text_black")));
        
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        
        view.setCompoundDrawablePadding(DensityUtil.dpToPx(mContext, 5));
        
        Drawable drawable = mContext.getResources().getDrawable(normalDrawableId);
        
        // setCompoundDrawables draws with the drawable's own bounds, so they are set here to 24dp
        // square or the icon would not appear at a usable size.
        drawable.setBounds(0, 0, DensityUtil.dpToPx(mContext, 24), DensityUtil.dpToPx(mContext, 24));

        view.setCompoundDrawables(drawable, null, null, null);
        
        view.setText(text);
        container.addView(view);
        
        return view;
    }
    
    @Override
    public void onBackPressed() {
        // When saved accounts exist, back leads to SelectAccountFragment, with the
        // login_translucent flag added only when isTranslucent is true; with no accounts the
        // default back handling runs.
        List<Account> accountList = AccountDbManager.getInstance(mContext).getAccountList();
        
        if (accountList != null && accountList.size() > 0) {
            Bundle bundle = null;
            if(isTranslucent) {
                bundle = new Bundle();
                bundle.putBoolean("login_translucent", isTranslucent);
            }
            switchFragment(SelectAccountFragment.class, bundle, 1);
        } else {
            super.onBackPressed();
        }
    }
    
    /**
     * Shows countryCode if one is set; otherwise sets the defaults "86" and "1" and shows them.
     */
    private void updateCountryCode() {
        if (countryCode != null) {
            countryText.setText(countryCode);
        } else {
            countryCode = "86";
            areaCode = "1";
            countryText.setText(countryCode);
        }
    }
    
    private void initCountryPopup() {
        countryPopUp = new HiddenPopUp(mContext);
        countryPopUp.setListView(getResLayoutId("lib_listview_select_country_code"));
        countryPopUp.setBackground(getResDrawableId("lib_white_with_corner_background"));

        countryPopUp.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only a pick with a different country id changes both codes and clears the typed
                // number; picking the current country keeps the input. Every pick re-renders,
                // closes the popup and logs areaCode.
                if (countryCodes != null) {
                    if (!countryCodes.get(position).getCountryId().equals(areaCode)) {
                        countryCode = countryCodes.get(position).getCode();
                        areaCode = countryCodes.get(position).getCountryId();
                        accountEdit.setText("");
                    }
                    
                    updateCountryCode();
                    countryPopUp.hidePopupWindow();
                    
                    HashMap<String, String> params = LoginHelper.uidParams(mContext);
                    params.put("areaCode", areaCode);
                    StatisticsManager.getInstance().trackEvent(mContext, 1, "clickPhoneCodeButton", params);
                }
            }
            
        });

        countryPopUp.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Height is cleared on close; showCountryPopup sets it again only when the list
                // has at least visibleNum entries.
                countryPopUp.setPopupWindowHeight(0);
            }
            
        });
        
        countrySelectLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatisticsManager.getInstance().trackEvent(mContext, 1, "clickPhoneNumListButton", LoginHelper.emptyUidParams());
                // The keyboard is hidden before the popup opens.
                hiddenInputKeyboard();
                showCountryPopup();
            }
            
        });
    }
    
    /**
     * An empty or null list opens nothing. Width follows selectCountryLayout. A fixed height is
     * set only for long lists: 130dp for 4 rows in landscape, 160dp for 4 in portrait, or 190dp
     * for 5 in portrait when login codes exist. In portrait with codes and 7 countries the height
     * is 190dp; with 3 countries none is set.
     */
    private void showCountryPopup() {
        if (countryCodes != null && countryCodes.size() > 0) {
            countryPopUp.setPopupWindowWidth(selectCountryLayout.getWidth() + DensityUtil.dpToPx(mContext, 0));
            
            int visibleNum = 4;
            int height = 130;
            
            if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                height = 160;
                visibleNum = 4;
                if (themeColors != null && themeColors.length != 0) {
                    height = 190;
                    visibleNum = 5;
                }
            }
            
            if (countryCodes != null && countryCodes.size() >= visibleNum) {
                countryPopUp.setPopupWindowHeight(DensityUtil.dpToPx(mContext, height));
            }
            
            countryPopUp.showAndHideInMiddle(popupAnchor, -1);
        }
    }
    
    /**
     * The picker can be opened only when there are at least two codes, so one code or none
     * disables it. The adapter is created once and refreshed afterwards, so the popup keeps the
     * same adapter.
     */
    private void updateCountryAdapter() {
        if (countryCodes != null && countryCodes.size() > 1) {
            countrySelectLayout.setEnabled(true);
        } else {
            countrySelectLayout.setEnabled(false);
        }
        
        if (countryCodeAdapter == null) {
            countryCodeAdapter = new CountryCodeAdapter(mContext, countryCodes);
            countryPopUp.setAdapter(countryCodeAdapter);
        } else {
            countryCodeAdapter.setCountries(countryCodes);
        }
    }
    
    private void loadCountryCodes() {
        // Fetches only when SdkConfigManager has not loaded the list yet. Success replaces the
        // list and refreshes the adapter; failure only logs and keeps the ConfigManager list.
        if (!SdkConfigManager.getInstance().isCountryCodesLoaded()) {
            SdkConfigManager.getInstance().loadCountryCodes(mContext, new SdkConfigManager.Callback<ArrayList<CountryCode>>() {

                @Override
                public void onSuccess2(ArrayList<CountryCode> countryCodes) {
                    PhoneLoginFragment.this.countryCodes = countryCodes;
                    updateCountryAdapter();
                }

                @Override
                public void onFailure() {
                    LogUtil2.error(TAG3, "update country code fail");
                }
                
            });
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // An open popup is closed on configuration change because its height depends on
        // mOrientation.
        if (countryPopUp != null && countryPopUp.isShowing()) {
            countryPopUp.hidePopupWindow();
        }
    }

    /**
     * Requests an SMS code for the number. Both outcomes open SmsCodeVerifyFragment through
     * ActivityAuthCode; success adds isShowRealNameTips, while failure first runs the base failure
     * handling and then adds auth_code_fail. The host activity must implement
     * LoginManager.Condition, or the cast throws.
     */
    private class SendAuthCodeTask extends BaseResponseTask {
        private String account;
        private String countryId;
        
        public SendAuthCodeTask(String countryId, String account) {
            super(PhoneLoginFragment.this.mContext, PhoneLoginFragment.this.getResString("lib_sending"));
            this.account = account;
            this.countryId = countryId;
        }

        @Override
        protected ApiResult runInBackground(Object... params) {
            return new ApiClient(mContext).sendPhoneCaptcha(this.countryId, account, 16);
        }

        @Override
        protected void onSucceed(ApiResult apiResult) {
            Bundle bundle = new Bundle();
            bundle.putString("countryId", countryId);
            bundle.putString("account", account);
            bundle.putBoolean("isShowRealNameTips", true);
            
            ActivityAuthCode.start(mContext, SmsCodeVerifyFragment.class, bundle, ((LoginManager.Condition)getActivity()).isSatisfied());
        }

        @Override
        protected void onFailed(ApiResult<?> apiResult) {
            super.onFailed(apiResult);
            
            Bundle bundle = new Bundle();
            bundle.putString("countryId", countryId);
            bundle.putString("account", account);
            bundle.putBoolean("auth_code_fail", true);
            
            ActivityAuthCode.start(mContext, SmsCodeVerifyFragment.class, bundle, ((LoginManager.Condition)getActivity()).isSatisfied());
        }
        
    }
    
    /**
     * Asks the server whether the number is registered. Only the number is sent, and countryId is
     * passed on to whichever step follows.
     */
    private class CheckAccountTask extends BaseResponseTask {
        private String account;
        private String countryId;
        
        public CheckAccountTask(String countryId, String account) {
            super(PhoneLoginFragment.this.mContext, PhoneLoginFragment.this.getResString("lib_verifying"));
            this.countryId = countryId;
            this.account = account;
        }

        @Override
        protected ApiResult runInBackground(Object... arg0) {
            return new ApiClient(mContext).checkCellphone(account);
        }

        @Override
        protected void onSucceed(ApiResult apiResult) {
            PhoneCheck check = (PhoneCheck) apiResult.getData();
            // Only a result that says the number is not registered leads to SendAuthCodeTask; null
            // data or a registered number goes to LocalLoginFragment with countryId and account.
            // Failures use the base class handling unchanged.
            if (check != null && !check.isRegistered()) {
                new SendAuthCodeTask(countryId, account).execute(0);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("countryId", countryId);
                bundle.putString("account", account);
                
                switchFragment(LocalLoginFragment.class, bundle);
            }
        }
        
    }

}
