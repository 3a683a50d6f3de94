/*
 * Stand-in for the maker's runtime-permission library (com.wanmei.permission.newapi, not served by
 * any registry): asks the system for the permissions not yet granted, through a headless fragment
 * that receives the answer, and reports them as authorized, denied (may be asked again) or
 * disabled (the system no longer asks). The explanation texts are not shown.
 */
package com.wanmei.permission.newapi;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Requests only the permissions not yet granted through a headless fragment, then sorts every
 * listed permission as granted, denied with a rationale, or disabled; when all are already
 * granted, the callback runs at once.
 */
public final class PermissionUtil {

    public interface PermissionCallback {
        void onPermissionResult(List<String> authorizedPermissions, List<String> deniedPermissions,
                                List<String> disabledPermissions);
    }

    /**
     * This stub ignores isShowRequestDialog and tips, so no explanation dialog is ever shown.
     */
    public static void requestPermission(Activity activity, boolean isShowRequestDialog, String[] tips,
                                         LinkedHashMap<String, String> permissions, PermissionCallback callback) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions.keySet()) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onPermissionResult(new ArrayList<>(permissions.keySet()), new ArrayList<String>(), new ArrayList<String>());
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.permissions = new ArrayList<>(permissions.keySet());
        fragment.missing = missing;
        fragment.callback = callback;
        activity.getFragmentManager().beginTransaction().add(fragment, "permission_request").commitAllowingStateLoss();
    }

    public static class RequestFragment extends Fragment {
        List<String> permissions;
        List<String> missing;
        PermissionCallback callback;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (callback == null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(missing.toArray(new String[0]), 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] names, int[] grantResults) {
            List<String> authorized = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            List<String> disabled = new ArrayList<>();
            for (String permission : permissions) {
                if (getActivity().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                    authorized.add(permission);
                } else if (shouldShowRequestPermissionRationale(permission)) {
                    denied.add(permission);
                } else {
                    disabled.add(permission);
                }
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            callback.onPermissionResult(authorized, denied, disabled);
        }
    }
}
