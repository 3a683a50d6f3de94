/*
 * Hosts SendEmailFragment for register and bind-phone flows, whatever "extra_fragment_type" says:
 * onInitData copies the flags from the intent extras into mFragmentBundle, each with a fixed
 * default, and onInitViews shows the fragment with that bundle. isSatisfied reports the
 * normal-login flag to LoginManager.
 */
package com.evdavan.sdk.ui.login;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.ui.BaseActivity;

public class ActivityRegister extends BaseActivity implements LoginManager.Condition {

    private int fragmentType;
    private boolean isVerifyPhoneState;

    private boolean isNormalLogin = true;

    @Override
    protected void onInitData(Intent intent) {
        // Each flag falls back to its default when the extra is missing.
        fragmentType = intent.getIntExtra("extra_fragment_type", 0);
        isVerifyPhoneState = intent.getBooleanExtra("is_verify_phone_state", false);
        isNormalLogin = intent.getBooleanExtra("is_normal_login", true);
        boolean bindPhoneWhenLogin = intent.getBooleanExtra("extra_type_info_bind_phone_when_login", false);
        Log.e("TAG", "ActivityLogin mIsNormalLogin: " + isNormalLogin);
        mFragmentBundle.putInt("extra_fragment_type", fragmentType);
        mFragmentBundle.putBoolean("is_verify_phone_state", isVerifyPhoneState);
        mFragmentBundle.putBoolean("extra_type_info_bind_phone_when_login", bindPhoneWhenLogin);
        mFragmentBundle.putBoolean("EXTRA_BIND_PHONE_IS_CANCELABLE", intent.getBooleanExtra("EXTRA_BIND_PHONE_IS_CANCELABLE", false));
        mFragmentBundle.putBoolean("EXTRA_BIND_PHONE_IS_LOGINED_WHEN_BE_CANCELED",
                intent.getBooleanExtra("EXTRA_BIND_PHONE_IS_LOGINED_WHEN_BE_CANCELED", false));

        // Defaults to true, unlike the other flags, which default to false.
        mFragmentBundle.putBoolean("EXTRA_IS_LOGINED_WHEN_REAL_NAME_AUTHCATED",
                intent.getBooleanExtra("EXTRA_IS_LOGINED_WHEN_REAL_NAME_AUTHCATED", true));

        mFragmentBundle.putBoolean("extra_is_full_screen", intent.getBooleanExtra("extra_is_full_screen", false));
    }

    @Override
    protected void onInitViews() {

        // The fragment class is fixed; fragmentType only travels in the bundle.
        switchFragment(SendEmailFragment.class, mFragmentBundle);
    }

    /**
     * Sets only the type, normal-login and full-screen extras (plus "forget_password_type"); the
     * phone-state and bind-phone flags fall back to false and the real-name flag to true.
     */
    public static void startRegister(Context context, int fragmentType, int forgetPasswordType, boolean isNormalLogin, boolean isFullScreen) {
        Intent intent = new Intent(context, ActivityRegister.class);
        intent.putExtra("extra_fragment_type", fragmentType);
        intent.putExtra("forget_password_type", forgetPasswordType);
        intent.putExtra("is_normal_login", isNormalLogin);
        intent.putExtra("extra_is_full_screen", isFullScreen);

        context.startActivity(intent);
    }

    @Override
    public boolean isSatisfied() {
        return isNormalLogin;
    }
}
