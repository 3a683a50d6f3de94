package com.evdavan.sdk.ui.person;

import android.view.View;

import com.evdavan.sdk.ui.BaseFragment;

/**
 * A page of the community under the community's title: the player's forum (argument
 * forum_show_type: forum_show_normal, or forum_show_customer for the customer-service forum).
 */
public class ForumShowFragment extends BaseFragment {

    @Override
    protected void onInitTitle(boolean isSupportFullScreenStatusBar) {
        super.onInitTitle(true);
        mTitleLayout.setTitle(getResString("FloatView_Btn_Community"));
    }

    @Override
    protected View onInitView(View rootView) {
        return null;
    }
}
