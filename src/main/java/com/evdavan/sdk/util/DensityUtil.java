package com.evdavan.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

/**
 * Screen sizes, dp conversion and window flags for SDK screens and the float window.
 */
public class DensityUtil {

    /** A screen size in pixels. */
    public static class ScreenSize {
        public int width;
        public int height;
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int getStatusBarHeight(Context context) {
        return getSystemDimen(context, "status_bar_height");
    }

    /** True when the real screen is larger than the area apps draw in, i.e. a bar takes room. */
    public static boolean hasNavigationBar(Activity activity) {
        ScreenSize full = getFullScreenSize(activity);
        ScreenSize usable = getScreenSize(activity);
        return full.width > usable.width || full.height > usable.height;
    }

    public static int getNavigationBarHeight(Activity activity) {
        return hasNavigationBar(activity) ? getSystemDimen(activity, "navigation_bar_height") : 0;
    }

    /** The area apps draw in, without system bars. */
    public static ScreenSize getScreenSize(Activity activity) {
        Point point = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(point);
        return toSize(point);
    }

    /** The whole screen, system bars included. */
    public static ScreenSize getFullScreenSize(Activity activity) {
        Point point = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(point);
        return toSize(point);
    }

    /** Keeps the system bars hidden (immersive) while the float window shows over the game. */
    public static void applyFloatScreenFlags(Context context) {
        if (context instanceof Activity) {
            ((Activity) context).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        }
    }

    /** The float window is a panel of the activity's window, so it needs a live activity. */
    public static boolean isFloatSupported(Activity activity) {
        return activity != null && !activity.isFinishing() && activity.getWindow() != null;
    }

    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** Lets an SDK screen over a game use the display cutout area as the game does. */
    public static void setupDisplay(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(params);
        }
    }

    private static int getSystemDimen(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "dimen", "android");
        return id == 0 ? 0 : context.getResources().getDimensionPixelSize(id);
    }

    private static ScreenSize toSize(Point point) {
        ScreenSize size = new ScreenSize();
        size.width = point.x;
        size.height = point.y;
        return size;
    }
}
