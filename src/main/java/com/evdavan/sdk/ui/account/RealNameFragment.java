/*
 * Shows the real-name identification screen, either as read-only details for a verified user or as
 * an entry form. onInitData uses the current account, the fragment arguments and any stored
 * UserIdentification to decide whether the user counts as authenticated. onInitView then inflates
 * the matching layout, and initViews wires only that layout's views. On the form, confirm
 * validates the name, ID number and a contact (the contact only when the account has no phone or
 * email), copies them into the saved* fields, and submitRealName sends them through
 * RequestManager. RealNameCallback reacts to the server's button code by showing a dialog or by
 * saving the identification onto the account and navigating away. Statistics event names are
 * chosen from the source argument.
 */
package com.evdavan.sdk.ui.account;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evdavan.pay.util.StatisticsManager;
import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.annotation.ViewMapping;
import com.evdavan.sdk.api.ApiClient;
import com.evdavan.sdk.api.EvdavanRequestBuilder;
import com.evdavan.sdk.api.RequestManager;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.bean.CountryCode;
import com.evdavan.sdk.bean.UserIdentification;
import com.evdavan.sdk.common.LoginHelper;
import com.evdavan.sdk.manager.AccountManager;
import com.evdavan.sdk.manager.ConfigManager;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.login.CountryNameAdapter;
import com.evdavan.sdk.ui.person.PersonHomeFragment;
import com.evdavan.sdk.ui.view.EditTextWithClearButton;
import com.evdavan.sdk.ui.view.HiddenPopUp;
import com.evdavan.sdk.util.DensityUtil;
import com.evdavan.sdk.util.LogUtil2;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ValidatorUtil;
import com.evdavan.sdk.util.ViewInjector;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 实名制认证
 */
public class RealNameFragment extends BaseFragment {

    /**
     * ViewInjector.inject in onInitView binds these from their id names. The two layouts differ,
     * and initViews only touches the fields that belong to the layout it inflated.
     */
    @ViewMapping(type = "id", str_ID = "lib_real_name_input_edit_text")
    private EditTextWithClearButton nameInput;
    @ViewMapping(type = "id", str_ID = "lib_ID_number_input_edit_text")
    private EditTextWithClearButton idInput;
    @ViewMapping(type = "id", str_ID = "lib_real_name_tips")
    private TextView tipsText;
    @ViewMapping(type = "id", str_ID = "lib_real_name_below_tips")
    private TextView belowTipsText;
    @ViewMapping(type = "id", str_ID = "lib_real_name_name")
    private TextView nameText;
    @ViewMapping(type = "id", str_ID = "lib_real_name_card_id")
    private TextView cardIdText;
    @ViewMapping(type = "id", str_ID = "contactShowTextViewLayout")
    private View contactLayout;
    @ViewMapping(type = "id", str_ID = "lib_real_name_area_layout")
    private View areaLayout;
    @ViewMapping(type = "id", str_ID = "lib_real_name_phone_layout")
    private View phoneLayout;
    @ViewMapping(type = "id", str_ID = "lib_card_select_country_layout")
    private LinearLayout countryLayout;
    @ViewMapping(type = "id", str_ID = "lib_card_select_country_text")
    private TextView countryText;
    @ViewMapping(type = "id", str_ID = "contactShowTextView")
    private TextView contactShowText;

    @ViewMapping(type = "id", str_ID = "lib_popup_window_anchor_area")
    private View anchorView;

    @ViewMapping(type = "id", str_ID = "lib_real_name_authenticate_confirm_button")
    private Button confirmButton;
    @ViewMapping(type = "id", str_ID = "lib_contact_input_edit_text")
    private EditText contactInput;

    @ViewMapping(type = "id", str_ID = "lib_real_name_confirmed_text_view")
    private TextView confirmedNameText;
    @ViewMapping(type = "id", str_ID = "lib_ID_number_confirmed_text_view")
    private TextView confirmedIdText;
    @ViewMapping(type = "id", str_ID = "lib_real_name_reConfirm_text_view")
    private TextView reConfirmText;
    @ViewMapping(type = "id", str_ID = "lib_real_name_fail_layout")
    private View failLayout;
    @ViewMapping(type = "id", str_ID = "lib_real_name_check_text_view")
    private TextView checkText;
    @ViewMapping(type = "id", str_ID = "lib_real_name_check_layout")
    private View checkLayout;
    @ViewMapping(type = "id", str_ID = "lib_contact_textView")
    private TextView contactText;

    protected HiddenPopUp countryPopup;

    private Account account;
    /**
     * True when an identification exists, but forced false for a re-authentication request. It
     * selects the layout and drives every later branch.
     */
    private boolean authenticated;
    private boolean overseas;
    /**
     * Defaults to LoginHelper.setting. It picks the statistics event names and decides where
     * navigateAfterSuccess goes.
     */
    private String source;
    private String beginEvent;
    private String successEvent;
    private String failEvent;

    /**
     * True when the signed-in account has a phone or email. The contact input is then not
     * required, and the existing contact is shown masked instead.
     */
    private boolean hasContactInfo;
    /**
     * Phone wins over email when the account has both.
     */
    private boolean usePhoneContact;
    private CountryNameAdapter countryAdapter;
    /**
     * countryId, countryCode and countryName are filled with defaults by updateCountryCode ("1",
     * "86") or by a popup choice; countryId is sent with the submission.
     */
    private String countryId;
    private String countryName;
    private String countryCode;
    private ArrayList<CountryCode> countryCodes;

    /**
     * Copied from the stored identification and forwarded unchanged to submitIdentification.
     */
    private boolean needCheck = false;
    private boolean pendingFlag = false;
    /**
     * When set, goBack does nothing and the back arrow is hidden, so a successful submission is
     * the only way off this screen.
     */
    private boolean forceRealName = false;

    /**
     * The saved* fields hold typed text across a configuration change. After a valid confirm,
     * savedName and savedIdNumber hold the trimmed values that are submitted.
     */
    private String savedName;
    private boolean nameFocused;
    private String savedIdNumber;
    private boolean idFocused;
    private String savedContact;
    private boolean contactFocused;

    private UserIdentification identification;

    /**
     * Set by the bundle the re-confirm link builds; it makes a verified user see the form again.
     */
    private boolean fromSwitchRequest = false;

    /**
     * A JSON fallback for the identification, used when the account object carries none.
     */
    private String identificationJson;

    @Override
    protected void onInitData() {
        super.onInitData();
        if (getArguments() != null) {
            // A missing source argument falls back to the settings source.
            source = getArguments().getString("source", LoginHelper.setting);
            fromSwitchRequest = getArguments().getBoolean(LoginHelper.settingRealnameFailed, false);
            identificationJson = getArguments().getString(LoginHelper.settingRealname);
            forceRealName = getArguments().getBoolean("extra_wether_force_realname");
        } else {
            source = LoginHelper.setting;
        }
        account = mCorePlatform.getCurrentAccount(mContext);
        // 用户已登录
        if (account != null) {
            // 是否海外用户
            overseas = account.isOversea();
            // The account's own identification is preferred over the JSON argument.
            identification = resolveIdentification();
            if (identification != null) {   // 用户之前认证过
                // 已经是认证用户
                authenticated = true;
                needCheck = identification.isNeedCheck();
            } else {
                authenticated = false;
            }
        }
        // A re-authentication request overrides any stored identification, so the empty form is
        // shown.
        if (fromSwitchRequest) {
            authenticated = false;
        }
        // 统计
        if (source.equals(LoginHelper.pay)) {
            beginEvent = "payRealNameBegin";
            successEvent = "payRealNameSuccess";
            failEvent = "payRealNameFail";
        } else if (source.equals(LoginHelper.setting)) {
            beginEvent = "usercenterRealNameBegin";
            successEvent = "usercenterRealNameSuccess";
            failEvent = "usercenterRealNameFail";
        } else if (source.equals(LoginHelper.gameTag)) {
            beginEvent = "gameRealNameBegin";
            successEvent = "gameRealNameSuccess";
            failEvent = "gameRealNameFail";
        }
        countryPopup = new HiddenPopUp(mContext);
        countryCodes = ConfigManager.getInstance().getCountryCodes(mContext);
        // Short-circuits to false when nobody is signed in, so the account getters below only run
        // for a non-null account.
        hasContactInfo = account != null && (!ValidatorUtil.isEmptyOrNull(getAccountPhone()) || !ValidatorUtil.isEmptyOrNull(getAccountEmail()));
        if (hasContactInfo) {
            usePhoneContact = !ValidatorUtil.isEmptyOrNull(getAccountPhone()) ? true : false;
        }
    }

    @Override
    protected void saveDataBeforeConfigurationChanged() {
        // The inputs exist only in the form layout, so nothing is saved or restored for an
        // authenticated user.
        if (!authenticated) {
            if (!TextUtils.isEmpty(nameInput.getText())) {
                savedName = nameInput.getText().toString();
            } else {
                savedName = "";
            }
            nameFocused = nameInput.isFocused();
            if (!TextUtils.isEmpty(idInput.getText())) {
                savedIdNumber = idInput.getText().toString();
            } else {
                savedIdNumber = "";
            }
            idFocused = idInput.isFocused();
            if (!TextUtils.isEmpty(contactInput.getText())) {
                savedContact = contactInput.getText().toString();
            } else {
                savedContact = "";
            }
            contactFocused = contactInput.isFocused();
        }
    }

    @Override
    protected void restoreDataFromLastConfiguration() {
        if (!authenticated) {
            if (!TextUtils.isEmpty(savedName)) {
                nameInput.setText(savedName);
            }
            if (nameFocused) {
                nameInput.requestFocus();
            }
            if (!TextUtils.isEmpty(savedIdNumber)) {
                idInput.setText(savedIdNumber);
            }
            if (idFocused) {
                idInput.requestFocus();
            }
            if (!TextUtils.isEmpty(savedContact)) {
                contactInput.setText(savedContact);
            }
            if (contactFocused) {
                contactInput.requestFocus();
            }
        }
    }

    @Override
    protected View onInitView(View rootView) {
        View view = null;
        // The authenticated flag chosen in onInitData picks the layout; this must run after
        // onInitData.
        if (authenticated) {
            view = mActivity.getLayoutInflater().inflate(getResId("lib_fragment_realname_authenticated", "layout"), null);
        } else {
            view = mActivity.getLayoutInflater().inflate(getResId("lib_fragment_realname_authenticate", "layout"), null);
        }
        ViewInjector.inject(this, view);
        initViews();
        return view;
    }

    private void refreshViews() {
        // Overseas users get the area selector and the overseas ID hint; others get the mainland
        // hint and no selector.
        if (overseas) {
            areaLayout.setVisibility(View.VISIBLE);
            idInput.setHint(getResString("lib_ID_number_input_oversea"));
        } else {
            areaLayout.setVisibility(View.GONE);
            idInput.setHint(getResString("lib_ID_number_input"));
        }
        // Without an existing contact, the phone entry layout replaces the contact summary.
        if (hasContactInfo) {
            contactLayout.setVisibility(View.VISIBLE);
        } else {
            contactLayout.setVisibility(View.GONE);
            phoneLayout.setVisibility(View.VISIBLE);
        }
        if (forceRealName) {
            hideTitleLeftArrow();
        }
        setTextFromResource(nameText, "lib_real_name_authenticate_real_name");
        // A tips text from the loaded real-name config overrides the default resource text.
        if(LoginManager.getInstance().loadRealNameConfig(mContext).getTips()!=null){
            tipsText.setText(LoginManager.getInstance().loadRealNameConfig(mContext).getTips());
        }else{
            setTextFromResource(tipsText, "lib_real_name_authenticate_direction_textview");
        }
        setTextFromResource(cardIdText, "lib_real_name_authenticate_card_id");
    }

    private void setTextFromResource(TextView view, String resName) {
        // The null check lets this helper run safely on a view the inflated layout may not
        // contain.
        if (view != null) {
            view.setText(getResString(resName));
        }
    }

    private UserIdentification resolveIdentification() {
        // Returns null when the account has no identification and there is no JSON, or when the
        // JSON fails to parse.
        UserIdentification identification = null;
        if (account.getIdentification() != null) {
            identification = account.getIdentification();
        } else if (identificationJson != null) {
            identification = parseIdentification(identificationJson);
        }
        return identification;
    }

    private UserIdentification parseIdentification(String json) {
        if (!TextUtils.isEmpty(json)) {
            // Any Gson failure is printed and turned into null, so malformed JSON leaves the user
            // treated as unauthenticated.
            try {
                Gson gson = new Gson();
                return gson.fromJson(json, new TypeToken<UserIdentification>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private void initViews() {
        HashMap<String, String> map = LoginHelper.emptyUidParams();
        // The view-open event is tagged with the china or other type and with the source.
        map.put("type", overseas ? LoginHelper.other : LoginHelper.china);
        map.put("source", source);
        StatisticsManager.getInstance().trackEvent(mContext, 1, "openRealNameView", map);
        if (authenticated) {  //已经是认证用户之后
            belowTipsText.setText(getResString("lib_real_name_below_tips"));
            // 给再次认证二个字设置下划线
            reConfirmText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            // The fail layout starts hidden and only status 3 shows it again.
            failLayout.setVisibility(View.GONE);
            if (identification != null) {
                // Status 1 hides the check banner, 2 shows a checking message, and 3 shows a
                // failure message on a red background with the fail layout visible. Any other
                // value hides the banner.
                switch (identification.getStatus()) {
                    case 1:
                        checkLayout.setVisibility(View.GONE);
                        break;
                    case 2:
                        checkText.setText(getResString("lib_real_name_checking"));
                        break;
                    case 3:     //实名认证失败啦，显示红色提示
                        checkText.setText(getResString("lib_real_name_check_failed"));
                        checkLayout.setBackgroundResource(LoginHelper.getDrawableId(mContext, "lib_red_with_corner_background_realname"));
                        failLayout.setVisibility(View.VISIBLE);
                        break;
                    default:
                        checkLayout.setVisibility(View.GONE);
                        break;
                }
            }
        } else {  //未认证用户进入该界面
            refreshViews();
        }
        // Statistics: 打开实名制认证界面
        StatisticsManager.getInstance().trackEvent(mContext, 1, beginEvent, LoginHelper.uidParams(mContext));
        if (authenticated) {  // 已认证的用户进入该界面
            if (identification != null) {
                // 显示用户名、身份证、联系方式
                confirmedNameText.setText(getResString("lib_real_name_authenticate_real_name")
                        + ": " + identification.getRealName());
                confirmedIdText.setText(getResString("lib_real_name_authenticate_card_id")
                        + ": " + identification.getIdNumber());
                // The displayed contact comes from the phone first, then the email, then the
                // identification's stored contact, and is "" if none of these exist.
                String contact = getContactInfo2(account);
                if (ValidatorUtil.isEmptyOrNull(contact)) {
                    contactText.setVisibility(View.GONE);
                } else {
                    // If the contact passes isValidAccount for the current countryId, it is masked
                    // as an account; otherwise it is masked as an email.
                    String contactDisplay = ValidatorUtil.isValidAccount(countryId, contact) ? ValidatorUtil.maskAccount(contact) : ValidatorUtil.maskEmail(contact);
                    contactText.setText(String.format(LoginHelper.getString2(mContext, "lib_contact_is"), contactDisplay));
                }
                reConfirmText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 手动点击重新认证
                        Bundle bundle = new Bundle();
                        bundle.putString("source", LoginHelper.setting);
                        bundle.putBoolean(LoginHelper.settingRealnameFailed, true);
                        RealNameFragment.this.switchFragment(RealNameFragment.class, bundle);
                    }
                });
            } else {
                // A verified user whose identification could not be resolved sees only a toast on
                // the authenticated layout.
                ToastUtil.show(mContext, getResString("lib_real_name_get_info_failed"));
            }
        } else { // 未认证过的用户进入该界面
            // Country defaults must exist before the popup listeners and adapter use countryId and
            // countryCodes.
            updateCountryCode();
            setupPopupListeners();
            updateCountryAdapter();
            if (hasContactInfo) {
                // 给出联系方式消息框
                String contactInfo = usePhoneContact ? String.format(getResString("lib_contact_phone_is"), ValidatorUtil.maskAccount(getAccountPhone()))
                        : String.format(getResString("lib_contact_email_is"), ValidatorUtil.maskEmail(getAccountEmail()));
                contactShowText.setText(contactInfo);
            }
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticsManager.getInstance().trackEvent(mContext, 1, "clickRealNameButton", LoginHelper.uidParams(mContext));
                    // A contact is required only when the account has none of its own.
                    if (validateInput(!hasContactInfo)) {
                        savedName = nameInput.getText().toString().trim();
                        savedIdNumber = idInput.getText().toString().trim();
                        if (hasContactInfo) {
                            // In this branch the masked contact is only stored locally, because
                            // submitRealName sends "" whenever hasContactInfo is true.
                            savedContact = usePhoneContact ? ValidatorUtil.maskAccount(getAccountPhone()) : ValidatorUtil.maskEmail(getAccountEmail());
                        } else {
                            savedContact = contactInput.getText().toString().trim();
                        }
                        submitRealName(mContext, account);
                    }
                }
            });
        }
    }

    @Override
    protected void onInitTitle(boolean isShowTitle) {
        super.onInitTitle(true);
        mTitleLayout.setTitle(getResString("lib_real_name"));
    }

    @Override
    protected void goBack() {
        // A normal exit reports result 1 to LoginManager before leaving. In forced mode the call
        // only logs, so back presses are swallowed.
        if (!forceRealName) {
            LoginManager.getInstance().notifyIdentificationFinished(1);
            super.goBack();
        } else {
            LogUtil2.debug("FragmentRealNameAuthenticate", "need force real name");
        }

    }

    /**
     * 提交实名信息
     *
     * @param context
     * @param account
     */
    private void submitRealName(Context context, final Account account) {
        // The executor reads the saved* fields when the request runs, so they must be set before
        // this call, as the confirm handler does. The loading text shows while the request is in
        // progress.
        final RequestManager.SimpleCallback callback = new RealNameCallback(context, account);
        EvdavanRequestBuilder request = new EvdavanRequestBuilder.Builder()
                .setLoadingText(getResString("lib_real_name_committing_card_info"))
                .setCallback(callback)
                .setExecutor(new RequestManager.RequestExecutor() {
                    @Override
                    public ApiResult onExecuteEvdavanNetworkInterface() {
                        ApiClient apiClient = new ApiClient(context);
                        return apiClient.submitIdentification(account, countryId, savedIdNumber
                                , savedName, !hasContactInfo ? savedContact : "", needCheck);
                    }
                }).build();
        RequestManager.getInstance().execute(context, request);
    }

    /**
     * Checks the fields in order and stops at the first failure, so only one toast is shown per
     * click.
     */
    private boolean validateInput(final boolean requireContact) {
        // 验证名字
        final String name = nameInput.getText().toString().trim();
        if (ValidatorUtil.isEmptyOrNull(name)) {
            ToastUtil.show(mContext, getResString("lib_real_name_input_name_not_null"));
            return false;
        } else if (name.length() < 2 || name.length() > 15) {
            ToastUtil.show(mContext, getResString("lib_real_name_input_name_error"));
            return false;
        }
        // 验证身份证
        final String idNumber = idInput.getText().toString().trim();
        if (ValidatorUtil.isEmptyOrNull(idNumber)) {
            ToastUtil.show(mContext, getResString("lib_real_name_input_id_not_null"));
            return false;
        } else if (idNumber.length() > 20) {
            ToastUtil.show(mContext, getResString("lib_real_name_input_id_error"));
            return false;
        }
        // 验证联系方式
        if (requireContact) {
            final String contact = contactInput.getText().toString().trim();
            if (ValidatorUtil.isEmptyOrNull(contact)) {
                ToastUtil.show(mContext, getResString("lib_real_name_input_phone_not_null"));
                return false;
            } else if (contact.length() < 5 || contact.length() > 20) {
                ToastUtil.show(mContext, getResString("lib_real_name_input_phone_error"));
                return false;
            }
        }
        return true;
    }

    private void updateCountryCode() {
        // If a country was already chosen, its name is shown, and the ID hint becomes the mainland
        // one for code "86" and the overseas one otherwise.
        if (countryName != null) {
            countryText.setText(countryName);
            if ("86".equals(countryCode)) {
                idInput.setHint(getResString("lib_ID_number_input"));
            } else {
                idInput.setHint(getResString("lib_ID_number_input_oversea"));
            }
        } else {
            // The first call fills in defaults without changing the hint, which refreshViews has
            // already set from the overseas flag.
            countryCode = "86";
            countryId = "1";
            countryName = "中国大陆";
            countryText.setText(countryName);
        }
    }

    private void setupPopupListeners() {
        countryPopup.setListView(getResId("lib_listview_select_country_code", "layout"));
        countryPopup.setBackground(getResId("lib_white_with_corner_background", "drawable"));
        countryPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (countryCodes != null) {
                	// Choosing the country that is already selected keeps the fields as they are,
                	// but the popup still closes and the click is still tracked.
                	if (!countryCodes.get(position).getCountryId().equals(countryId)) {
                        countryCode = countryCodes.get(position).getCode();
                        countryId = countryCodes.get(position).getCountryId();
                        countryName = countryCodes.get(position).getCountry();
                	}
                    updateCountryCode();
                    countryPopup.hidePopupWindow();
                    HashMap<String, String> map = LoginHelper.uidParams(mContext);
                    map.put("areaCode", countryId);
                    StatisticsManager.getInstance().trackEvent(mContext, 1, "clickPhoneCodeButton", map);
                }
            }
        });
        countryPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Resets the height on dismiss because showCountryPopup only sets a height for
                // long lists; without the reset, a height from an earlier showing could carry
                // over.
                countryPopup.setPopupWindowHeight(0);
            }
        });
        countryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsManager.getInstance().trackEvent(mContext, 1, "clickPhoneNumListButton", LoginHelper.uidParams(mContext));
                hiddenInputKeyboard();
                showCountryPopup();
            }
        });
    }

    private void showCountryPopup() {
        if (countryCodes != null && countryCodes.size() > 0) {
            // The popup is as wide as the anchor view; the zero dp term adds nothing.
            countryPopup.setPopupWindowWidth(anchorView.getWidth() + DensityUtil.dpToPx(mContext, 0));
            final int LANDSCAPE_MAX = 4;
            final int PORTRAIT_MAX = 5;
            final int LANDSCAPE_HEIGHT = 170;
            final int PORTRAIT_HEIGHT = 190;
            int max = PORTRAIT_MAX;

            int height = PORTRAIT_HEIGHT;
            // An mOrientation of 1 uses the 5-row and 190 dp limits, and any other value uses 4
            // rows and 170 dp. For example, 6 countries in the first case get a fixed 190 dp
            // height, while 3 countries keep their current height.
            if (mOrientation != 1) {
                max = LANDSCAPE_MAX;
                height = LANDSCAPE_HEIGHT;
            }
            if (countryCodes != null && countryCodes.size() >= max) {
                countryPopup.setPopupWindowHeight(DensityUtil.dpToPx(mContext, height));
            }
            countryPopup.showAndHideInMiddle(anchorView, -1);
        }
    }

    private void updateCountryAdapter() {
        // The selector is enabled only when there is more than one country to choose from.
        if (countryCodes != null && countryCodes.size() > 1) {
            countryLayout.setEnabled(true);
        } else {
            countryLayout.setEnabled(false);
        }
        // The adapter is created and attached once; later calls only swap in the new list.
        if (countryAdapter == null) {
            countryAdapter = new CountryNameAdapter(mContext, countryCodes);
            countryPopup.setAdapter(countryAdapter);
        } else {
            countryAdapter.setCountries(countryCodes);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // An open popup is hidden because its size and position were computed for the previous
        // configuration.
        if (countryPopup != null && countryPopup.isShowing()) {
            countryPopup.hidePopupWindow();
        }
    }

    private String getContactInfo2(Account account) {
        return ValidatorUtil.isEmptyOrNull(account.getPhone()) ? (ValidatorUtil.isEmptyOrNull(account.getEmail()) ? (account
                .getIdentification() != null ? account.getIdentification().getContactInfo() : "") : account.getEmail())
                : account.getPhone();
    }

    /**
     * Reads the current account afresh. Callers reach these getters only after onInitData
     * confirmed that an account exists.
     */
    private String getAccountPhone() {
        return CorePlatform.getInstance().getCurrentAccount(mContext).getPhone();
    }

    private String getAccountEmail() {
        return CorePlatform.getInstance().getCurrentAccount(mContext).getEmail();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears both LoginManager listeners so it holds no callback once this screen is gone.
        LoginManager.getInstance().setIdentificationListener(null);
        LoginManager.getInstance().setIdentificationStateListener(null);
    }

    /**
     * Each outcome runs the base handling first and then records a statistics event: success logs
     * the success event and routes the returned data to handleIdentification, while token-invalid,
     * failure and network errors log the fail event.
     */
    private class RealNameCallback extends RequestManager.SimpleCallback {
        private Context context;
        private Account account;

        private RealNameCallback(Context context, Account account) {
            this.account = account;
            this.context = context;
        }

        @Override
        public void onSuccess(ApiResult result) {
            super.onSuccess(result);
            // Statistics: 实名成功
            StatisticsManager.getInstance().trackEvent(context, 1, successEvent, LoginHelper.uidParams(context));
            // The result data is cast to UserIdentification; null data does nothing and leaves the
            // form in place.
            handleIdentification((UserIdentification) result.getData());
        }

        /**
         * button = 1：弹窗只给出修改按钮，不保存
         * 2：弹窗给出确认按钮，确认后保存
         * 3：弹窗同时给出确认和修改按钮
         * 其他：直接保存
         */
        public void handleIdentification(final UserIdentification identification) {
            if (identification != null) {
                switch (identification.getButton()) {
                    case 1:
                        showAlertDialog(Html.fromHtml(identification.getMsgRealName()),
                                getResString("lib_real_name_modify"), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                        break;
                    case 2:
                        showAlertDialog(Html.fromHtml(identification.getMsgRealName()),
                                getResString("lib_real_name_confirm"), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                saveIdentification(identification);
                                navigateAfterSuccess();
                            }
                        });
                        break;
                    case 3:
                        showConfirmDialog(Html.fromHtml(identification.getMsgRealName()),
                                getResString("lib_real_name_confirm"), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        saveIdentification(identification);
                                        navigateAfterSuccess();
                                    }
                                }, getResString("lib_real_name_modify"), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                });
                        break;
                    default:
                        saveIdentification(identification);
                        navigateAfterSuccess();
                        break;
                }
            }
        }

        private void saveIdentification(UserIdentification identification) {
            // 海外用户不根据证件号设置性别
            if (!overseas) {
                account.setSex(ValidatorUtil.getParityFlag(savedIdNumber));
            }
            account.setIdentification(identification);
            // The secure score must be a decimal integer string; it is raised by 30, for example
            // "40" becomes "70". A non-numeric value makes Integer.valueOf throw.
            account.setSecureScore("" + (Integer.valueOf(account.getSecureScore()) + 30));
            // The account is stored before listeners are notified, and the identification-finished
            // result is 0 here, compared with 1 on a plain goBack.
            AccountManager.getInstance().setCurrentAccount(context, account);
            AccountManager.getInstance().notifyAccountChanged(account);
            LoginManager.getInstance().notifyIdentificationFinished(0);
        }

        private void navigateAfterSuccess() {
            // 来自个人设置中的实名认证，完成后返回个人主页
            if (LoginHelper.setting.equals(source)) {
                // Entries from settings return to PersonHomeFragment; every other source closes
                // the activity.
                switchFragment(PersonHomeFragment.class, null, 2);
            } else {
                finishActivity();
            }
        }

        @Override
        public void onTokenInvalid(ApiResult result) {
            super.onTokenInvalid(result);
            // Statistics: 实名失败
            StatisticsManager.getInstance().trackEvent(context, 1, failEvent, LoginHelper.uidParams(context));
        }

        @Override
        public void onFail(ApiResult result) {
            super.onFail(result);
            // Statistics: 实名失败
            StatisticsManager.getInstance().trackEvent(context, 1, failEvent, LoginHelper.uidParams(context));
        }

        @Override
        public void onNetworkError() {
            super.onNetworkError();
            // Statistics: 实名失败
            StatisticsManager.getInstance().trackEvent(context, 1, failEvent, LoginHelper.uidParams(context));
        }
    }
}
