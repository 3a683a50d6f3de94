/* Stand-in for part of the OneSDK framework (com.brimemex.onesdk, not served by any registry). */
package com.brimemex.onesdk.onesdkcore.framework;

/** The result of exchanging the channel account for a OneSDK login. */
public interface IOneSDKChannelLogin {
    void onOneSDKChannelLoginSucceed(String message);

    void onOneSDKChannelLoginFailed(int code, String message);
}
