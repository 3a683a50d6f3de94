package com.evdavan.pay.util;

import android.content.Context;

/**
 * Whether the pay plugin (a separate pay app the server can hand payments to) is present. This
 * build ships none, so orders ask for the in-app pay page (plugin=0).
 */
public class PluginUtil {

    public static boolean isPluginEnabled(Context context) {
        return false;
    }
}
