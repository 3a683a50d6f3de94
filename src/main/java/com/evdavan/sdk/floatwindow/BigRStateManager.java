package com.evdavan.sdk.floatwindow;

/**
 * What the key-account (big R) query asks about: the server and the role the game set.
 */
public class BigRStateManager {

    private static final BigRStateManager INSTANCE = new BigRStateManager();

    public static BigRStateManager getInstance() {
        return INSTANCE;
    }

    /** The server of the current role. */
    public int getQueryType() {
        return KefuInfo.getInstance().getServerId();
    }

    /** The current role. */
    public String getBoundRoleId() {
        return KefuInfo.getInstance().getRoleId();
    }
}
