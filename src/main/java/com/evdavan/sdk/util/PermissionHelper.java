/*
 * Wraps runtime requests for the storage, camera and phone-state permissions around the
 * PermissionUtil dialog flow. Its three result lists are reduced to one yes/no for the caller's
 * listener. Each request formats the app name into localized tip strings and passes a one-entry
 * map from the Android permission to its display name. The Context-taking methods cast the context
 * to Activity, so an Activity must be passed. hasPermission checks the current grant at once,
 * without a dialog.
 */
package com.evdavan.sdk.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.evdavan.pay.util.StorageUtil;
import com.wanmei.permission.newapi.PermissionUtil;

import java.util.LinkedHashMap;
import java.util.List;

public class PermissionHelper {

    /**
     * 是否已授权权限
     */
    public static boolean hasPermission(Context context, String permission) {
        // checkCallingOrSelfPermission also counts the app's own grants, so permissions the app
        // itself holds report true.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }


    public static boolean hasStoragePermission(Context context) {
        return hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static void requestStoragePermission(final Context context, boolean isShowRequestDialog,
                                                final PermissionResultListener listener) {
        String appName = NetworkUtil2.getAppName((Activity) context);
        String text = String.format(ResourceUtil.getString3(context,"lib_permission_sdcard_tips_1"), appName);
        String textNo = ResourceUtil.getString3(context,"lib_permission_sdcard_tips_2");
        textNo = String.format(textNo, appName);
        // The first two tips share one text and the third uses the "_2" string; each resource is a
        // format pattern whose placeholder takes appName.
        String[] tips = new String[]{text, text, textNo};
        LinkedHashMap<String, String> permissions = new LinkedHashMap<>();
        permissions.put(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                ResourceUtil.getString3(context,"lib_permission_sdcard"));
        PermissionUtil.requestPermission((Activity) context, isShowRequestDialog, tips, permissions, new PermissionUtil.PermissionCallback() {
            @Override
            public void onPermissionResult(List<String> authorizedPermissions,
                                           List<String> deniedPermissions, List<String> disabledPermissions) {
                // Only the storage permission in the granted list counts. Even then, if
                // StorageUtil reports storage unavailable, a toast is shown and the listener gets
                // false, so a grant alone is not enough.
                for (String sr : authorizedPermissions) {
                    if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(sr)) {
                        if(StorageUtil.isAvailable()) {
                            listener.onPermissionResult(true);
                        } else {
                            ToastUtil.show(context,
                                    ResourceUtil.getString3(context,"lib_tips_storage_error"));
                            listener.onPermissionResult(false);
                        }
                        return;
                    }
                }
                // Reached when the permission was denied or disabled; in every case the listener
                // is called exactly once per callback.
                listener.onPermissionResult(false);
            }
        });
    }

    public static void requestCameraPermission(final Context context,
                                               final PermissionResultListener listener) {
        String appName = NetworkUtil2.getAppName((Activity) context);
        String text = String.format(ResourceUtil.getString3(context,"lib_permission_camera_tips_1"), appName);
        String textNo = ResourceUtil.getString3(context,"lib_permission_camera_tips_2");
        textNo = String.format(textNo, appName);
        String[] tips = new String[]{text, text, textNo};
        LinkedHashMap<String, String> permissions = new LinkedHashMap<>();
        permissions.put(Manifest.permission.CAMERA,
                ResourceUtil.getString3(context,"lib_permission_camera"));
        // Unlike the other two requests, the camera request always passes true for the dialog
        // flag.
        PermissionUtil.requestPermission((Activity) context, true, tips, permissions, new PermissionUtil.PermissionCallback() {
            @Override
            public void onPermissionResult(List<String> authorizedPermissions,
                                           List<String> deniedPermissions, List<String> disabledPermissions) {
                for (String sr : authorizedPermissions) {
                    if (Manifest.permission.CAMERA.equals(sr)) {
                        listener.onPermissionResult(true);
                        return;
                    }
                }
                listener.onPermissionResult(false);
            }
        });
    }

    public static void requestPhoneStatePermission(final Activity context,
                                                   boolean isShowRequestDialog,
                                                   final PermissionResultListener listener) {
        String appName = NetworkUtil2.getAppName(context);
        String text = String.format(ResourceUtil.getString3(context,"lib_permission_phone_state_tips_1"), appName);
        String textNo = ResourceUtil.getString3(context,"lib_permission_phone_state_tips_2");
        textNo = String.format(textNo, appName);
        String[] tips = new String[]{text, text, textNo};
        LinkedHashMap<String, String> permissions = new LinkedHashMap<>();
        permissions.put(Manifest.permission.READ_PHONE_STATE,
                ResourceUtil.getString3(context,"lib_permission_phone_state"));
        PermissionUtil.requestPermission(context, isShowRequestDialog, tips, permissions, new PermissionUtil.PermissionCallback() {
            @Override
            public void onPermissionResult(List<String> authorizedPermissions,
                                           List<String> deniedPermissions, List<String> disabledPermissions) {
                for (String sr : authorizedPermissions) {
                    if (Manifest.permission.READ_PHONE_STATE.equals(sr)) {
                        listener.onPermissionResult(true);
                        return;
                    }
                }
                listener.onPermissionResult(false);
            }
        });
    }

    /**
     * Receives true only when the requested permission is among the granted ones, and for storage
     * only when storage is also available.
     */
    public interface PermissionResultListener {
        void onPermissionResult(boolean permitted);
    }

}
