package com.evdavan.sdk.bean;

/**
 * The real-name rule from the app configuration: its mode (status) and the tips shown with it.
 */
public class RealNameConfig {

    /** The mode in which no real-name check is asked before paying. */
    public static final int NOT_REQUIRED = 0;

    private int status;
    private String tips;

    public RealNameConfig() {
    }

    public RealNameConfig(int status, String tips) {
        this.status = status;
        this.tips = tips;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }
}
