/*
 * Shows GameActivateFragment with the base class's fragment bundle.
 */
package com.evdavan.sdk.ui.login;

import com.evdavan.sdk.ui.BaseActivity;

public class ActivityGameActivate extends BaseActivity {

    @Override
    protected void onInitViews() {
        switchFragment(GameActivateFragment.class, mFragmentBundle);
    }
}
