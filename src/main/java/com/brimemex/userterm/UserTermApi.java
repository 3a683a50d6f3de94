package com.brimemex.userterm;

import android.content.Context;

import com.brimemex.userterm.net.callback.IUserTermCallback;

/**
 * 用户协议入口: every call goes to one UserTerm.
 */
public enum UserTermApi {

    INSTANCE;

    private final UserTerm mUserTerm = new UserTerm();

    public void init(int appId, String appKey, int channelId) {
        mUserTerm.init(appId, appKey, channelId);
    }

    /**
     * The context must be an Activity; the callback gets agree() or disagree().
     */
    public void openUserTerm(Context context, IUserTermCallback userTermCallback) {
        mUserTerm.openUserTerm(context, userTermCallback);
    }

    public void openComplianceOnWebView(Context context) {
        mUserTerm.openComplianceOnWebView(context);
    }
}
