package com.evdavan.pay.config;

import com.evdavan.pay.util.StorageUtil;

/**
 * Whether the SDK may keep data on shared storage: init (run once storage permission is granted)
 * checks that the storage can be written; account data is synced only then.
 */
public class PayConfig {

    private static boolean enabled;

    public static void init() {
        enabled = StorageUtil.isAvailable();
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
