/* Stand-in for part of the OneSDK framework (com.brimemex.onesdk, not served by any registry). */
package com.brimemex.onesdk.onesdkcommon.onesdkparams;

import com.brimemex.onesdk.onesdkcore.param.BaseOrderParams;

/** An order as a channel prepares it, with what a simulator login adds. */
public class CommonOrderParams extends BaseOrderParams {
    private final String mOrderNum;
    private final int mPrice;
    private final int mServerId;
    private final String mProductId;
    private final String mProductName;
    private final String mExt;
    private boolean mSimulatorLogin;
    private String mRoleId;
    private String mChannelToken;
    private String mRealPlatformId;

    public CommonOrderParams(String orderNum, int price, int serverId, String productId, String productName, String ext) {
        mOrderNum = orderNum;
        mPrice = price;
        mServerId = serverId;
        mProductId = productId;
        mProductName = productName;
        mExt = ext;
    }

    public void setSimulatorLogin(boolean simulatorLogin) {
        mSimulatorLogin = simulatorLogin;
    }

    public boolean isSimulatorLogin() {
        return mSimulatorLogin;
    }

    public void setRoleId(String roleId) {
        mRoleId = roleId;
    }

    public void setChannelToken(String channelToken) {
        mChannelToken = channelToken;
    }

    public void setRealPlatformId(String realPlatformId) {
        mRealPlatformId = realPlatformId;
    }

    @Override
    public String toString() {
        return "orderNum=" + mOrderNum + " price=" + mPrice + " serverId=" + mServerId + " productId=" + mProductId
                + " productName=" + mProductName + " ext=" + mExt + " simulatorLogin=" + mSimulatorLogin
                + " roleId=" + mRoleId + " realPlatformId=" + mRealPlatformId
                + (mChannelToken == null ? "" : " channelToken=(set)");
    }
}
