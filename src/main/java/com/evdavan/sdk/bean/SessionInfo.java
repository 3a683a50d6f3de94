package com.evdavan.sdk.bean;

/**
 * The terms to show before login: first is the terms page url, second the page shown on disagreeing.
 */
public class SessionInfo {

    private String first;
    private String second;

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }
}
