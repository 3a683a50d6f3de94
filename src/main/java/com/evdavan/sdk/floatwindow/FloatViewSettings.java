package com.evdavan.sdk.floatwindow;

import android.content.Context;

/**
 * The float window settings a game may make before the ball shows.
 */
public interface FloatViewSettings {

    void setCanAdsorbMove(boolean canAdsorbMove);

    boolean getCanAdsorbMove();

    void setDirection(AbstractFloatView.Direction direction);

    void setDirectionY(float directionY);

    void setUseSmallFloatView(boolean useSmallFloatView);

    void setFloatViewMenuHorizontal(Context context, boolean horizontal);
}
