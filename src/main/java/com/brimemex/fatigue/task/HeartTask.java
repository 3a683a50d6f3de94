/*
 * Heartbeat request that reuses RoleLoginTask whole, changing only the path. It has the same
 * fields, the same continue-or-forbid decision, the same optional toast and the same failure
 * handling. The caller keeps the instance and calls execute again for each beat.
 */
package com.brimemex.fatigue.task;

import android.app.Activity;

import com.brimemex.fatigue.callback.ITaskCallback;

/**
 * 心跳: the role check again, once per beat with the same instance.
 */
public class HeartTask extends RoleLoginTask {

    private HeartTask(Activity activity, String appVersion, String sdkVersion, int version, int appId, String appKey,
                      int channelId, String userId, int serverId, String roleId, boolean isHasToast, ITaskCallback callback) {
        // The request map is filled only here, so every beat sends the field values fixed at
        // construction; a changed roleId needs a new task.
        super("/fatigue/heartbeat", activity, appVersion, sdkVersion, version, appId, appKey, channelId, userId, serverId,
                roleId, isHasToast, callback);
    }

    public static HeartTask newTask(Activity activity, String appVersion, String sdkVersion, int version, int appId,
                                    String appKey, int channelId, String userId, int serverId, String roleId,
                                    boolean isHasToast, ITaskCallback callback) {
        return new HeartTask(activity, appVersion, sdkVersion, version, appId, appKey, channelId, userId, serverId, roleId,
                isHasToast, callback);
    }
}
