package com.evdavan.sdk.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.evdavan.sdk.util.DensityUtil;

/**
 * The windows of a float view: the ball window (floatLayout, with its background layers), placed
 * by layoutParams in the activity's WindowManager. Subclasses add the menu and tip windows.
 */
public abstract class FloatViewContainer {

    protected Context context;
    protected WindowManager windowManager;
    protected RelativeLayout floatLayout;
    protected View floatViewBg1;
    protected View floatViewBg2;
    protected View floatViewBg3;
    protected WindowManager.LayoutParams layoutParams;
    protected int screenWidth;
    protected int screenHeight;
    protected AbstractFloatView floatView;

    protected FloatViewContainer(AbstractFloatView floatView) {
        this.floatView = floatView;
    }

    /** The ball window's view. */
    public View getView() {
        return floatLayout;
    }

    public ViewGroup getContentView() {
        return floatLayout;
    }

    /** The screen size of the activity, as the float view measures it. */
    public void initScreenSize(Context context) {
        DensityUtil.ScreenSize size = DensityUtil.getScreenSize((Activity) context);
        screenWidth = size.width;
        screenHeight = size.height;
    }

    /** Moves the ball window; the x of a right-side ball counts from the left edge too. */
    public void moveTo(int x, int y) {
        layoutParams.x = x;
        layoutParams.y = y;
        if (floatLayout.getParent() != null) {
            windowManager.updateViewLayout(floatLayout, layoutParams);
        }
        refresh();
    }

    /** Adds the ball window, or shows it again. */
    public void show() {
        floatLayout.setVisibility(View.VISIBLE);
        if (floatLayout.getParent() == null) {
            windowManager.addView(floatLayout, layoutParams);
        }
    }

    /** Hides the ball window, keeping it for show(). */
    public void hide() {
        floatLayout.setVisibility(View.GONE);
    }

    /** Removes the windows for good. */
    public void remove() {
        if (floatLayout.getParent() != null) {
            windowManager.removeViewImmediate(floatLayout);
        }
    }

    /** Keeps the other windows beside the ball after it moved. */
    public void refresh() {
    }

    public boolean isShown() {
        return floatLayout.getParent() != null && floatLayout.getVisibility() == View.VISIBLE;
    }
}
