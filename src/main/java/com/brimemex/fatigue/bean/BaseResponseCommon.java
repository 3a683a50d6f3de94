package com.brimemex.fatigue.bean;

/**
 * Every server answer: code 0 is success, msg is shown to the player.
 */
public class BaseResponseCommon {

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
