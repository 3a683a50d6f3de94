package com.evdavan.sdk.bean;

/**
 * What the game gave initAppInfo: app id, app key (also the signing key) and the channel id.
 */
public class PlatformInfo {

    private int id;
    private String name;
    private int code;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
