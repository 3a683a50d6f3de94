package com.evdavan.sdk.ui.helper;

import android.graphics.Bitmap;

/**
 * Holds the photo a screen picked (for an avatar or a post) until the screen goes away; release
 * frees its pixels.
 */
public class PhotoSelector {

    private Bitmap photo;

    public void release() {
        if (photo != null) {
            photo.recycle();
            photo = null;
        }
    }
}
