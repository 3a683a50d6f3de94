package com.evdavan.sdk.bean;

/**
 * A forum reply just posted: its post id and floor number.
 */
public class ThreadReply {

    private int pid;
    private String number;

    public int getPid() {
        return pid;
    }

    public String getNumber() {
        return number;
    }
}
