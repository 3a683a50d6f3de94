/*
 * Hosts the real-name verification fragment. Both starters pack their flags into a "KEY_BUNDLE"
 * bundle and launch with SINGLE_TOP; the "WithSource" variant also adds the login way and platform
 * under the LoginHelper keys. onInitData reads only the normal-login and hide-last-view flags and
 * passes the bundle to the fragment unchanged, and isSatisfied reports the normal-login flag to
 * LoginManager. The startRealNameAuth methods reject a null context and fix the fragment to
 * RealNameFragment.
 */
package com.evdavan.sdk.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.evdavan.sdk.common.LoginHelper;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.ui.BaseActivity;

public class ActivityRealName extends BaseActivity implements LoginManager.Condition {

    private Bundle bundle;
    /**
     * False when no bundle arrives; the starters here never put "is_hide_last_view", so the
     * getBoolean default of true applies and the previous screen is hidden.
     */
    private boolean isHideLastView;

    private boolean isNormalLogin = true;

    @Override
    protected void onInitData(Intent intent) {
        mFragmentClazz = (Class<? extends Fragment>) intent.getSerializableExtra("fragmentClazz");
        bundle = intent.getBundleExtra("KEY_BUNDLE");
        if (bundle != null) {
            isNormalLogin = bundle.getBoolean("is_normal_login", true);
            isHideLastView = bundle.getBoolean("is_hide_last_view", true);
        }
        setHideRootView(isHideLastView);
    }

    @Override
    protected void onInitViews() {
        // Passes the caller's bundle rather than mFragmentBundle; it is null if the intent had no
        // "KEY_BUNDLE".
        switchFragment(mFragmentClazz, bundle);
    }

    public static void startRealNameFragment(Context context, Class<? extends Fragment> clazz,
                                             boolean isNeedLoginAgain, boolean isForceRealName, boolean isNormalLogin, String source, boolean isSmsLogin) {
        Intent intent = new Intent(context, ActivityRealName.class);
        intent.putExtra("fragmentClazz", clazz);
        Bundle bundle = new Bundle();
        // Flags are read by the fragment, not by this activity; only "is_normal_login" is
        // consulted here.
        bundle.putBoolean("EXTRA_IS_BEFORE_LOGIN", isNeedLoginAgain);
        bundle.putBoolean("extra_wether_force_realname", isForceRealName);
        bundle.putBoolean("is_normal_login", isNormalLogin);
        bundle.putString("source", source);
        bundle.putBoolean("extra_is_sms_or_third_login", isSmsLogin);
        intent.putExtra("KEY_BUNDLE", bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    public static void startRealNameWithSource(Context context, Class<? extends Fragment> clazz,
                                               boolean isNeedLoginAgain, boolean isForceRealName, boolean isNormalLogin, String source, boolean isSmsLogin, String loginWayValue, String loginPlatformValue) {
        Intent intent = new Intent(context, ActivityRealName.class);
        intent.putExtra("fragmentClazz", clazz);
        Bundle bundle = new Bundle();
        bundle.putBoolean("EXTRA_IS_BEFORE_LOGIN", isNeedLoginAgain);
        bundle.putBoolean("extra_wether_force_realname", isForceRealName);
        bundle.putBoolean("is_normal_login", isNormalLogin);
        bundle.putString("source", source);
        bundle.putBoolean("extra_is_sms_or_third_login", isSmsLogin);

        // The only difference from startRealNameFragment is these two extra login keys.
        bundle.putString(LoginHelper.loginWay, loginWayValue);
        bundle.putString(LoginHelper.loginPlatform, loginPlatformValue);

        intent.putExtra("KEY_BUNDLE", bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    public boolean isSatisfied() {
        return isNormalLogin;
    }

    public static void startRealNameAuth(Context context,
                                         boolean isNeedLoginAgain, boolean isForceRealName, boolean isNormalLogin, String source, boolean isSmsLogin) {
        // Fails fast on a null context before any intent is built.
        if (context == null) {
            throw new IllegalArgumentException("context can't be null!");
        }
        startRealNameFragment(context, RealNameFragment.class, isNeedLoginAgain, isForceRealName, isNormalLogin, source, isSmsLogin);
    }

    public static void startRealNameAuthWithSource(Context context,
                                                   boolean isNeedLoginAgain, boolean isForceRealName, boolean isNormalLogin, String source, boolean isSmsLogin, String loginWayValue, String loginPlatformValue) {
        if (context == null) {
            throw new IllegalArgumentException("context can't be null!");
        }
        // Same as startRealNameAuth, plus the login way and platform values.
        startRealNameWithSource(context, RealNameFragment.class, isNeedLoginAgain, isForceRealName, isNormalLogin, source, isSmsLogin, loginWayValue, loginPlatformValue);
    }
}
