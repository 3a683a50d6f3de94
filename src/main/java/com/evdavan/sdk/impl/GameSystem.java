package com.evdavan.sdk.impl;

import android.app.Activity;
import android.content.Context;

import com.evdavan.sdk.floatwindow.AbstractFloatView;

/**
 * The game-facing settings of the float window and the screens, and the game activity's
 * lifecycle, which the float window follows (each activity named by its mark).
 */
public interface GameSystem {

    void setDirection(AbstractFloatView.Direction direction);

    void setDirectionY(float directionY);

    void setCanAdsorbMove(boolean canAdsorbMove);

    boolean getCanAdsorbMove();

    void setUseSmallFloatView(boolean useSmallFloatView);

    void setFloatViewMenuHorizontal(Context context, boolean horizontal);

    void setHideFloatView(Activity activity, String mark, boolean hide);

    void setFullScreen(Context context, boolean fullScreen);

    boolean isFullScreen(Context context);

    void setDebugMode(Context context, boolean debug);

    void onCreate(String mark);

    void onResume(Activity activity, String mark);

    void onRestart(Activity activity, String mark);

    void onPause(Activity activity, String mark);

    void onAttachedToWindow(Activity activity, String mark);

    void onDestroy(String mark);

    String getDeviceId(Context context);

    void hidePersonChargeInfo(Context context, boolean hide);

    boolean isHidePersonChargeInfo(Context context);

    void setFloatViewSupportCutout(Context context, boolean supportCutout);
}
