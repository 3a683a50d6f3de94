/*
 * Static lookups of device and app facts: model and OS release from Build, the ANDROID_ID from
 * secure settings, a fixed device type, and this app's version name and code. Both version getters
 * share getPackageInfo and turn its null into "" or 0, so callers never see an exception.
 */
package com.brimemex.fatigue.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

public class SystemUtil {

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The analytics device id: the system's ANDROID_ID.
     */
    public static String getDfgaUdid(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The MIIT OAID needs a vendor's OAID service, which this build carries none of, so there is no
     * OAID to send.
     */
    public static String getMiitOAID(Context context) {
        return "";
    }

    public static String getDeviceTpe() {
        return "android";
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    /**
     * The versionCode field is deprecated on newer Android, so the warning is suppressed here and
     * the int value is still returned.
     */
    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * Looks up this app's own package with flags 0; NameNotFoundException becomes null, which the
     * two version getters turn into "" or 0.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
