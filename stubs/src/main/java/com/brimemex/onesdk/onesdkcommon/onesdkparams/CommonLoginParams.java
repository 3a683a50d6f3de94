/* Stand-in for part of the OneSDK framework (com.brimemex.onesdk, not served by any registry). */
package com.brimemex.onesdk.onesdkcommon.onesdkparams;

/** The channel account that a OneSDK login is made from. */
public class CommonLoginParams {
    private String mChannelUid;
    private String mChannelToken;

    public String getChannelUid() {
        return mChannelUid;
    }

    public void setChannelUid(String channelUid) {
        mChannelUid = channelUid;
    }

    public String getChannelToken() {
        return mChannelToken;
    }

    public void setChannelToken(String channelToken) {
        mChannelToken = channelToken;
    }
}
