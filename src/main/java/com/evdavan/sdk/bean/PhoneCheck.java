package com.evdavan.sdk.bean;

/**
 * Whether a cellphone number already has an account.
 */
public class PhoneCheck {

    private boolean registered;

    public boolean isRegistered() {
        return registered;
    }
}
