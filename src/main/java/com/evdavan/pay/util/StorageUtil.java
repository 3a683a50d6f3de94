package com.evdavan.pay.util;

import android.os.Environment;

/**
 * Whether shared (external) storage can be written.
 */
public class StorageUtil {

    public static boolean isAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
