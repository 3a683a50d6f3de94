/*
 * Shows a message to the player as an Android toast; each call builds and shows a new toast at
 * once, short or long.
 */
package com.brimemex.fatigue.certify.util;

import android.content.Context;
import android.widget.Toast;

public class ToastManager {

    public static void makeShortToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void makeToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }
}
