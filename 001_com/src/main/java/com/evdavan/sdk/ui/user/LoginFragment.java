package com.evdavan.sdk.ui.user;

import android.view.View;

import com.evdavan.sdk.ui.BaseFragment;

/**
 * The player's messages, opened from the account centre and the float window's message button.
 */
public class LoginFragment extends BaseFragment {

    @Override
    protected void onInitTitle(boolean isSupportFullScreenStatusBar) {
        super.onInitTitle(true);
        mTitleLayout.setTitle(getResString("lib_my_message"));
    }

    @Override
    protected View onInitView(View rootView) {
        return null;
    }
}
