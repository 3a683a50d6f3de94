/*
 * Hosts an auth-code fragment whose class and arguments come from the caller. start() puts the
 * class and a bundle into the intent with SINGLE_TOP, so if this activity is already on top,
 * onNewIntent rereads the new intent and switches to the new fragment instead of opening a second
 * copy. isSatisfied reports the "is_normal_login" flag to LoginManager.
 */
package com.evdavan.sdk.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.ui.BaseActivity;

public class ActivityAuthCode extends BaseActivity implements LoginManager.Condition {

    private boolean isHideLastView;
    private Bundle bundle;
    private boolean isNormalLogin = true;

    protected String account;
    protected String countryId;

    @Override
    protected void onInitData(Intent intent) {
        // Unchecked cast; the extra is expected to be the fragment class put there by start().
        mFragmentClazz = (Class<? extends Fragment>) intent.getSerializableExtra("fragmentClazz");
        bundle = intent.getBundleExtra("KEY_BUNDLE");
        if (bundle != null) {
            // Keys missing from a present bundle default to true; with no bundle at all,
            // isHideLastView stays false and isNormalLogin stays true.
            isNormalLogin = bundle.getBoolean("is_normal_login", true);
            isHideLastView = bundle.getBoolean("is_hide_last_view", true);
            countryId = bundle.getString("countryId");
            account = bundle.getString("account");
        }
        setHideRootView(isHideLastView);
    }

    @Override
    protected void onInitViews() {
        switchFragment(mFragmentClazz, bundle);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Rereads every field from the new intent, including the hide-root-view setting, before
        // switching fragments.
        onInitData(intent);
        switchFragment(mFragmentClazz, bundle);
    }

    public static void start(Context context, Class<? extends Fragment> clazz, Bundle bundle, boolean isNormalLogin) {
        Intent intent = new Intent(context, ActivityAuthCode.class);
        intent.putExtra("fragmentClazz", clazz);
        // Writes the flag into the caller's own bundle, so that bundle must not be null.
        bundle.putBoolean("is_normal_login", isNormalLogin);
        intent.putExtra("KEY_BUNDLE", bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    public boolean isSatisfied() {
        return isNormalLogin;
    }

}
