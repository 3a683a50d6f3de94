/* Stand-in for part of the OneSDK framework (com.brimemex.onesdk, not served by any registry). */
package com.brimemex.onesdk.onesdkcore.openonesdk;

/** What the game pays for: the game's order number, product, price and role. */
public class OneSDKOrderParams {
    private final String mOrderNum;
    private final int mPrice;
    private final int mServerId;
    private final String mRoleId;
    private final String mProductId;
    private final String mProductName;
    private final String mProductDesc;
    private final int mProductCount;
    private final String mExt;

    public OneSDKOrderParams(String orderNum, int price, int serverId, String roleId, String productId,
                             String productName, String productDesc, int productCount, String ext) {
        mOrderNum = orderNum;
        mPrice = price;
        mServerId = serverId;
        mRoleId = roleId;
        mProductId = productId;
        mProductName = productName;
        mProductDesc = productDesc;
        mProductCount = productCount;
        mExt = ext;
    }

    public String getOrderNum() {
        return mOrderNum;
    }

    public int getPrice() {
        return mPrice;
    }

    public int getServerId() {
        return mServerId;
    }

    public String getRoleId() {
        return mRoleId;
    }

    public String getProductId() {
        return mProductId;
    }

    public String getProductName() {
        return mProductName;
    }

    public String getProductDesc() {
        return mProductDesc;
    }

    public int getProductCount() {
        return mProductCount;
    }

    public String getExt() {
        return mExt;
    }
}
