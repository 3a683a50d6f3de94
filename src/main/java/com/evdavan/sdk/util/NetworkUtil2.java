package com.evdavan.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The app's channel id, name and version, as the SDK reports them.
 */
public class NetworkUtil2 {

    /**
     * The channel id the app is published under (CorePlatform keeps it as the channel): the
     * manifest's meta-data "evdavan_channel_id", 0 when it is missing.
     */
    public static int getNetworkType(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? 0 : info.metaData.getInt("evdavan_channel_id", 0);
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** The app's label, as the permission tips name it. */
    public static String getAppName(Activity activity) {
        return String.valueOf(activity.getApplicationInfo().loadLabel(activity.getPackageManager()));
    }

    /** The app's version name, "" when the package cannot be read. */
    public static String getAppVersion(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
