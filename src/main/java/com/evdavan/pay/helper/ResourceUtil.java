package com.evdavan.pay.helper;

import android.content.Context;

/**
 * resource util
 *
 */

public class ResourceUtil {

    public static String getPayResultAction(Context context) {
        // For package "com.example.game" this gives "com.example.game.action.pay.result".
        return context.getApplicationInfo().packageName + ".action.pay.result";
    }


    /**
     * 获取资源ID
     *
     * @param context      context  用于获取包名
     * @param resourceName 资源名称
     * @param type         resourceType 参见R类的静态内部类
     * @return 如果资源存在返回对应的ID,否则返回0
     */
    public static int getResourceId(Context context, String resourceName, String type) {
        // Looks up in the host app's package and returns 0 when the resource is missing.
        return context.getResources().getIdentifier(resourceName, type, context.getPackageName());
    }

    public static String getStringResource(Context context, String resourceName) {
        // A missing name gives id 0, and getString then throws Resources.NotFoundException.
        return context.getResources().getString(getResourceId(context, resourceName, "string"));
    }
}
