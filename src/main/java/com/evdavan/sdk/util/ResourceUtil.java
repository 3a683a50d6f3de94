/*
 * Looks up resources by name at run time in the calling app's package, so code can reach layouts,
 * view IDs and strings without compiled R references.
 */
package com.evdavan.sdk.util;

import android.content.Context;

public class ResourceUtil {

    public static int getResourceId(Context context, String name, String defType) {
        return context.getResources().getIdentifier(name, defType, context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return getResourceId(context, name, "layout");
    }

    public static int getIdId(Context context, String name) {
        return getResourceId(context, name, "id");
    }

    public static String getString3(Context context, String name) {
        int id = getResourceId(context, name, "string");
        // getIdentifier yields 0 for an unknown name, and getString(0) then throws.
        return context.getResources().getString(id);
    }

}
