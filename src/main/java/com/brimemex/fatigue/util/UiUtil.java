package com.brimemex.fatigue.util;

import android.content.Context;

public class UiUtil {

    /**
     * Resources are looked up by name in the app's package; 0 when there is none.
     */
    public static int getResId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getPixelByDIP(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
