/*
 * Gives the game settings and activity lifecycle hooks that drive the SDK's floating view. Setters
 * mostly forward to FloatViewController, SdkSettings, ConfigManager, the pay API or
 * StatisticsManager. Lifecycle hooks share one map keyed by a caller-supplied mark: onCreate
 * stores true, onAttachedToWindow shows the float view and flips it to false, onResume shows it
 * again only when false, onPause pauses it when any entry exists, and onDestroy removes the entry.
 * A mark never passed to onCreate, or already destroyed, gets no show or pause, so onCreate must
 * come first for each mark. The map is a plain HashMap with no locking.
 */
package com.evdavan.sdk.impl;

import android.app.Activity;
import android.content.Context;

import com.evdavan.pay.util.DeviceUtil;
import com.evdavan.pay.util.StatisticsManager;
import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.FloatViewController;
import com.evdavan.sdk.SdkSettings;
import com.evdavan.sdk.common.LoginHelper;
import com.evdavan.sdk.floatwindow.AbstractFloatView;
import com.evdavan.sdk.floatwindow.FloatView;
import com.evdavan.sdk.manager.ConfigManager;
import com.evdavan.sdk.util.LogUtil2;
import com.evdavan.sdk.util.ValidatorUtil;

import java.util.HashMap;

public class GameSystemImpl implements GameSystem {

    /**
     * Serves both as the log tag and as the prefix of each debug message.
     */
    private final String tag = "GameSystemI";
    /**
     * Per mark: true means created but not yet shown by onAttachedToWindow, false means already
     * shown, and no entry means never created or destroyed.
     */
    private HashMap<String, Boolean> hideFloatStates = new HashMap<>();

    public GameSystemImpl() {
    }

    @Override
    public void setHideFloatView(Activity currentActivity, String currentActivityMark, boolean isHideFloatView) {
        // A null or finishing activity is ignored, so no float view change reaches a closing
        // screen.
        if (currentActivity == null || currentActivity.isFinishing()) {
            return;
        }
        // The controller's third argument is true only when the mark has no entry; for any
        // recorded mark, true or false, it is false.
        Boolean hide = hideFloatStates.get(currentActivityMark);
        if (hide != null) {
            if (!hide) {
                FloatViewController.getInstance().setHideFloatView(currentActivity, isHideFloatView, false);
            } else {
                FloatViewController.getInstance().setHideFloatView(currentActivity, isHideFloatView, false);
            }
        } else {
            FloatViewController.getInstance().setHideFloatView(currentActivity, isHideFloatView, true);
        }
    }


    @Override
    public void setFullScreen(Context context, boolean isFullScreen) {
        // Stored through SdkSettings so isFullScreen reads it back later, and also pushed to the
        // pay API so payment screens match.
        SdkSettings.getInstance().saveFullScreen(context, isFullScreen);
        CorePlatform.getInstance().getPayApi(context).setFullScreen(isFullScreen);
    }

    @Override
    public boolean isFullScreen(Context context) {
        return SdkSettings.getInstance().loadFullScreen(context);
    }

    @Override
    public String getDeviceId(Context context) {
        return DeviceUtil.getDeviceId(context);
    }

    @Override
    public void setCanAdsorbMove(boolean canAdsorbMove) {
        FloatViewController.getInstance().setCanAdsorbMove(canAdsorbMove);
    }

    @Override
    public boolean getCanAdsorbMove() {
        return FloatViewController.getInstance().getCanAdsorbMove();
    }

    @Override
    public void setDirection(AbstractFloatView.Direction mDirection) {
        FloatViewController.getInstance().setDirection(mDirection);
    }

    @Override
    public void setDirectionY(float mDirectionY) {
        FloatViewController.getInstance().setDirectionY(mDirectionY);
    }

    @Override
    public void setUseSmallFloatView(boolean isUseSmallFloatView) {
        FloatViewController.getInstance().setUseSmallFloatView(isUseSmallFloatView);
    }

    @Override
    public void setFloatViewMenuHorizontal(Context context, boolean isFloatViewMenuHorizontal) {
        FloatViewController.getInstance().setFloatViewMenuHorizontal(context, isFloatViewMenuHorizontal);
    }

    @Override
    public void setDebugMode(Context context, boolean useDebugLog) {
        // One flag switches debug output in all three: this SDK's log, the pay module and
        // statistics.
        LogUtil2.setDebug(useDebugLog);
        CorePlatform.getInstance().getPayApi(context).setDebugLog(useDebugLog);
        StatisticsManager.getInstance().setDebug(useDebugLog);
    }

    @Override
    public void hidePersonChargeInfo(Context context, boolean isHide) {
        // Same key and store that isHidePersonChargeInfo reads, which defaults to false when never
        // set.
        ConfigManager.getInstance().putBoolean(context, "isHideChargeInfo", isHide);
    }

    @Override
    public boolean isHidePersonChargeInfo(Context context) {
        return ConfigManager.getInstance().getBoolean(context, "isHideChargeInfo", false);
    }

    @Override
    public void setFloatViewSupportCutout(Context context, boolean isSupportCutout) {
        FloatViewController.getInstance().setSupportCutout(isSupportCutout);
    }

    @Override
    public void onCreate(String currentActivityMark) {
        // An empty or null mark throws in every lifecycle hook, since it is the map key.
        if (ValidatorUtil.isEmptyOrNull(currentActivityMark)) {
            throw new IllegalArgumentException("currentActivityMark can't be null ! ");
        }
        // Overwrites any existing entry, so recreating a mark resets it to waiting for
        // onAttachedToWindow.
        hideFloatStates.put(currentActivityMark, true);
        LogUtil2.debug(tag, tag + " onCreate()   currentActivityMark=" + currentActivityMark);
    }

    @Override
    public void onResume(Activity currentActivity, String currentActivityMark) {
        if (ValidatorUtil.isEmptyOrNull(currentActivityMark)) {
            throw new IllegalArgumentException("currentActivityMark can't be null ! ");
        }
        LogUtil2.debug(tag, tag + " onResume()   currentActivityMark=" + currentActivityMark + " map.get(currentActivityMark)=" + hideFloatStates.get(currentActivityMark));
        // Shows only after onAttachedToWindow has run; a resume that comes before attach, with the
        // entry still true, does nothing here.
        if (hideFloatStates.get(currentActivityMark) != null &&
                !hideFloatStates.get(currentActivityMark)) {
            FloatViewController.getInstance().showFloatView(currentActivity);
        }
    }

    @Override
    public void onRestart(Activity currentActivity, String currentActivityMark) {
        if (ValidatorUtil.isEmptyOrNull(currentActivityMark)) {
            throw new IllegalArgumentException("currentActivityMark can't be null ! ");
        }

        // Re-sends the startGame event with uid params plus roleid and serverid when known; a
        // server id of 0 counts as unset and is left out.
        HashMap<String, String> map = LoginHelper.uidParams(currentActivity);
        String roleId = FloatView.KEFUINFO.getRoleId();
        if (!ValidatorUtil.isEmptyOrNull(roleId)) {
            map.put("roleid", roleId);
        }

        if (FloatView.KEFUINFO.getServerId() != 0) {
            map.put("serverid", String.valueOf(FloatView.KEFUINFO.getServerId()));
        }
        StatisticsManager.getInstance().trackEvent(currentActivity, 1,
                "startGame",
                map);
        LogUtil2.debug(tag, tag + " onRestart()   currentActivityMark=" + currentActivityMark + " map.get(currentActivityMark)=" + hideFloatStates.get(currentActivityMark));

    }

    @Override
    public void onAttachedToWindow(Activity currentActivity, String currentActivityMark) {
        if (ValidatorUtil.isEmptyOrNull(currentActivityMark)) {
            throw new IllegalArgumentException("currentActivityMark can't be null ! ");
        }
        LogUtil2.debug(tag, tag + " onAttachedToWindow()   currentActivityMark=" + currentActivityMark + " map.get(currentActivityMark)=" + hideFloatStates.get(currentActivityMark));
        // Example: onCreate("main") stores true; here the float view is shown and the entry
        // becomes false, so a second attach does nothing while each later onResume shows it again.
        if (hideFloatStates.get(currentActivityMark) != null && hideFloatStates.get(currentActivityMark)) {
            FloatViewController.getInstance().showFloatView(currentActivity);
            hideFloatStates.put(currentActivityMark, false);
        }
    }

    @Override
    public void onPause(Activity currentActivity, String currentActivityMark) {
        if (ValidatorUtil.isEmptyOrNull(currentActivityMark)) {
            throw new IllegalArgumentException("currentActivityMark can't be null ! ");
        }
        LogUtil2.debug(tag, tag + " onPause()   currentActivityMark=" + currentActivityMark + " map.get(currentActivityMark)=" + hideFloatStates.get(currentActivityMark));
        // Pauses whenever an entry exists, whatever its value.
        if (hideFloatStates.get(currentActivityMark) != null) {
            FloatViewController.getInstance().pauseFloatView(currentActivity, false);
        }
    }

    @Override
    public void onDestroy(String currentActivityMark) {
        if (ValidatorUtil.isEmptyOrNull(currentActivityMark)) {
            throw new IllegalArgumentException("currentActivityMark can't be null ! ");
        }
        LogUtil2.debug(tag, tag + " onDestroy()   currentActivityMark=" + currentActivityMark + " map.get(currentActivityMark)=" + hideFloatStates.get(currentActivityMark));
        // After removal, resume, attach and pause do nothing for this mark until onCreate runs
        // again, and setHideFloatView passes true for it.
        hideFloatStates.remove(currentActivityMark);
    }
}
