/*
 * Collects a phone number and country for binding or verifying a phone. onInitData reads the bind
 * type, verify flag and preselected country from the arguments, and setupInputs wires the country
 * popup and the skip action. A click on next validates the number and starts SendPhoneCodeTask,
 * which checks that the number is free, sends a code through the call chosen by the verify flag
 * and bind type, and forwards the same values to BindAuthCodeFragment. When bindPhoneType is 3 a
 * skip link and an exit warning on back are offered. The hosting activity must implement
 * LoginManager.Condition.
 */
package com.evdavan.sdk.ui.account;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evdavan.pay.util.StatisticsManager;
import com.evdavan.sdk.annotation.ViewMapping;
import com.evdavan.sdk.api.ApiClient;
import com.evdavan.sdk.bean.CountryCode;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.common.LoginHelper;
import com.evdavan.sdk.manager.ConfigManager;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.BaseResponseTask;
import com.evdavan.sdk.ui.login.CountryCodeAdapter;
import com.evdavan.sdk.ui.login.TipsWarnFragment;
import com.evdavan.sdk.ui.view.HiddenPopUp;
import com.evdavan.sdk.util.DensityUtil;
import com.evdavan.sdk.util.NetworkManager;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ValidatorUtil;
import com.evdavan.sdk.util.ViewInjector;

import java.util.ArrayList;
import java.util.HashMap;

public class BindPhoneFragment2 extends BaseFragment {

    // 输入手机号
    @ViewMapping(type = "id", str_ID = "lib_bind_account")
    private EditText phoneInput;

    // 国家
    @ViewMapping(type = "id", str_ID = "select_country_layout")
    private LinearLayout countryContainer;
    @ViewMapping(type = "id", str_ID = "lib_select_country_layout")
    private LinearLayout countrySelectLayout;
    @ViewMapping(type = "id", str_ID = "lib_select_country_text")
    private TextView countryText;
    @ViewMapping(type = "id", str_ID = "lib_popup_window_anchor")
    private View popupAnchor;
    protected HiddenPopUp countryPopUp;
    private CountryCodeAdapter countryAdapter;
    /**
     * Filled from ConfigManager in onInitData. The popup adapter, the selector's enabled state and
     * the list-click handler all read this list.
     */
    private ArrayList<CountryCode> countryCodes = new ArrayList<CountryCode>();
    /**
     * countryId and countryCode are changed together by the popup. countryId is also what
     * validation and the send calls use.
     */
    private String countryId;
    private String countryCode;

    // 下一步
    @ViewMapping(type = "id", str_ID = "lib_confirm")
    private Button nextButton;

    // 跳过
    @ViewMapping(type = "id", str_ID = "lib_skip")
    private TextView skipText;

    private String phone;
    private boolean phoneFocused;

    /**
     * Read from "extra_bind_phone_type" (0 when absent) and forwarded unchanged to the code
     * screen.
     */
    private short bindPhoneType;
    private boolean verifyPhoneState;
    private String dfgaAuthCodeType;
    private String source;

    @Override
    protected void onInitData() {
        // setupInputs and showCountryPopUp configure and show this popup, so it must exist before
        // they run.
        countryPopUp = new HiddenPopUp(mContext);
        if (getArguments() != null) {
            dfgaAuthCodeType = getArguments().getString("dfgaAuthCodeType");
            source = getArguments().getString("source");
            countryCode = getArguments().getString("countryCode");
            countryId = getArguments().getString("countryId");
            bindPhoneType = getArguments().getShort("extra_bind_phone_type");
            verifyPhoneState = getArguments().getBoolean("is_verify_phone_state", false);
        }
        // Replaces the empty list set at the field; the popup and selector code check it for null
        // before use.
        countryCodes = ConfigManager.getInstance().getCountryCodes(mContext);
    }

    @Override
    protected View onInitView(View rootView) {
        // When the activity's condition is not met, the background is drawn opaque.
        if(!((LoginManager.Condition)getActivity()).isSatisfied()){
            setBackgroundNotTransparent();
        }
        View contentView = mActivity.getLayoutInflater().inflate(this.getResId("lib_fragment_bind", "layout"), null);

        ViewInjector.inject(this, contentView);

        phoneInput.setHint(this.getResString("lib_input_phone"));

        nextButton.setText(this.getResString("lib_next"));
        if (bindPhoneType == 3) {
            skipText.setVisibility(View.VISIBLE);
        }
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // DFGA-Set-Phone-Next
                StatisticsManager.getInstance().trackEvent(mContext, 1, "clickSetPhoneButton",
                        LoginHelper.uidParams(mContext));

                // Trimmed before validation. The tracking event above fires on every click,
                // whatever the outcome.
                phone = phoneInput.getText().toString().trim();
                if (validatePhone(phone)) {
                    if (NetworkManager.getInstance(mContext).isNetworkAvailable()) {
                        new SendPhoneCodeTask(mContext, phone).start();
                    }
                }
            }
        });
        // The open-screen event also carries the source value given in the arguments.
        HashMap<String, String> params = LoginHelper.uidParams(mContext);
        params.put("source", source);
        // DFGA-Open-Set-Phone
        StatisticsManager.getInstance().trackEvent(mContext, 1, "openSetPhoneView", params);

        setupInputs();
        return contentView;
    }

    @Override
    protected void onInitTitle(boolean isShowTitle) {
        super.onInitTitle(true);
        mTitleLayout.setTitle(getResString("BindAuthFragment_2"));
    }

    /**
     * 保存配置改变（主要指屏幕旋转）之前的数据
     */
    @Override
    protected void saveDataBeforeConfigurationChanged() {
        super.saveDataBeforeConfigurationChanged();
        // An empty field is saved as "", so restore leaves the input untouched.
        if (!TextUtils.isEmpty(phoneInput.getText().toString())) {
            phone = phoneInput.getText().toString();
        } else {
            phone = "";
        }
        this.phoneFocused = phoneInput.isFocused();

    }

    /**
     * 配置改变后还原数据
     */
    @Override
    protected void restoreDataFromLastConfiguration() {
        super.restoreDataFromLastConfiguration();
        if (!TextUtils.isEmpty(phone)) {
            phoneInput.setText(phone);
        }
        if (phoneFocused) {
            phoneInput.requestFocus();
        }

    }

    /**
     * 验证手机号
     */
    private boolean validatePhone(String phone) {
        // Returns true only when the number is non-empty and valid for the selected countryId.
        // Otherwise a toast names the failed check.
        boolean isValied = false;
        if (ValidatorUtil.isEmptyOrNull(phone)) {
            ToastUtil.show(mContext, this.getResString("BindPhoneFragment_1"));
        } else if (!ValidatorUtil.isValidAccount(countryId, phone)) {
            ToastUtil.show(mContext, this.getResString("BindPhoneFragment_2"));
        } else {
            isValied = true;
        }
        return isValied;
    }

    /**
     * 向服务器发送短信验证码
     */
    class SendPhoneCodeTask extends BaseResponseTask {

        private String phone;

        @Override
        protected Object runInBackground(Object[] params) {
            return requestPhoneCode(params);
        }

        public SendPhoneCodeTask(Context context, String phone) {
            super(context, BindPhoneFragment2.this.getResString("BindPhoneFragment_3"));
            this.phone = phone;
        }

        protected ApiResult<?> requestPhoneCode(Object... params) {
            ApiClient client = new ApiClient(BindPhoneFragment2.this.mContext);
            ApiResult<?> result;
            // Only code 0 from the availability check leads to a send. Any other result is
            // returned for BaseResponseTask to handle.
            result = client.checkUsernameAvailable(phone);
            if (result.getCode() == 0) {
                // The verify flag is tested before bindPhoneType, so a verify request wins even
                // when the type is 3. Missing temporary login info yields an empty ApiResult and
                // no request.
                if (verifyPhoneState) {
                    result = client.sendVerifyPhoneCaptcha(mCorePlatform.getCurrentAccount(BindPhoneFragment2.this.mContext), countryId, phone);
                } else if (bindPhoneType == 3) {
                    LoginManager.LoginTempInfo temp = LoginManager.getInstance().getLoginTempInfo(BindPhoneFragment2.this.mContext);
                    if (temp != null) {
                        result = client.sendPhoneCaptchaWithUser(temp.getUserId(), temp.getToken(), countryId, phone, 12);
                    } else {
                        result = new ApiResult<Object>();
                    }
                } else {
                    result = client.sendBindPhoneCaptcha(mCorePlatform.getCurrentAccount(BindPhoneFragment2.this.mContext), countryId, phone, 12);
                }
            }
            return result;
        }

        @Override
        protected void onSucceed(ApiResult<?> result) {
            Bundle bundle = new Bundle();
            bundle.putString("account", phone);
            bundle.putString("countryId", countryId);
            // These keys are the ones BindAuthCodeFragment.onInitData reads, so the code screen
            // keeps the same country, type and verify flag.
            bundle.putShort("extra_bind_phone_type", bindPhoneType);
            bundle.putBoolean("is_verify_phone_state", verifyPhoneState);
            bundle.putString("dfgaAuthCodeType", dfgaAuthCodeType);
            bundle.putInt("auth_code_type", 7);
            switchFragment(BindAuthCodeFragment.class, bundle);
        }

    }

    private void updateCountryText() {
        if (countryCode != null) {
            countryText.setText(countryCode);
        } else {
            // Fallback pair used when no country code was passed; countryId is set with it so the
            // two agree.
            countryCode = "86";
            countryId = "1";
            countryText.setText(countryCode);
        }
    }

    private void initPopUp() {
        countryPopUp.setListView(getResId("lib_listview_select_country_code", "layout"));
        countryPopUp.setBackground(getResId("lib_white_with_corner_background", "drawable"));
        countryPopUp.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (countryCodes != null) {
                    // Choosing a different country clears the typed number, so a number entered
                    // for the old country is not kept. Choosing the same country only closes the
                    // popup.
                    if (!countryCodes.get(position).getCountryId().equals(countryId)) {
                        countryCode = countryCodes.get(position).getCode();
                        countryId = countryCodes.get(position).getCountryId();
                        phoneInput.setText("");
                    }
                    updateCountryText();
                    countryPopUp.hidePopupWindow();
                }
            }
        });
        countryPopUp.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Height is reset on dismiss, so the next showCountryPopUp starts from 0 and sets
                // a cap again only for long lists.
                countryPopUp.setPopupWindowHeight(0);
            }
        });
        countrySelectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before the popup is shown.
                hiddenInputKeyboard();
                showCountryPopUp();
            }
        });
    }

    private void setupInputs() {
        phoneInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        if (bindPhoneType == 3) {
            skipText.setVisibility(View.VISIBLE);
        }
        skipText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // DFGA-Set-Phone-Jump
                StatisticsManager.getInstance().trackEvent(mContext, 1, "clickSetPhoneJumpButton",
                        LoginHelper.uidParams(mContext));
                skipVerification();
            }
        });
        updateCountryText();
        initPopUp();
        refreshCountryList();
    }

    private void showCountryPopUp() {
        if (countryCodes != null && countryCodes.size() > 0) {
            // The popup is shown only when at least one country is loaded, and its width follows
            // the container.
            countryPopUp.setPopupWindowWidth(countryContainer.getWidth() + DensityUtil.dpToPx(mContext, 0));
            if (countryCodes != null && countryCodes.size() >= 4) {
                // Four or more entries cap the height at four 50dp rows, e.g. 10 countries give
                // 200dp. Shorter lists keep the height left by the last dismiss.
                countryPopUp.setPopupWindowHeight(DensityUtil.dpToPx(mContext, 50) * 4);
            }

            countryPopUp.showAndHideInMiddle(popupAnchor, -1);
        }
    }

    private void skipVerification() {
        // Same exit as a finished login-time bind: resume the account when the activity's
        // condition holds, otherwise delete it and close.
        if(((LoginManager.Condition) getActivity()).isSatisfied()){
            LoginManager.getInstance().resumeCurrentAccount(mContext);
        }else{
            LoginManager.getInstance().deleteCurrentAccount(mContext);
            finishActivity();
        }
    }

    private void refreshCountryList() {
        // Selection is enabled only with two or more countries, since a single entry offers no
        // choice.
        if (countryCodes != null && countryCodes.size() > 1) {
            countrySelectLayout.setEnabled(true);
        } else {
            countrySelectLayout.setEnabled(false);
        }
        // The adapter is created once and bound to the popup; later calls only swap its data.
        if (countryAdapter == null) {
            countryAdapter = new CountryCodeAdapter(mContext, countryCodes);
            countryPopUp.setAdapter(countryAdapter);
        } else {
            countryAdapter.setCountries(countryCodes);
        }
    }

    @Override
    protected void goBack() {
        // During a login-time bind (type 3), back shows an exit warning through TipsWarnFragment
        // instead of leaving.
        if (bindPhoneType == 3) {
            Bundle bundle = new Bundle();
            bundle.putShort(TipsWarnFragment.KEY_TIPS_TYPE, TipsWarnFragment.TYPE_EXIT);
            bundle.putString(TipsWarnFragment.KEY_TIPS_CONTENT, getResString("lib_bind_phone_tips_before_login"));
            switchFragment(TipsWarnFragment.class, bundle);
        }else{
            super.goBack();
        }
    }

}
