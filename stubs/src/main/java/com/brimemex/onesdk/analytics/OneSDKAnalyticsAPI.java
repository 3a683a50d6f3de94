/*
 * Stand-in for the OneSDK analytics module (com.brimemex.onesdk.analytics, not served by any
 * registry): it logs each event with the role's fields and sends nothing.
 */
package com.brimemex.onesdk.analytics;

import android.util.Log;

import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKUserInfo;

public class OneSDKAnalyticsAPI {
    private static final String TAG = "OneSDKAnalytics";
    private static final OneSDKAnalyticsAPI INSTANCE = new OneSDKAnalyticsAPI();

    public static OneSDKAnalyticsAPI getInstance() {
        return INSTANCE;
    }

    public void trackEventRoleCreate(OneSDKUserInfo userInfo, String serverIp, String serverPort) {
        track("roleCreate", userInfo, serverIp, serverPort);
    }

    public void trackEventRoleLogin(OneSDKUserInfo userInfo, String serverIp, String serverPort) {
        track("roleLogin", userInfo, serverIp, serverPort);
    }

    private void track(String event, OneSDKUserInfo userInfo, String serverIp, String serverPort) {
        Log.i(TAG, event + " " + userInfo + " server=" + serverIp + ":" + serverPort);
    }
}
