/*
 * Shows the masked email or phone bound to an account, a tip that matches its type, and one button
 * whose action depends on the arguments read in onInitData. If an email or phone is already bound,
 * the button just returns to AccountManagerFragment. Otherwise it starts ChangePhoneTask to
 * request an auth captcha, and on success it forwards the account, phoneType and code type 13 to
 * CancelBindAuthFragment. onInitData must run before onInitView, because setupViews reads
 * accountName and the flags it sets.
 */
package com.evdavan.sdk.ui.account;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evdavan.pay.util.StatisticsManager;
import com.evdavan.sdk.annotation.ViewMapping;
import com.evdavan.sdk.api.ApiClient;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.common.LoginHelper;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.BaseResponseTask;
import com.evdavan.sdk.util.NetworkManager;
import com.evdavan.sdk.util.ValidatorUtil;
import com.evdavan.sdk.util.ViewInjector;

public class CancelBindFragment extends BaseFragment {
    @ViewMapping(str_ID = "lib_bind_account", type = "id") 
    private TextView accountView;
    @ViewMapping(str_ID = "lib_bind_tips", type = "id") 
    private TextView tipsView;
    @ViewMapping(str_ID = "lib_change_bind", type = "id") 
    private Button changeButton;
    
    private String accountName;
    private boolean isEmailOrPhoneBound;//是否已经绑定邮箱或手机
    private short phoneType;//绑定手机所属请求页面，为2时返回直接关闭页面
    private Account currentAccount;
    
    @Override
    protected void onInitData() {
    	setIsSameLayoutBetweenLandAndPort(false);
    	setFragmentSize(0);
    	// ChangePhoneTask sends this account with the captcha request.
    	currentAccount = mCorePlatform.getCurrentAccount(mContext);
    	// With no arguments, accountName stays null, isEmailOrPhoneBound stays false and phoneType
    	// stays 0, so the button offers a phone change and back goes to AccountManagerFragment.
    	if (getArguments() != null) {
    		accountName = getArguments().getString("account");
    		isEmailOrPhoneBound = getArguments().getBoolean("bindEmailOrPhoneState");
    		phoneType = getArguments().getShort("extra_bind_phone_type");
    	}
    }

    @Override
    protected View onInitView(View rootView) {
    	// The hosting activity must implement LoginManager.Condition or this cast throws
    	// ClassCastException; the background is made half-transparent only while the condition is
    	// unmet.
    	if (!((LoginManager.Condition) getActivity()).isSatisfied()) {
			setBackgroundHalfTransparent();
		}
        View view = mActivity.getLayoutInflater().inflate(getResId("lib_fragment_cancel_bind", "layout"), null);
        ViewInjector.inject(this, view);
        setupViews();
        return view;
    }
    
    @Override
    protected void onInitTitle(boolean initTitle) {
    	super.onInitTitle(true);
    	// Uses the same email test as setupViews, so the title and the tip text always describe
    	// the same kind of account.
    	if(ValidatorUtil.isEmail(accountName)){
    		mTitleLayout.setTitle(getResString("BindAuthFragment_1"));
    	}else{
    		mTitleLayout.setTitle(getResString("BindAuthFragment_2"));
    	}
    	showSolideLine();
    }
    
    private void setupViews() {
    	StatisticsManager.getInstance().trackEvent(mContext, 1, 
                "openBindPhoneView", LoginHelper.uidParams(mContext));
    	
    	if(isEmailOrPhoneBound){
    		changeButton.setBackgroundResource(getResDrawableId("lib_button_blue_background"));
    		changeButton.setText(getResString("lib_confirm"));
    		changeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switchFragment(AccountManagerFragment.class, null, 2);	
				}
			});
    	}else{
    		changeButton.setText(getResString("lib_change_phone"));
    		changeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticsManager.getInstance().trackEvent(mContext, 1, 
                            "clickChangePhoneButton", LoginHelper.uidParams(mContext));
                    // Without a network the click only records the tracking event and starts no
                    // request.
                    if (NetworkManager.getInstance(mContext).isNetworkAvailable()) {
                        new ChangePhoneTask(mContext).start();
                    }
                }
            });
    	}
    	// Any account name that fails the email test is treated as a phone number and masked with
    	// maskAccount.
    	if(ValidatorUtil.isEmail(accountName)){
    		accountView.setText(ValidatorUtil.maskEmail(accountName));
    		tipsView.setText(getResString("lib_bind_email_tips"));
    	}else{
    		accountView.setText(ValidatorUtil.maskAccount(accountName));
    		tipsView.setText(getResString("lib_bind_phone_tips"));
    	}
    }
    
    @Override
    protected void goBack() {
    	// Any value other than 2, including the default 0, goes back to the account manager page
    	// instead of ending the activity.
    	if(phoneType == 2){
    		finishActivity();
    	}else{
    		switchFragment(AccountManagerFragment.class, null, 2);
    	}
    }
    
   class ChangePhoneTask extends BaseResponseTask {
        public ChangePhoneTask(Context context) {
        	super(context,getResString("BindEmailFragment_3"));
        }

        /**
         * Requests captcha type 13, the same value onSucceed passes on as auth_code_type.
         */
        protected ApiResult<?> requestBind(Object... params) {
        	return new ApiClient(CancelBindFragment.this.mContext).sendAuthPhoneCaptcha(currentAccount,
					accountName, 13);
        }

        @Override
        protected void onSucceed(ApiResult<?> result) {
    		// accountName and phoneType are carried forward unchanged, so the next page sees the
    		// same account and entry type as this one.
    		Bundle bundle = new Bundle();
    		bundle.putString("account", accountName);
			bundle.putShort("extra_bind_phone_type", phoneType);
			bundle.putInt("auth_code_type", 13);
			bundle.putString("dfgaAuthCodeType", 13 + "-1");//13验证码类型， -1表示更换手机
    		switchFragment(CancelBindAuthFragment.class, bundle);
        	
        }

		@Override
		protected Object runInBackground(Object[] params) {
			return requestBind(params);
		}
    }
    
}
