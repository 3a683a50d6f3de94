/* Stand-in for part of the OneSDK framework (com.brimemex.onesdk, not served by any registry). */
package com.brimemex.onesdk.onesdkcore.framework;

/** The channel's init result. */
public interface IChannelInit {
    void onChannelInitSucceed();

    void onChannelInitFail(String message);
}
