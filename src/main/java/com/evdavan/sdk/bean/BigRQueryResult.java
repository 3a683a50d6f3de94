package com.evdavan.sdk.bean;

/**
 * The key-account (big R) query reply: status 1 means the role is served, url is its service page.
 */
public class BigRQueryResult {

    private int status;
    private String url;

    public int getStatus() {
        return status;
    }

    public String getUrl() {
        return url;
    }
}
