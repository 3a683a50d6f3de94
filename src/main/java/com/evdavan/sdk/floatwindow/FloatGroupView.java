/*
 * Builds and drives the windows of the horizontal float view. The constructor inflates the ball
 * layout and four side windows (two button rows and two tip bubbles), then places the ball from
 * the given side and height share. spread and showTip pick the window for the ball's side and add
 * it beside the ball through one shared set of layout params, so only the last-shown window's
 * placement is held. fold and the tip calls hide windows with GONE rather than remove them; tip
 * dismissal runs through the float view's handler; releaseResources removes each attached side
 * window before the ball window.
 */
package com.evdavan.sdk.floatwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdavan.sdk.api.ImageLoader;
import com.evdavan.sdk.bean.MessageType;
import com.evdavan.sdk.common.LoginHelper;
import com.evdavan.sdk.util.SystemUtil2;

/**
 * The windows of the horizontal float view: the ball (lib_view_floatview), the button row that
 * spreads beside it (lib_view_floatview_spread_left / _right) and the tip bubble
 * (lib_view_floatview_messagelayout_left / _right). All are panels of the activity's window.
 */
public class FloatGroupView extends FloatViewContainer {

    /**
     * The four side windows are inflated up front but only added to the window manager the first
     * time showBeside shows them.
     */
    private final ViewGroup spreadLeft;
    private final ViewGroup spreadRight;
    private final ViewGroup tipLeft;
    private final ViewGroup tipRight;
    /**
     * One params object for every side window: each showBeside rewrites its gravity, x and y
     * before the add or update.
     */
    private final WindowManager.LayoutParams besideParams;
    /**
     * The tip bubble last chosen by showTip; it stays null until the first tip, and isShowing and
     * hideTips check for that.
     */
    private ViewGroup shownTip;

    public FloatGroupView(FloatView floatView, Context context, WindowManager windowManager,
                          AbstractFloatView.Direction direction, float directionY,
                          AbstractFloatView.ItemClickListener listener) {
        super(floatView);
        this.context = context;
        this.windowManager = windowManager;
        // initScreenSize casts the context to Activity, and it must run before the y below, which
        // reads screenHeight.
        initScreenSize(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        floatLayout = (RelativeLayout) inflater.inflate(LoginHelper.getLayoutId(context, "lib_view_floatview"), null);
        floatViewBg1 = floatLayout.findViewById(LoginHelper.getViewId(context, "floatViewBg1"));
        floatViewBg2 = floatLayout.findViewById(LoginHelper.getViewId(context, "floatViewBg2"));
        floatViewBg3 = floatLayout.findViewById(LoginHelper.getViewId(context, "floatViewBg3"));
        layoutParams = panelParams(Gravity.LEFT | Gravity.TOP);
        // With LEFT|TOP gravity x counts from the left, so a right-side ball starts at x =
        // screenWidth, the right edge.
        layoutParams.x = direction == AbstractFloatView.Direction.RIGHT ? screenWidth : 0;
        // A height share outside (0, 1] falls back to the top; for example 0.2 on a
        // 1080-pixel-high screen gives y = 216.
        layoutParams.y = directionY > 0 && directionY <= 1 ? (int) (screenHeight * directionY) : 0;
        besideParams = panelParams(Gravity.LEFT | Gravity.TOP);
        spreadLeft = (ViewGroup) inflater.inflate(LoginHelper.getLayoutId(context, "lib_view_floatview_spread_left"), null);
        spreadRight = (ViewGroup) inflater.inflate(LoginHelper.getLayoutId(context, "lib_view_floatview_spread_right"), null);
        tipLeft = (ViewGroup) inflater.inflate(LoginHelper.getLayoutId(context, "lib_view_floatview_messagelayout_left"), null);
        tipRight = (ViewGroup) inflater.inflate(LoginHelper.getLayoutId(context, "lib_view_floatview_messagelayout_right"), null);
    }

    /**
     * Not focusable, so key input stays with the activity; wrap-content size and the window type
     * that SystemUtil2 gives.
     */
    private static WindowManager.LayoutParams panelParams(int gravity) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.format = PixelFormat.RGBA_8888;
        params.type = SystemUtil2.getFloatWindowType();
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.gravity = gravity;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        return params;
    }

    /** Shows a window of the row or the tip beside the ball, on the ball's side. */
    private void showBeside(ViewGroup window, AbstractFloatView.Direction direction) {
        // For a right-side ball the gravity flips to RIGHT, so x then counts from the right edge;
        // x is the ball window's width, so a 120-pixel ball puts the window 120 pixels in from its
        // edge.
        besideParams.gravity = (direction == AbstractFloatView.Direction.RIGHT ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP;
        besideParams.x = floatLayout.getWidth();
        // Same top as the ball, so the row or bubble lines up with it.
        besideParams.y = layoutParams.y;
        window.setVisibility(View.VISIBLE);
        // getParent is null until the first addView; later shows only update the layout instead of
        // adding the same view twice.
        if (window.getParent() == null) {
            windowManager.addView(window, besideParams);
        } else {
            windowManager.updateViewLayout(window, besideParams);
        }
    }

    /**
     * Hides without removing, so the window stays attached and the next showBeside takes the
     * update path.
     */
    private static void hideWindow(View window) {
        if (window != null) {
            window.setVisibility(View.GONE);
        }
    }

    public void spread(AbstractFloatView.Direction direction) {
        ViewGroup row = direction == AbstractFloatView.Direction.RIGHT ? spreadRight : spreadLeft;
        // The community entry is looked up by tag on every spread, so its visibility follows
        // FloatView.isShowCommunityMenu each time; a row without the tag is shown unchanged.
        View community = row.findViewWithTag("community_item_tag");
        if (community != null) {
            community.setVisibility(FloatView.isShowCommunityMenu() ? View.VISIBLE : View.GONE);
        }
        showBeside(row, direction);
    }

    /**
     * Hides both rows whatever the direction, so a row left open on the other side closes too;
     * resetState relies on this when it passes null.
     */
    public void fold(AbstractFloatView.Direction direction) {
        hideWindow(spreadLeft);
        hideWindow(spreadRight);
    }

    /** Shows a tip bubble (type 8 yellow with a red title), hides it after a while and queues the next. */
    public void showTip(AbstractFloatView.Direction direction, MessageType messageType) {
        // Type 8 picks the background drawable suffixed _yellow and the red title colour; every
        // other type gets the plain ones.
        boolean yellow = messageType.getType() == 8;
        shownTip = direction == AbstractFloatView.Direction.RIGHT ? tipRight : tipLeft;
        View content = shownTip.findViewById(LoginHelper.getViewId(context, "message_content"));
        String bg = direction == AbstractFloatView.Direction.RIGHT ? "lib_floatwindows_bg_right" : "lib_floatwindows_bg_left";
        content.setBackgroundResource(LoginHelper.getDrawableId(context, yellow ? bg + "_yellow" : bg));
        ImageView icon = (ImageView) shownTip.findViewById(LoginHelper.getViewId(context, "tip_icon"));
        // The icon is hidden when there is no URL, but the loader is still called with it.
        icon.setVisibility(TextUtils.isEmpty(messageType.getIconUrl()) ? View.GONE : View.VISIBLE);
        ImageLoader.getInstance(context).displayImage(icon, messageType.getIconUrl());
        TextView title = (TextView) shownTip.findViewById(LoginHelper.getViewId(context, "title"));
        title.setText(messageType.getTitle());
        title.setTextColor(Color.parseColor(yellow ? "#D45C51" : "#242424"));
        ((TextView) shownTip.findViewById(LoginHelper.getViewId(context, "content"))).setText(messageType.getContent());
        // A plain tip closes any open button row first; a yellow tip shows while the row stays
        // open.
        if (!yellow) {
            fold(direction);
        }
        showBeside(shownTip, direction);
        // Queues the dismiss after the stop delay, then asks the float view to schedule the next
        // queued tip.
        floatView.getHandler().sendEmptyMessageDelayed(AbstractFloatView.MESSAGE_DISMISS_MESSAGE, AbstractFloatView.OBTAIN_NEW_MESSAGE_TIP_STOP_DELAY);
        floatView.sendMessageTipShowMsg(floatView.getHandler());
    }

    public boolean isShowing() {
        // True only when the last tip is both visible and still attached.
        return shownTip != null && shownTip.getVisibility() == View.VISIBLE && shownTip.getParent() != null;
    }

    public void hideTips() {
        hideWindow(shownTip);
    }

    public void clearTips() {
        // Drops any pending dismiss from the handler before hiding, so none is left queued.
        removeTipsCallbacks();
        hideTips();
    }

    public void removeTipsCallbacks() {
        floatView.getHandler().removeMessages(AbstractFloatView.MESSAGE_DISMISS_MESSAGE);
    }

    /** Blinks the red dot (floatViewBg2) of a new message. */
    public void showNewMessage() {
        // Fades the red dot from full to 0.2 alpha over 400 ms and back; repeat count 5 with
        // REVERSE gives six passes, 2.4 s in all.
        if (floatViewBg2 != null) {
            floatViewBg2.setVisibility(View.VISIBLE);
            AlphaAnimation blink = new AlphaAnimation(1f, 0.2f);
            blink.setDuration(400);
            blink.setRepeatCount(5);
            blink.setRepeatMode(Animation.REVERSE);
            floatViewBg2.startAnimation(blink);
        }
    }

    /** Slides the ball by the given offsets and keeps it there, half out of sight. */
    public void startAdsorbAnimation(View view, int fromX, int toX, int fromY, int toY, Animation.AnimationListener listener) {
        // A null view animates the whole ball window. The animation moves only the drawing and
        // never the window's layoutParams, and fillAfter holds the drawn offset after the 300 ms.
        View target = view != null ? view : floatLayout;
        TranslateAnimation animation = new TranslateAnimation(fromX, toX, fromY, toY);
        animation.setDuration(300);
        animation.setFillAfter(true);
        animation.setAnimationListener(listener);
        target.startAnimation(animation);
    }

    public void cancelAnimations() {
        // Clears the ball window, the ball view inside it and the red dot, any of which may hold
        // an animation from startAdsorbAnimation or showNewMessage; clearing also drops a held
        // fillAfter offset.
        floatLayout.clearAnimation();
        View ball = floatView.getFloatView();
        if (ball != null) {
            ball.clearAnimation();
        }
        if (floatViewBg2 != null) {
            floatViewBg2.clearAnimation();
        }
    }

    /** Folds the menu, hides the tip and the red dot. */
    public void resetState() {
        // Passing null is fine here, as fold ignores its direction.
        fold(null);
        hideTips();
        hideWindow(floatViewBg2);
    }

    /** Removes every window of this float view. */
    public void releaseResources() {
        // Only attached windows are removed: a row or tip that was never shown has no parent and
        // is skipped. remove() then takes off the ball window.
        for (View window : new View[]{spreadLeft, spreadRight, tipLeft, tipRight}) {
            if (window.getParent() != null) {
                windowManager.removeViewImmediate(window);
            }
        }
        remove();
    }
}
