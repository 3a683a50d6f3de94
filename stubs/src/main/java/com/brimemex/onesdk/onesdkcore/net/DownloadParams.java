/* Stand-in for part of the OneSDK framework (com.brimemex.onesdk, not served by any registry). */
package com.brimemex.onesdk.onesdkcore.net;

public class DownloadParams {
    /** The OneSDK server environment a channel picks. */
    public enum NetMode {
        MAINLAND_ONLINE
    }
}
