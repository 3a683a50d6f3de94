/*
 * Debug and verbose logging through Android's Log; String.valueOf turns a null message into
 * "null", which Log would not accept.
 */
package com.brimemex.fatigue.util;

import android.util.Log;

public class LogUtil {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }
}
