/*
 * Hosts the login fragments inside one activity. The static starters put the fragment class, the
 * normal-login flag and an optional bundle into the intent. onInitData reads these extras and
 * onInitViews shows that fragment with the bundle. Fragments read the normal-login flag back
 * through isSatisfied from LoginManager.Condition.
 */
package com.evdavan.sdk.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.db.AccountDbManager;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.ui.ActivityStack;
import com.evdavan.sdk.ui.BaseActivity;

import java.util.List;

public class ActivityStartAccount extends BaseActivity implements LoginManager.Condition {
	private boolean isNormalLogin = true;
	private Bundle fragmentBundle = null;

	@Override
	protected void onInitData(Intent intent) {
		// These extra keys must match the ones written by startWithFragment and
		// startLoginWithOptions.
		mFragmentClazz = (Class) intent.getSerializableExtra("fragmentClazz");
		isNormalLogin = intent.getBooleanExtra("is_normal_login", true);
		Log.e("TAG", "ActivityStartAccount mIsNormalLogin: " + isNormalLogin);
		fragmentBundle = intent.getBundleExtra("KEY_BUNDLE");
	}

	@Override
	protected void onInitViews() {
		switchFragment(mFragmentClazz, fragmentBundle);
	}

	/**
	 * Finishes every stacked activity before launching. No is_normal_login extra or bundle is
	 * sent, so isNormalLogin stays true.
	 */
	public static void startWithFragment(final Context context, Class<? extends Fragment> fragmentClazz) {
		ActivityStack.getInstance().finishAll();
		Intent intent = new Intent(context, ActivityStartAccount.class);
		intent.putExtra("fragmentClazz", fragmentClazz);
		// NEW_TASK is needed because the context passed in may not be an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 登录入口
	 *
	 * @param context           上下文
	 * @param isNormalLoginType 是否是普通登录
	 */
	public static void startLogin(Context context, boolean isNormalLoginType) {
		startLoginWithOptions(context, isNormalLoginType, false);
	}

	/**
	 * 登录入口.
	 *
	 * @param context           上下文
	 * @param isNormalLoginType 是否是普通登录
	 * @param loginTranslucent  半透明
	 */
	public static void startLoginWithOptions(Context context, boolean isNormalLoginType, boolean loginTranslucent) {
		List<Account> userList = AccountDbManager.getInstance(context).getAccountList();
		Intent intent = new Intent(context, ActivityStartAccount.class);
		Class initClazz;
		Bundle bundle = null;
		if (loginTranslucent) {
			bundle = new Bundle();
			bundle.putBoolean("login_translucent", true);
		}

		// Example: with no saved accounts and loginTranslucent false, the bundle holds only
		// login_go_back=true and PhoneLoginFragment opens. With saved accounts and
		// loginTranslucent false, no bundle is sent and SelectAccountFragment opens.
		if (userList == null || userList.size() == 0) {
			initClazz = PhoneLoginFragment.class;
			if (bundle == null) {
				bundle = new Bundle();
			}
			bundle.putBoolean("login_go_back", true);
		} else {
			initClazz = SelectAccountFragment.class;
		}

		// Only a normal login clears the existing activities. Any other login opens on top of
		// them.
		if (isNormalLoginType) {
			ActivityStack.getInstance().finishAll();
		}

		if (bundle != null) {
			intent.putExtra("KEY_BUNDLE", bundle);
		}

		intent.putExtra("fragmentClazz", initClazz);
		intent.putExtra("is_normal_login", isNormalLoginType);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);

	}

	@Override
	public boolean isSatisfied() {
		return this.isNormalLogin;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK is passed on to this activity's own caller. Every result, whatever its code,
		// is then forwarded to the current fragment.
		if (resultCode == RESULT_OK) {
			//传递RESULT_OK
			setResult(RESULT_OK);
		}
		Fragment fragment = getCurrentFragment();
		fragment.onActivityResult(requestCode, resultCode, data);
	}
}
