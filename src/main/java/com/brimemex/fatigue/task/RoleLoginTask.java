/*
 * Checks with the fatigue server whether a role may enter the game and turns the answer into an
 * ITaskCallback verdict. BaseTask's callback is null here, so the overridden onSucceed and onFail
 * handle every outcome. Subclasses such as HeartTask reuse all of this with another path through
 * the package-level constructor.
 */
package com.brimemex.fatigue.task;

import android.app.Activity;
import android.text.TextUtils;

import com.brimemex.fatigue.bean.FatigueManageResponse;
import com.brimemex.fatigue.callback.ITaskCallback;
import com.brimemex.fatigue.certify.util.ToastManager;
import com.brimemex.fatigue.net.NewNetDownloader;
import com.brimemex.fatigue.open.FatigueManageBaseInfo;

/**
 * 角色登录检测: status 0 continues the game, any other status forbids it (and, with isHasToast,
 * shows the banned reason). A failed request continues with a null info, so the stored info stays.
 */
public class RoleLoginTask extends BaseTask<FatigueManageResponse> {

    private final boolean mIsHasToast;
    private final ITaskCallback mCallback;

    /**
     * Package-level, so only classes in this package choose the API path.
     */
    RoleLoginTask(String api, Activity activity, String appVersion, String sdkVersion, int version, int appId,
                  String appKey, int channelId, String userId, int serverId, String roleId, boolean isHasToast,
                  ITaskCallback callback) {
        // With a null callback, network errors arrive at onFail below instead of a callback's
        // onError.
        super(activity, new NewNetDownloader(activity), api, appKey, FatigueManageResponse.class, null);
        mRequest.put("appVersion", appVersion).put("sdkVersion", sdkVersion).put("version", version).put("appId", appId)
                .put("channelId", channelId).put("userId", userId).put("serverId", serverId).put("roleId", roleId);
        mIsHasToast = isHasToast;
        mCallback = callback;
    }

    public static RoleLoginTask newTask(Activity activity, String appVersion, String sdkVersion, int version, int appId,
                                        String appKey, int channelId, String userId, int serverId, String roleId,
                                        boolean isHasToast, ITaskCallback callback) {
        return new RoleLoginTask("/fatigue/roleLogin", activity, appVersion, sdkVersion, version, appId, appKey, channelId,
                userId, serverId, roleId, isHasToast, callback);
    }

    @Override
    protected void onSucceed(FatigueManageResponse response) {
        FatigueManageBaseInfo info = response.getResult();
        // A missing info counts as continue: a null result goes to continueGame with the answer's
        // timer flag. Example: status 1 with a reason and the toast on shows the reason as a long
        // toast, then calls fobidGame.
        if (info != null && info.getStatus() != 0) {
            // A null or empty reason only skips the toast; the game is still forbidden.
            if (mIsHasToast && !TextUtils.isEmpty(info.getBannedReason())) {
                ToastManager.makeToast(mActivity, info.getBannedReason());
            }
            mCallback.fobidGame(info, response.isTimerClose());
        } else {
            mCallback.continueGame(info, response.isTimerClose());
        }
    }

    @Override
    protected void onFail(int code, String msg) {
        // The timer flag is false here, whatever the failure was.
        mCallback.continueGame(null, false);
    }
}
