package com.evdavan.sdk.manager;

import android.content.Context;

/**
 * The state a login leaves behind until it ends: the credentials and contact details kept while
 * a login waits for real-name authentication (LoginManager's "lib_loginTempInfo").
 */
public class LoginStateManager {

    private static final LoginStateManager INSTANCE = new LoginStateManager();

    public static LoginStateManager getInstance() {
        return INSTANCE;
    }

    /** Clears it, on a finished login and on logout. */
    public void reset(Context context) {
        LoginManager.getInstance().clearTempLoginInfo(context);
    }
}
