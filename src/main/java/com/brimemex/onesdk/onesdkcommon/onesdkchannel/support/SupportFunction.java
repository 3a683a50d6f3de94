package com.brimemex.onesdk.onesdkcommon.onesdkchannel.support;

import android.app.Activity;

import com.brimemex.onesdk.onesdkcore.openonesdk.IOneSDKListener;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKParam;

/**
 * A channel function that SupportFunctionRegistry holds under its name.
 */
public interface SupportFunction {
    String getFunctionName();

    void callFunction(Activity activity, OneSDKParam onesdkParam, IOneSDKListener... listeners);
}
