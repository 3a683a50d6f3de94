/* Stand-in for part of the OneSDK framework (com.brimemex.onesdk, not served by any registry). */
package com.brimemex.onesdk.onesdkcore.framework;

public interface IChannelLogout {
    void onChannelLogoutSucceed();
}
