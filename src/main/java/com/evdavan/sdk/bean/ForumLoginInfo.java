package com.evdavan.sdk.bean;

/**
 * The forum config of the app (module login): its forum and its customer-service forum.
 */
public class ForumLoginInfo {

    private int fid;
    private int customerFid;

    public int getFid() {
        return fid;
    }

    public int getCustomerFid() {
        return customerFid;
    }
}
