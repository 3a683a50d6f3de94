package com.evdavan.sdk.ui.user;

import android.view.View;

import com.evdavan.sdk.ui.BaseFragment;

/**
 * A conversation with another player (arguments comeFrom, toUserId and toUserName), titled with
 * that player's name.
 */
public class ChatFragment extends BaseFragment {

    @Override
    protected void onInitTitle(boolean isSupportFullScreenStatusBar) {
        super.onInitTitle(true);
        mTitleLayout.setTitle(getArguments() != null ? getArguments().getString("toUserName", "") : "");
    }

    @Override
    protected View onInitView(View rootView) {
        return null;
    }
}
