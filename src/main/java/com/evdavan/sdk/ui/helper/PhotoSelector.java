package com.evdavan.sdk.ui.helper;

/**
 * The photo picker a screen may hold; BaseFragment releases it when the screen goes away. This
 * build has no photo picking, so there is nothing to free.
 */
public class PhotoSelector {

    public void release() {
    }
}
