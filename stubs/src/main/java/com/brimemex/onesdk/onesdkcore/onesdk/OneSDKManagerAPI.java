/*
 * Stand-in for the OneSDK framework's entry point (com.brimemex.onesdk, not served by any
 * registry): a small working replacement that loads the channel its config names and hands out
 * the API object.
 */
package com.brimemex.onesdk.onesdkcore.onesdk;

import android.app.Activity;

import com.brimemex.onesdk.onesdkcore.framework.OneSDKAPI;

public enum OneSDKManagerAPI {
    INSTANCE;

    private OneSDKAPI mOneSDKAPI;

    /** Loads the channel for this activity; a second call with the same activity keeps the loaded one. */
    public void initOneSDKAPI(Activity activity) {
        if (mOneSDKAPI == null || mOneSDKAPI.getActivity() != activity) {
            mOneSDKAPI = new OneSDKAPI(activity);
        }
    }

    public OneSDKAPI getOneSDKAPI() {
        return mOneSDKAPI;
    }

    public IOneSDKAPIAdvanced getOneSDKAPIAdvanced() {
        return mOneSDKAPI;
    }
}
