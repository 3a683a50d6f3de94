/*
 * Receives WeChat SDK callbacks for WeChat login. onInitData builds a helper from the configured
 * app id and hands it the launch intent. The activity closes when handleIntent returns false or
 * throws. onResp sends a successful auth code to LoginHandlerRegistry and sets the login mode from
 * the returned state. Each error response sends a login-failure event and finishes the activity.
 * isSatisfied reports that login mode to code that treats this activity as a
 * LoginManager.Condition.
 */
package com.evdavan.sdk.ui.login;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;

import com.evdavan.sdk.common.LoginHelper;
import com.evdavan.sdk.lite.LoginHandlerRegistry;
import com.evdavan.sdk.manager.ConfigManager;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.ui.BaseActivity;
import com.evdavan.sdk.util.LogUtil2;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends BaseActivity implements LoginManager.Condition, IWXAPIEventHandler {

	/**
	 * Static and overwritten from ConfigManager each time an instance runs onInitData.
	 */
	public static String appId = "";
	private WechatShareHelper wxAuthHelper;
	private boolean isNormalLoginType = true;

	@Override
	protected void onInitData(Intent intent) {
		appId = ConfigManager.getInstance().getAppId(mContext);
		wxAuthHelper = new WechatShareHelper(mContext, appId);
		// Starts false, so an exception from handleIntent also leads to finishSelf.
		boolean isAppExist = false;
		try {
			isAppExist = wxAuthHelper.handleIntent(getIntent(), this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (!isAppExist) {
			finishSelf();
		}
	}

	@Override
	protected void onInitViews() {
		setBackgroundTransparent();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent runs first so that getIntent returns the new intent passed to handleIntent.
		setIntent(intent);
		wxAuthHelper.handleIntent(getIntent(), this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			//传递RESULT_OK
			setResult(RESULT_OK);
		}
		Fragment fragment = getCurrentFragment();
		fragment.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResp(BaseResp baseresp) {
		LogUtil2.debug("WXEntryActivity", "baseresp.errorCode = " + baseresp.errCode);
		LogUtil2.debug("WXEntryActivity", "baseresp.getType = " + baseresp.getType());
		switch (baseresp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				// Type 1 is handled as an auth response, hence the casts to SendAuth.Resp. A
				// successful response of any other type just finishes the activity.
				if (1 == baseresp.getType()) {
					String code = ((SendAuth.Resp) baseresp).code;
					// Only whether a code is present is logged; the code itself is masked.
					Log.i("WXEntryActivity", "onResp: code== " + (TextUtils.isEmpty(code) ? "" : "***"));
					Log.i("WXEntryActivity", "onResp: state== " + ((SendAuth.Resp) baseresp).state);
					// The states "normal" and "lite" set the login mode to normal, and "unormal"
					// sets it to non-normal. Any other state leaves the previous value, which
					// starts as true.
					if ("normal".equals(((SendAuth.Resp) baseresp).state)) {
						isNormalLoginType = true;
					} else if ("lite".equals(((SendAuth.Resp) baseresp).state)) {
						isNormalLoginType = true;
					} else if ("unormal".equals(((SendAuth.Resp) baseresp).state)) {
						isNormalLoginType = false;
					}
					LoginHandlerRegistry.getInstance().notifyResult(code);
				} else {
					finish();
				}
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				LoginManager.getInstance().sendLoginFailureEvent(mContext, LoginHelper.wechat, LoginHelper.user,
						"user cancel");
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				LoginManager.getInstance().sendLoginFailureEvent(mContext, LoginHelper.wechat, LoginHelper.user,
						"auth denied");
				break;
			default:
				String errMsg = TextUtils.isEmpty(baseresp.errStr) ? String.valueOf(baseresp.errCode) : baseresp.errStr;
				LoginManager.getInstance().sendLoginFailureEvent(mContext, LoginHelper.wechat, LoginHelper.user,
						errMsg);
				break;
		}
		// Every error branch closes the activity here. A successful auth response is left open for
		// the registry to finish the login.
		if (baseresp.errCode != BaseResp.ErrCode.ERR_OK) {
			finish();
		}
	}

	@Override
	public void onReq(BaseReq paramBaseReq) {
		switch (paramBaseReq.getType()) {
		}
	}

	@Override
	public boolean isSatisfied() {
		return this.isNormalLoginType;
	}
}
