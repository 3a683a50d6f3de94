/*
 * Wraps DfgaPlatform through a single enum instance to report SDK lifecycle and usage events under
 * one fixed task id. init registers app info and sets mHasInit. No upload method checks that flag,
 * so callers use isHasInit to decide whether init must run first. Each upload method builds a new
 * string map from its arguments, converting ints with String.valueOf, and sends it under a fixed
 * event name. Timer open and close share one event name and differ only in the status value.
 */
package com.brimemex.fatigue.core;

import android.content.Context;

import com.brimemex.fatigue.util.LogUtil;
import com.wanmei.dfga.sdk.DfgaPlatform;

import java.util.HashMap;
import java.util.Map;

public enum FatigueDfgaApi {
    INSTANCE;

    /**
     * Passed as the task id to every DfgaPlatform call in this enum.
     */
    private static final int TASK_ID = 12;
    private boolean mHasInit;

    public void init(Context context, int gameId, int channelId) {
        // Set before initAppInfo runs, so it records that init was called rather than that
        // registration finished.
        mHasInit = true;
        DfgaPlatform.getInstance().initAppInfo(context, TASK_ID, gameId, channelId, "1.8.2");
        LogUtil.d("FatigueDfgaApi", "Fatigue SDK version: 1.8.2");
    }

    public void uploadInitEvent(Context context) {
        // Sent with an empty map; the event name alone identifies this event.
        Map<String, String> params = new HashMap<>(1);
        DfgaPlatform.getInstance().uploadEvent(context, TASK_ID, "FatigueInitSDK", params);
    }

    public void uploadRoleLoginEvent(Context context, String uid, int severId, String roleId) {
        Map<String, String> params = new HashMap<>(3);
        params.put("uid", uid);
        // The server id is sent as text, so 101 becomes "101".
        params.put("serverid", String.valueOf(severId));
        params.put("roleid", roleId);
        DfgaPlatform.getInstance().uploadEvent(context, TASK_ID, "FatigueRoleLogin", params);
    }

    public void uploadRoleLogoutEvent(Context context, String uid, int severId, String roleId) {
        Map<String, String> params = new HashMap<>(3);
        params.put("uid", uid);
        params.put("serverid", String.valueOf(severId));
        params.put("roleid", roleId);
        DfgaPlatform.getInstance().uploadEvent(context, TASK_ID, "FatigueRoleLogout", params);
    }

    public void uploadNotifyEvent(Context context, String uid, int severId, String roleId, int bannedType,
                                  String bannedReason, int realUser, int accountType) {
        Map<String, String> params = new HashMap<>(7);
        params.put("uid", uid);
        params.put("serverid", String.valueOf(severId));
        params.put("roleid", roleId);
        params.put("bannedType", String.valueOf(bannedType));
        params.put("bannedReason", bannedReason);
        params.put("realUser", String.valueOf(realUser));
        params.put("accountType", String.valueOf(accountType));
        DfgaPlatform.getInstance().uploadEvent(context, TASK_ID, "FatigueNotify", params);
    }

    public void uploadTimerOpenEvent(Context context, String uid, int severId, String roleId, int interval) {
        Map<String, String> params = new HashMap<>(5);
        params.put("uid", uid);
        params.put("serverid", String.valueOf(severId));
        params.put("roleid", roleId);
        // A status of 1 marks opening; uploadTimerCloseEvent sends 0 under the same FatigueTimer
        // event name.
        params.put("status", "1");
        params.put("interval", String.valueOf(interval));
        DfgaPlatform.getInstance().uploadEvent(context, TASK_ID, "FatigueTimer", params);
    }

    public void uploadTimerCloseEvent(Context context, String uid, int severId, String roleId, int interval) {
        Map<String, String> params = new HashMap<>(5);
        params.put("uid", uid);
        params.put("serverid", String.valueOf(severId));
        params.put("roleid", roleId);
        params.put("status", "0");
        params.put("interval", String.valueOf(interval));
        DfgaPlatform.getInstance().uploadEvent(context, TASK_ID, "FatigueTimer", params);
    }

    public void uploadNetErrorEvent(Context context, String uid, String severId, String roleId, int httpCode,
                                    int llapsedTime, String api, String error) {
        Map<String, String> params = new HashMap<>(5);
        params.put("uid", uid);
        params.put("serverid", severId);
        params.put("roleid", roleId);
        // Reports the failure through uploadNetError first, with the api as the url, the http code
        // and elapsed time as text and a fixed volley label. At this call the map holds only uid,
        // serverid and roleid.
        DfgaPlatform.getInstance().uploadNetError(context, TASK_ID, api, String.valueOf(httpCode), String.valueOf(llapsedTime), "volley", "", params);
        // url and error are added only after that call, for the FatigueNetworkError event.
        params.put("url", api);
        params.put("error", error);
        DfgaPlatform.getInstance().uploadEvent(context, TASK_ID, "FatigueNetworkError", params);
    }

    /**
     * True once init has been called on this instance; nothing here resets it.
     */
    public boolean isHasInit() {
        return mHasInit;
    }
}
