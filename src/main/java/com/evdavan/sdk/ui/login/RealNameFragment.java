/*
 * Collects a user's real name, ID number and, when no phone or email is bound yet, a contact, then
 * submits them for real-name verification and acts on the server's reply. Arguments read in
 * onInitData set forced mode, overseas mode, the entry source and the country id, and setupViews
 * later reads those fields to log an opening event, prepare the country picker and wire the
 * confirm button. On confirm, validateInput gates submitRealName, which runs an ApiClient call
 * through RequestManager. RealNameCallback updates the stored account on success and then either
 * shows a dialog or ends the flow through finishVerification. The typed values live in plain
 * fields that serve both for restoring input across configuration changes and as the request
 * payload.
 */
package com.evdavan.sdk.ui.login;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evdavan.pay.util.StatisticsManager;
import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.annotation.ViewMapping;
import com.evdavan.sdk.api.ApiClient;
import com.evdavan.sdk.api.EvdavanRequestBuilder;
import com.evdavan.sdk.api.RequestManager;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.bean.CountryCode;
import com.evdavan.sdk.bean.LoginInfo;
import com.evdavan.sdk.bean.UserIdentification;
import com.evdavan.sdk.common.LoginHelper;
import com.evdavan.sdk.common.PlatformParams;
import com.evdavan.sdk.manager.AccountManager;
import com.evdavan.sdk.manager.ConfigManager;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.view.HiddenPopUp;
import com.evdavan.sdk.util.DensityUtil;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ValidatorUtil;
import com.evdavan.sdk.util.ViewInjector;

import java.util.ArrayList;
import java.util.HashMap;

public class RealNameFragment extends BaseFragment {

    @ViewMapping(str_ID = "lib_real_name_tips", type = "id")
    private TextView tipsView;

    @ViewMapping(str_ID = "lib_real_name_name", type = "id")
    private TextView nameLabel;

    @ViewMapping(str_ID = "lib_real_name_card_id", type = "id")
    private TextView cardIdLabel;

    @ViewMapping(str_ID = "lib_real_name_input_edit_text", type = "id")
    private EditText nameInput;

    @ViewMapping(str_ID = "lib_ID_number_input_edit_text", type = "id")
    private EditText idNumberInput;

    @ViewMapping(str_ID = "lib_contact_input_edit_text", type = "id")
    private EditText contactInput;
    @ViewMapping(str_ID = "contactShowTextView", type = "id")
    private TextView contactShowText;
    
    @ViewMapping(str_ID = "contactShowTextViewLayout", type = "id")
    private View contactShowLayout;
    @ViewMapping(str_ID = "lib_real_name_phone_layout", type = "id")
    private View phoneLayout;
    
    @ViewMapping(str_ID = "lib_real_name_area_layout", type = "id")
    private View areaLayout;

    @ViewMapping(str_ID = "lib_real_name_area", type = "id")
    private TextView areaText;

    @ViewMapping(str_ID = "lib_card_select_country_layout", type = "id")
    private LinearLayout countryLayout;

    @ViewMapping(str_ID = "lib_card_select_country_text", type = "id")
    private TextView countryText;

    @ViewMapping(str_ID = "lib_popup_window_anchor_area", type = "id")
    private View anchorArea;

    @ViewMapping(str_ID = "lib_real_name_authenticate_confirm_button", type = "id")
    private Button confirmButton;

    private boolean forceRealName; // 强制实名认证

    /**
     * These hold raw text while saving state across configuration changes, and the confirm handler
     * overwrites them with trimmed values that the request executor reads when it runs.
     */
    private String nameValue;
    private String idNumberValue;
    private String contactValue;
    /**
     * countryCode only selects the ID hint in updateCountryView, while countryId is the value sent
     * with the submission and logged when the country changes.
     */
    private String countryCode;
    private String countryId;
    private String countryName;
    /**
     * Compared with LoginHelper.login in several places to decide whether the login-flow
     * statistics events are logged.
     */
    private String source;
    /**
     * extraFirst and extraSecond are passed unchanged to startTokenVerification in
     * finishVerification.
     */
    private String extraFirst;
    private String extraSecond;
    /**
     * Focus flags captured before a configuration change so the same input can regain focus
     * afterwards.
     */
    private boolean nameFocused;
    private boolean idFocused;
    private boolean contactFocused;
    private boolean contactIsPhone;   //联系方式是否为手机
    private boolean beforeLogin;
    private boolean hasContact; //是否已经绑定了手机或者邮箱
    private ArrayList<CountryCode> countryList;
    private CountryNameAdapter countryAdapter;
    private boolean overseas; // false-> 大陆，true-->海外

    @Override
    protected void onInitTitle(boolean isShowTitle) {
    	// Ignores the passed flag and always asks the base class to show the title.
    	super.onInitTitle(true);
        hideTitleLeftArrow();
        mTitleLayout.setCloseListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The close button takes the back path, which goBack turns into a switch to
                // TipsWarnFragment.
                onBackPressed();
            }
        });
        mTitleLayout.setTitle(getResString("lib_real_name"));
    }

    /**
     * Created in onInitData; bindCountryPicker, updateCountryList and showCountryPopup all
     * dereference it, so they rely on that having run first.
     */
    protected HiddenPopUp hiddenPopUp;
    @Override
    protected void saveDataBeforeConfigurationChanged() {
        // Empty input is stored as "" so the restore step can skip it.
        if (!TextUtils.isEmpty(nameInput.getText())) {
        	nameValue = nameInput.getText().toString();
        } else {
        	nameValue = "";
        }
        nameFocused = nameInput.isFocused();
        
        if (!TextUtils.isEmpty(idNumberInput.getText())) {
        	idNumberValue = idNumberInput.getText().toString();
        } else {
        	idNumberValue = "";
        }
        idFocused = idNumberInput.isFocused();
        
        if (!TextUtils.isEmpty(contactInput.getText())) {
        	contactValue = contactInput.getText().toString();
        } else {
        	contactValue = "";
        }
        contactFocused = contactInput.isFocused();
    }

    @Override
    protected void restoreDataFromLastConfiguration() {
    	// Only non-empty values are written back, so an empty saved field leaves whatever text the
    	// view already holds.
    	if(!TextUtils.isEmpty(nameValue)) {
    		nameInput.setText(nameValue);
    	}
    	// Focus requests run in name, ID, contact order, so if more than one flag were set the
    	// last request would win.
    	if(nameFocused) {
    		nameInput.requestFocus();
    	}
    	
    	if(!TextUtils.isEmpty(idNumberValue)) {
    		idNumberInput.setText(idNumberValue);
    	}
    	if(idFocused) {
    		idNumberInput.requestFocus();
    	}
    	
    	if(!TextUtils.isEmpty(contactValue)) {
    		contactInput.setText(contactValue);
    	}
    	if(contactFocused) {
    		contactInput.requestFocus();
    	}
    }
    @Override
    protected void onInitData() {
    	super.onInitData();
    	setIsSameLayoutBetweenLandAndPort(true);
        // Without arguments the booleans stay false and source, extras and countryId stay null.
        if (getArguments() != null) {
            source = getArguments().getString("source");
            extraFirst = getArguments().getString(LoginHelper.loginWay);
            extraSecond = getArguments().getString(LoginHelper.loginPlatform);
            beforeLogin = getArguments().getBoolean("EXTRA_IS_BEFORE_LOGIN");
            forceRealName = getArguments().getBoolean("extra_wether_force_realname");
            countryId = getArguments().getString("countryId");
            overseas = getArguments().getBoolean("realName_country_type");
        }
        
        hiddenPopUp = new HiddenPopUp(mContext);
        countryList = ConfigManager.getInstance().getCountryCodes(mContext);
        // hasContact is true when either phone or email is non-empty; when both exist
        // contactIsPhone is true, so the phone is what gets shown.
        hasContact = !ValidatorUtil.isEmptyOrNull(getContactPhone()) || !ValidatorUtil.isEmptyOrNull(getContactEmail());
        
        if(hasContact){
        	contactIsPhone = !ValidatorUtil.isEmptyOrNull(getContactPhone());
        }
        // The overseas argument is overridden here: forced mode reads it from the temporary login
        // info, otherwise from the current account, and with no account the argument value stays.
        if (forceRealName) {
            overseas = LoginManager.getInstance().loadTempLoginInfo(mContext).getOversea() == 1;
        } else {
            Account account = CorePlatform.getInstance().getCurrentAccount(mContext);
            if (account != null){
            	overseas = account.isOversea();
            }
        }
    }
    
    @Override
    protected View onInitView(View inflaterHelperView) {
        // Injection must happen before setupViews, since setupViews dereferences the @ViewMapping
        // fields.
        View contentView = LayoutInflater.from(mContext).inflate(LoginHelper.getLayoutId(mContext, "lib_fragment_realname_authenticate"), null);
        ViewInjector.inject(this, contentView);
        setupViews();
        return contentView;
    }
    
    @Override
    protected void onInitViewData() {
    	// The ID hint follows the overseas flag; updateCountryView also sets this hint once a
    	// country has been picked.
    	if(overseas){
    		areaLayout.setVisibility(View.VISIBLE);
    		idNumberInput.setHint(getResString("lib_ID_number_input_oversea"));
    	} else {
    		areaLayout.setVisibility(View.GONE);
    		idNumberInput.setHint(getResString("lib_ID_number_input"));
    	}
    	
    	// With a bound contact the masked value is shown instead of the contact input; phoneLayout
    	// is made visible only in the other branch.
    	if (hasContact) {
    		contactShowLayout.setVisibility(View.VISIBLE);
    	} else {
    		contactShowLayout.setVisibility(View.GONE);
    		phoneLayout.setVisibility(View.VISIBLE);
    	}
    	if(LoginManager.getInstance().loadRealNameConfig(mContext).getTips() != null){
    		tipsView.setText(LoginManager.getInstance().loadRealNameConfig(mContext).getTips());
		}else{
			tipsView.setText(getResString("lib_real_name_authenticate_direction_textview"));
		}
    	
    	nameLabel.setText(getResString("lib_real_name_authenticate_real_name"));
    	cardIdLabel.setText(getResString("lib_real_name_authenticate_card_id"));
    	areaText.setText(getResString("lib_real_name_authenticate_area"));
    }

    private void setupViews(){
        // 打开实名认证
        HashMap<String, String> requestTag = LoginHelper.emptyUidParams();
        // The statistics type tag follows overseas, which onInitData has already resolved.
        requestTag.put("type", overseas? LoginHelper.other : LoginHelper.china);
        requestTag.put("source", source);
        StatisticsManager.getInstance().trackEvent(mContext, 1, "openRealNameView", requestTag);
        
        // updateCountryView runs first so the default country fields exist before the picker and
        // adapter are prepared.
        updateCountryView();
        bindCountryPicker();
        updateCountryList();
        if(hasContact){
        	// For example, with a stored phone the lib_contact_phone_is text is formatted with
        	// ValidatorUtil.maskAccount of that phone.
        	String tmpContactShow = contactIsPhone ? 
        			String.format(getResString("lib_contact_phone_is"), 
        					ValidatorUtil.maskAccount(getContactPhone()))
        			: String.format(getResString("lib_contact_email_is"), 
        					ValidatorUtil.maskEmail(getContactEmail()));
        	contactShowText.setText(tmpContactShow);
        }
        
        if (LoginHelper.login.equals(source)) {
        	 HashMap<String, String> requestTag1 = PlatformParams.getUidParamsWithLogin(mContext, forceRealName);
        	StatisticsManager.getInstance().trackEvent(mContext, 1, "loginRealNameBegin", requestTag1);
        	
        }

        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                HashMap<String, String> requestTag2 = PlatformParams.getUidParamsWithLogin(mContext, forceRealName);
                StatisticsManager.getInstance().trackEvent(mContext, 1, "clickRealNameButton", requestTag2);// 点击"提交实名认证"按钮
                // The contact input is only validated when no phone or email is bound.
                if (validateInput(!hasContact)) {
                	// With a bound contact contactValue becomes the masked text, but
                	// submitRealName then sends "" as the contact, so this value is not submitted.
                	if (hasContact) {
                		contactValue = !contactIsPhone ? ValidatorUtil.maskEmail(getContactEmail()) 
                				:ValidatorUtil.maskAccount(getContactPhone());
					} else {
						contactValue = contactInput.getText().toString().trim();
					}
                    nameValue = nameInput.getText().toString().trim();
                    idNumberValue = idNumberInput.getText().toString().trim();
                    
                    String tokenUserName;
                    String tokenUserId;
                    // Forced mode takes credentials from the temporary login info; tokenUserName
                    // receives the user id and tokenUserId the token, in the order submitRealName
                    // expects.
                    if (forceRealName) {
                        LoginManager.LoginTempInfo tempInfo = LoginManager.getInstance().getLoginTempInfo(mContext);
                        tokenUserName = tempInfo.getUserId();
                        tokenUserId = tempInfo.getToken();
                    } else {
                        Account currentAccount = CorePlatform.getInstance().getCurrentAccount(mContext);
                        // Without a current account the click ends here after the click event has
                        // already been logged, and no request is sent.
                        if (currentAccount == null) {
                            return;
                        }
                        tokenUserName =  String.valueOf(currentAccount.getUserId());
                        tokenUserId = currentAccount.getToken();
                    }
                    submitRealName(mContext, tokenUserName, tokenUserId);
                }
            }
        });
    }

    /**
     * Checks run in order name, ID, contact and stop at the first failure, so the user sees one
     * toast at a time.
     */
    private boolean validateInput(boolean phoneNeeded) {
        String name = nameInput.getText().toString().trim();
        String idNumber = idNumberInput.getText().toString().trim();
        
        // Length is measured after trimming: "A" fails the range check, "Ab" passes, and 16
        // characters fail.
        if (ValidatorUtil.isEmptyOrNull(name)) {
            ToastUtil.show(mContext, getResString("lib_real_name_input_name_not_null"));
            return false;
        } else if(name.length() < 2 || name.length() > 15){
        	//必须为2到15个字符组成
        	ToastUtil.show(mContext, getResString("lib_real_name_input_name_error"));
            return false;
        }

        if (ValidatorUtil.isEmptyOrNull(idNumber)) {
            ToastUtil.show(mContext, getResString("lib_real_name_input_id_not_null"));
            return false;
        } else if(idNumber.length() > 20){
        	ToastUtil.show(mContext, getResString("lib_real_name_input_id_error"));
            return false;
        }

        // Example: "1234" fails the 5-to-20 range and "12345" passes.
        if (phoneNeeded) {
        	String contact = contactInput.getText().toString().trim();
            if (ValidatorUtil.isEmptyOrNull(contact)) {
                ToastUtil.show(mContext, getResString("lib_real_name_input_phone_not_null"));
                return false;
            } else if(contact.length() < 5 || contact.length() > 20){
            	//必须为5到20个字符
            	ToastUtil.show(mContext, getResString("lib_real_name_input_phone_error"));
            	return false;
            }
        }

        return true;
    }

    @Override
    protected void goBack() {
        // The tips screen shows auth-type content in forced mode and the complete-info tips
        // otherwise, carrying the before-login flag along.
        Bundle bundle = new Bundle();
        bundle.putShort(TipsWarnFragment.KEY_TIPS_TYPE,
                forceRealName ? TipsWarnFragment.TYPE_AUTH : TipsWarnFragment.TYPE_COMPLETE_INFO);
        bundle.putString(TipsWarnFragment.KEY_TIPS_CONTENT, forceRealName ? getResString("lib_enforce_realname_tips_before_login") :
            LoginManager.getInstance().getRealNameTips(mContext));
        bundle.putBoolean("EXTRA_IS_BEFORE_LOGIN", beforeLogin);
        switchFragment(TipsWarnFragment.class, bundle);
    }

    /**
     * 向服务器发出实名认证
     */
    private void submitRealName(final Context context, final String userId, final String token) {
        // The userId and token given here become the callback's userName and userId fields
        // respectively.
        EvdavanRequestBuilder builder = new EvdavanRequestBuilder.Builder().setLoadingText(getResString("lib_real_name_committing_card_info"))
            .setCallback(new RealNameCallback(userId, token, context))
            .setExecutor(new RequestManager.RequestExecutor() {
                @Override
                public ApiResult onExecuteEvdavanNetworkInterface() {
                    // The executor reads countryId, idNumberValue, nameValue and contactValue when
                    // it runs, so it sees the values set by the confirm handler just before.
                    return new ApiClient(context).submitIdentificationWithUser(userId, token, countryId, idNumberValue,
                            nameValue, !hasContact ? contactValue : "", false);
                }
            }).build();
        RequestManager.getInstance().execute(context, builder);
    }
    
    private void updateCountryView() {
        // countryName is only assigned by the picker, so the first call takes the else branch and
        // replaces any countryId taken from the arguments with the default.
        if (countryName != null) {
            countryText.setText(countryName);
            if ("86".equals(countryCode)) {
            	   idNumberInput.setHint(getResString("lib_ID_number_input"));
            } else {
            	idNumberInput.setHint(getResString("lib_ID_number_input_oversea"));
            }
        } else {
            countryCode = "86";
            countryId = "1";
            countryName = "中国大陆";
            countryText.setText(countryName);
        }
    }
    
    private void bindCountryPicker() {
        hiddenPopUp.setListView(getResId("lib_listview_select_country_code", "layout"));
        hiddenPopUp.setBackground(getResId("lib_white_with_corner_background", "drawable"));

        hiddenPopUp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking the country already selected leaves the fields unchanged, but the view
                // is still refreshed, the popup hidden and the event logged.
                if(countryList != null){
                	if(!countryList.get(position).getCountryId().equals(countryId)){
                		countryCode = countryList.get(position).getCode();
                		countryId = countryList.get(position).getCountryId();
                		countryName = countryList.get(position).getCountry();
                	}
                	
                	updateCountryView();
                	hiddenPopUp.hidePopupWindow();
                	// 点击 更改国家区号
                	HashMap<String, String> uidParams = LoginHelper.uidParams(mContext);
                	uidParams.put("areaCode", countryId);
                	StatisticsManager.getInstance().trackEvent(mContext, 1, "clickPhoneCodeButton", uidParams);
                }
            }
        });

        hiddenPopUp.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Resetting the height on dismiss keeps a fixed height from an earlier showing
                // from applying to a list shorter than the threshold.
                hiddenPopUp.setPopupWindowHeight(0);
            }
        });

        countryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// 点击 展开国家列表
                StatisticsManager.getInstance().trackEvent(mContext, 1, "clickPhoneNumListButton", LoginHelper.emptyUidParams());
                // The keyboard is hidden before the popup is shown over the anchor.
                hiddenInputKeyboard();
                showCountryPopup();
            }
        });
    }
    private void showCountryPopup() {
        if (countryList != null && countryList.size() > 0) {
            // The popup width matches the anchor's width; the added dp amount is zero.
            int popupWindowWidth = anchorArea.getWidth() + DensityUtil.dpToPx(mContext, 0);
            hiddenPopUp.setPopupWindowWidth(popupWindowWidth);

            // In portrait, 5 or more countries cap the height at 190dp; in landscape, 4 or more
            // cap it at 170dp, and shorter lists keep the height left by the dismiss reset.
            int num = 5;
            int popupHeight = 190;
            if (mOrientation != Configuration.ORIENTATION_PORTRAIT) {
                num = 4;
                popupHeight = 170;
            }
            if(countryList != null && countryList.size() >= num){
            	hiddenPopUp.setPopupWindowHeight(DensityUtil.dpToPx(mContext, popupHeight));
            }
            hiddenPopUp.showAndHideInMiddle(anchorArea, -1);
        }
    }

    private void updateCountryList() {
        // The picker is enabled only with at least two countries; with one or none there is
        // nothing to choose.
        if (countryList != null && countryList.size() > 1) {
        	countryLayout.setEnabled(true);
        } else {
        	countryLayout.setEnabled(false);
        }
        // The adapter is created and attached once, and later calls only swap its data.
        if (countryAdapter == null) {
            countryAdapter = new CountryNameAdapter(mContext, countryList);
            hiddenPopUp.setAdapter(countryAdapter);
        } else {
            countryAdapter.setCountries(countryList);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	// The popup's size was computed for the old orientation, so it is closed rather than left
    	// at stale dimensions.
    	if (hiddenPopUp != null && hiddenPopUp.isShowing()) {
    		hiddenPopUp.hidePopupWindow();
		}
    }

    /**
     * As submitRealName builds it, userName holds the user id and userId holds the token, and
     * finishVerification passes them to startTokenVerification in that order.
     */
    private class RealNameCallback extends RequestManager.SimpleCallback {
        private String userName;
        private String userId;
        private Context context;

        public RealNameCallback(String userName, String userId, Context context) {
            super();
            this.userName = userName;
            this.userId = userId;
            this.context = context;
        }

        @Override
        public void onSuccess(ApiResult result) {
            super.onSuccess(result);
            if (LoginHelper.login.equals(source)) {
                // 进入实名认证成功
                StatisticsManager.getInstance().trackEvent(context, 1, "loginRealNameSuccess", PlatformParams.getUidParamsWithLogin(context, forceRealName));
            }
            
            // The account is updated and listeners notified only when both account and
            // identification exist, but handleIdentification runs either way.
            UserIdentification userInfo = (UserIdentification) result.getData();
            Account account = mCorePlatform.getCurrentAccount(context);
            if (account != null && userInfo != null) {
                account.setIdentification(userInfo);
                AccountManager.getInstance().setCurrentAccount(context, account);
                AccountManager.getInstance().notifyAccountChanged(account);
            }
            handleIdentification(userInfo);
        }

        @Override
        public void onTokenInvalid(ApiResult result) {
            super.onTokenInvalid(result);
            // This, onFail and onNetworkError all log the same failure event, and only for the
            // login source.
            if (LoginHelper.login.equals(source)) {
                // 进入实名认证失败
                StatisticsManager.getInstance().trackEvent(context, 1, "loginRealNameFail", PlatformParams.getUidParamsWithLogin(context, forceRealName));
            }
        }

        @Override
        public void onFail(ApiResult result) {
            super.onFail(result);
            if (LoginHelper.login.equals(source)) {
                // 进入实名认证失败
                StatisticsManager.getInstance().trackEvent(context, 1, "loginRealNameFail", PlatformParams.getUidParamsWithLogin(context, forceRealName));
            }
        }

		@Override
        public void onNetworkError() {
            super.onNetworkError();
            if (LoginHelper.login.equals(source)) {
                // 进入实名认证失败
                StatisticsManager.getInstance().trackEvent(context, 1, "loginRealNameFail", PlatformParams.getUidParamsWithLogin(context, forceRealName));
            }
        }



        /**
         * 实名认证后按返回的按钮类型弹出对应对话框，其他类型直接结束
         *
         * @param userInfo 返回类
         */
        public void handleIdentification(UserIdentification userInfo) {
            // A null identification shows nothing and does not finish, leaving the form open.
            if (userInfo != null) {
                // Button codes: 1 shows an alert with a modify button, 2 an alert whose confirm
                // finishes, 3 a two-button dialog, and 0 or any other value finishes at once.
                switch (userInfo.getButton()) {
                    case 1: {
                        showAlertDialog(Html.fromHtml(userInfo.getMsgRealName()),
                                getResString("lib_real_name_modify"), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 直接修改实名制
                            }
                        });
                        break;
                    }
                    case 2: {
                        showAlertDialog(Html.fromHtml(userInfo.getMsgRealName()),
                                getResString("lib_real_name_confirm"), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Confirming ends the flow the same way as code 0.
                                finishVerification();
                            }
                        });
                        break;
                    }
                    case 3: {
                        showConfirmDialog(Html.fromHtml(userInfo.getMsgRealName()),
                                getResString("lib_real_name_confirm"), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finishVerification();
                            }
                        }, getResString("lib_real_name_modify"), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 想要修改
                            }
                        });
                        break;
                    }
                    case 0:
                    default: {
                        finishVerification();
                    }
                }
            }
        }

        private void finishVerification()
        {
            if (forceRealName)
            {
                if (beforeLogin)
                {
                    // The host activity must implement LoginManager.Condition, or this cast throws
                    // ClassCastException.
                    boolean fromWeb = ((LoginManager.Condition) getActivity()).isSatisfied();

                    // Whatever status comes back, the temporary login info is cleared and the
                    // activity finished.
                    LoginManager.getInstance().startTokenVerification(context, userName, userId,
                            new LoginManager.LoginResultListener() {
                                @Override
                                public void onLoginResult(short status) {
                                    LoginManager.getInstance().clearTempLoginInfo(context);
                                    finishActivity();
                                }
                            }, fromWeb, extraFirst, extraSecond, true);
                }
                else
                {
                    // Forced verification outside the login flow finishes without a token check.
                    finishActivity();
                }
            }
            else
            {
                finishActivity();
            }
        }
    }
    
    private String getContactPhone() {
        LoginInfo loginInfo = LoginManager.getInstance().loadTempLoginInfo(mContext);
        // Returns "" when there is no temporary login info; getContactEmail follows the same
        // pattern.
        return loginInfo != null ?loginInfo.getShowPhone() : "";
    }
    
    private String getContactEmail() {
    	  LoginInfo loginInfo = LoginManager.getInstance().loadTempLoginInfo(mContext);
      	  return loginInfo != null ? loginInfo.getShowEmail() : "";
    }
}
