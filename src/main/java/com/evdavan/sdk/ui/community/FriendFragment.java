package com.evdavan.sdk.ui.community;

import android.view.View;

import com.evdavan.sdk.ui.BaseFragment;

/**
 * A community member's page (arguments uid, friendSource and friend).
 */
public class FriendFragment extends BaseFragment {

    @Override
    protected void onInitTitle(boolean isSupportFullScreenStatusBar) {
        super.onInitTitle(true);
    }

    @Override
    protected View onInitView(View rootView) {
        return null;
    }
}
