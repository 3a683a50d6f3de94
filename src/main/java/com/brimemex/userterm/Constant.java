package com.brimemex.userterm;

import android.content.Context;

import com.brimemex.fatigue.util.UiUtil;

/**
 * Resource lookups by name (getResId comes from UiUtil).
 */
public class Constant extends UiUtil {

    public static String getResString(Context context, String name) {
        return context.getString(getResId(context, name, "string"));
    }
}
