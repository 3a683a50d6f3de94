/*
 * Base class for the login screens. A subclass assigns the login TextView fields it has and calls
 * bindLoginButtons. Email and type 3 buttons open ActivityLogin with a fragment and a platform
 * code. QQ, Sina and WeChat buttons go through loginWithThirdParty to LoginHandlerRegistry. The
 * host activity must implement LoginManager.Condition, because its isSatisfied flag decides the
 * login mode passed on, what happens to the current account after login, and whether back
 * dispatches a code. Activity results are forwarded to LoginHandlerRegistry so the third-party
 * login handlers receive them.
 */
package com.evdavan.sdk.ui.login;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evdavan.pay.helper.VersionInfo;
import com.evdavan.pay.util.StatisticsManager;
import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.common.LoginHelper;
import com.evdavan.sdk.common.ThirdPlatform;
import com.evdavan.sdk.lite.LoginHandlerRegistry;
import com.evdavan.sdk.manager.ConfigManager;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.util.LogUtil2;
import com.evdavan.sdk.util.ToastUtil;

/**
 * 登录页面Fragment公共类
 *
 */
public abstract class BaseLoginFragment extends BaseFragment {

	private static final String TAG = BaseLoginFragment.class.getCanonicalName();
	/**
	 * Set from the login_translucent argument, which ActivityStartAccount.startLoginWithOptions
	 * writes.
	 */
	protected boolean isTranslucent;
	private int debugTapCount = 0;
	/**
	 * Stays null until a subclass calls loadThemeColors.
	 */
	protected int[] themeColors = null;
	protected TextView accountLoginView;
	protected TextView weiboLoginView;
	protected TextView qqLoginView;
	protected TextView emailLoginView;
	protected TextView wanmeiLoginView;
	protected TextView wechatLoginView;

	protected void loadThemeColors() {
		themeColors = ConfigManager.getInstance().getPlatformInfo(mContext);
	}

	@Override
	protected void onInitData() {
		if (getArguments() != null) {
			isTranslucent = getArguments().getBoolean("login_translucent", false);
		}
	}

	@Override
	protected void onInitViewData() {
		if (isTranslucent) {
			setBackgroundNotTransparent();
		}
	}

	protected void bindLoginButtons() {
		// Each button is optional. A null field is skipped, so a subclass binds only the views its
		// layout has.
		if (emailLoginView != null) {
			emailLoginView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Short 0 is the platform code for email. The host's isSatisfied value is
					// passed so the next screen keeps the same login mode.
					ActivityLogin.startWithPlatform(mContext, EmailLoginFragment.class, (short) 0,
							((LoginManager.Condition) getActivity()).isSatisfied());
					StatisticsManager.getInstance().trackEvent(mContext, 1, "clickEvdaVanEmailLoginButton", LoginHelper.emptyUidParams());
				}
			});
		}

		if (wanmeiLoginView != null) {
			wanmeiLoginView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Code 3 opens ThirdLoginFragment, the same screen loginWithThirdParty opens
					// for any unlisted code.
					ActivityLogin.startWithPlatform(mContext, ThirdLoginFragment.class,
							(short) 3, ((LoginManager.Condition) getActivity()).isSatisfied());
					StatisticsManager.getInstance().trackEvent(mContext, 1, "clickWanMeiLoginButton", LoginHelper.emptyUidParams());
				}
			});
		}

		if (weiboLoginView != null) {
			weiboLoginView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					loginWithThirdParty((short) 2);
					StatisticsManager.getInstance().trackEvent(mContext, 1, "clickWeiBoLoginButton", LoginHelper.emptyUidParams());
				}

			});
		}

		if (qqLoginView != null) {
			qqLoginView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					loginWithThirdParty((short) 1);
					StatisticsManager.getInstance().trackEvent(mContext, 1, "clickQQLoginButton", LoginHelper.emptyUidParams());
				}

			});
		}

		if (wechatLoginView != null) {
			wechatLoginView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					StatisticsManager.getInstance().trackEvent(mContext, 1, "clickWeChatLoginButton", LoginHelper.emptyUidParams());
					loginWithThirdParty((short) 13);
				}

			});
		}
	}

	/**
	 * A null view throws at setup time, so a missing layout view fails here and not on the first
	 * tap.
	 */
	protected void setupDebugTap(View view){
		if (view == null) {
			throw new IllegalArgumentException();
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: taps 1 to 20 raise the count from 0 to 20. Tap 21 shows the SDK
				// version, turns debug mode on and resets the count to 0, so each unlock takes 21
				// taps.
				if (debugTapCount < 20) {
					debugTapCount++;
				} else {
					ToastUtil.show(mContext, VersionInfo.getSdkVersionInfo());
					EvdavanPlatform.getInstance().setDebugMode(mContext, true);
					debugTapCount = 0;
				}
			}
		});
	}

	/**
	 * @param accountType 账号类型
	 */
	protected void loginWithThirdParty(short accountType) {
		// Codes 1, 2 and 13 go to LoginHandlerRegistry as QQ, Sina and WeChat, always with false.
		// Any other code opens ThirdLoginFragment in ActivityLogin.
		if (accountType == 1) {
			LoginHandlerRegistry.getInstance().loginWithThirdPlatform(mActivity, ThirdPlatform.QQ, false);
		} else if (accountType == 2) {
			LoginHandlerRegistry.getInstance().loginWithThirdPlatform(mActivity, ThirdPlatform.SINA, false);
		} else if (accountType == 13) {
			LoginHandlerRegistry.getInstance().loginWithThirdPlatform(mActivity, ThirdPlatform.WEIXIN, false);
		} else {
			ActivityLogin.startWithPlatform(mContext, ThirdLoginFragment.class, accountType,
					((LoginManager.Condition) getActivity()).isSatisfied());
		}
	}

	/**
	 * Success is reported first. In normal login mode the current account is then resumed; in any
	 * other mode it is deleted.
	 */
	protected void handleLoginResult(String accountName) {
		LoginManager.getInstance().reportLoginSuccess(mContext, accountName);
		boolean isNormalLogin = ((LoginManager.Condition) getActivity()).isSatisfied();
		if (isNormalLogin) {
			LoginManager.getInstance().resumeCurrentAccount(mContext);
		} else {
			LoginManager.getInstance().deleteCurrentAccount(mContext);
		}
	}

	@Override
	public void onBackPressed() {
		((ActivityStartAccount) mActivity).finishSelf();
		// The host is finished first. Code 3 is dispatched only in normal login mode.
		if (((LoginManager.Condition) getActivity()).isSatisfied()) {
			CorePlatform.getInstance().dispatchLoginCode(mContext, 3);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil2.info(TAG, "-->onActivityResult " + requestCode + " resultCode=" + resultCode);
		// Forwards every result so the pending third-party login can finish in
		// LoginHandlerRegistry.
		LoginHandlerRegistry.getInstance().dispatchActivityResult(requestCode, resultCode, data);
	}
}
