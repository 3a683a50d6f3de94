/*
 * Stand-in for the OneSDK framework's advanced API (com.brimemex.onesdk, not served by any
 * registry): the channel's own functions, called by name.
 */
package com.brimemex.onesdk.onesdkcore.onesdk;

import com.brimemex.onesdk.onesdkcore.openonesdk.IOneSDKListener;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKParam;

public interface IOneSDKAPIAdvanced {
    boolean onesdkCommonIsSupportFunction(String functionName);

    void onesdkCommonCallFunction(String functionName, OneSDKParam param, IOneSDKListener... listeners);
}
