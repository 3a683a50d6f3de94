package com.brimemex.onesdk.onesdkcommon.onesdkchannel.support;

import android.app.Activity;

import com.evdavan.sdk.EvdavanPlatform;
import com.brimemex.onesdk.onesdkcore.openonesdk.IOneSDKListener;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKParam;

public class ShowBigRService implements SupportFunction {
    @Override
    public String getFunctionName() {
        return "funShowBigRService";
    }

    @Override
    public void callFunction(Activity activity, OneSDKParam onesdkParam, IOneSDKListener... listeners) {
        // Opens the service page of the last loadBigRState query; no listener is called.
        EvdavanPlatform.getInstance().showBigRService(activity);
    }
}
