/*
 * Shows a short toast of the message, and does nothing when the context or the message is null.
 */
package com.evdavan.sdk.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts for the SDK's messages.
 */
public class ToastUtil {

    public static void show(Context context, String message) {
        if (context != null && message != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
}
