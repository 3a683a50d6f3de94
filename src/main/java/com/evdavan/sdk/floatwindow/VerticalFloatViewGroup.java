/*
 * Builds and places the overlay windows around a floating ball: six expandable menu windows (left
 * or right side, top, center or bottom band) and six message-tip windows. The constructor inflates
 * every menu and message window and adds each to the WindowManager once. Later calls never add
 * windows again; they pick one window by the ball's side and height ratio or its adsorb location,
 * change its visibility or content, recompute a shared LayoutParams object and push it with
 * updateViewLayout. All menu windows share spreadLayoutParams and all message windows share
 * messageLayoutParams, so each update sets the geometry only of the view it is applied to.
 * menuView remembers the last window shown and drives isShown.
 */
package com.evdavan.sdk.floatwindow;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdavan.sdk.FloatViewController;
import com.evdavan.sdk.api.ImageLoader;
import com.evdavan.sdk.bean.MessageType;
import com.evdavan.sdk.common.LoginHelper;
import com.evdavan.sdk.floatwindow.AbstractFloatView.FloatState;
import com.evdavan.sdk.floatwindow.AbstractFloatView.Location;
import com.evdavan.sdk.util.DensityUtil;
import com.evdavan.sdk.util.SystemUtil2;
import com.evdavan.sdk.util.ValidatorUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 垂直方向按钮展开的float view
 */

public class VerticalFloatViewGroup extends FloatViewContainer {
    /**
     * The SpreadVerticalLayout inside the most recently opened menu window; updateSpreadContent
     * reassigns it each time a menu opens.
     */
    private SpreadVerticalLayout spreadLayout;
    /**
     * Menu windows, one per side and vertical band; every one is attached with the same
     * spreadLayoutParams instance.
     */
    private ViewGroup leftTopView, leftCenterView, leftBottomView, rightTopView, rightCenterView, rightBottomView;
    /**
     * One params object per window kind; changing a field affects a window only when
     * updateViewLayout is next called for that window.
     */
    private WindowManager.LayoutParams spreadLayoutParams, messageLayoutParams;
    /**
     * The plain left and right windows serve the inactive state and the edge locations; the top
     * and bottom variants serve the corner locations.
     */
    private ViewGroup messageLeftView, messageRightView, messageLeftTopView, messageLeftBottomView, messageRightTopView, messageRightBottomView;
    /**
     * Last menu or message window shown; it is assigned only by showSpread and showMessage, and
     * isShown tests it for non-null.
     */
    private View menuView;
    /**
     * Pixel size read from the dimen resource lib_big_floatview_size, used as the menu window's x
     * offset from the screen side.
     */
    private final int bigFloatViewSize;
    private List<AnimatorSet> animatorSets = new ArrayList<>();


    /**
     * The order matters: initFloatView must set context, windowManager and the screen size before
     * initLayoutParams reads them and before the later calls add windows. context must be an
     * Activity, because the init methods cast it. If the dimen name is not found, getIdentifier
     * returns 0 and getDimensionPixelSize throws Resources.NotFoundException.
     */
    public VerticalFloatViewGroup(VerticalFloatView floatView, Context context, WindowManager windowManager, AbstractFloatView.Direction direction, float initialRatio, AbstractFloatView.ItemClickListener listener) {
        super(floatView);
        initFloatView(context, windowManager, listener);
        initLayoutParams(direction, initialRatio);
        initSpreadLayout(context);
        initMessageLayout(context);
        bigFloatViewSize = this.context.getResources().getDimensionPixelSize(this.context.getResources().getIdentifier("lib_big_floatview_size", "dimen", this.context.getPackageName()));
    }

    /**
     * Stores context and windowManager in the inherited fields and inflates the ball layout with a
     * null parent, so it is not attached to anything here; the three background views are cached
     * for the base class.
     */
    private void initFloatView(Context context, WindowManager windowManager, AbstractFloatView.ItemClickListener listener) {
        this.context = context;
        this.windowManager = windowManager;
        // Fills screenWidth and screenHeight, which initLayoutParams needs for the initial x and
        // y.
        initScreenSize(context);
        floatLayout = (RelativeLayout) LayoutInflater.from(context).inflate(LoginHelper.getLayoutId(context, "lib_view_floatview"), null);
        floatViewBg1 = floatLayout.findViewById(LoginHelper.getResourceId(context, "floatViewBg1", "id"));
        floatViewBg2 = floatLayout.findViewById(LoginHelper.getResourceId(context, "floatViewBg2", "id"));
        floatViewBg3 = floatLayout.findViewById(LoginHelper.getResourceId(context, "floatViewBg3", "id"));
    }

    /**
     * With LEFT|TOP gravity, x and y are offsets from the top-left corner. Direction RIGHT puts x
     * at screenWidth, and any other direction puts x at 0. An initialRatio outside (0, 1] gives y
     * = 0; for example, ratio 0.25 on a 2000 px tall screen gives y = 500.
     */
    protected void initLayoutParams(AbstractFloatView.Direction direction, float initialRatio) {
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.type = SystemUtil2.getFloatWindowType();
        // FLAG_NOT_FOCUSABLE keeps key input and focus with the window underneath.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.x = direction == AbstractFloatView.Direction.RIGHT ? screenWidth : 0;

        if (initialRatio <= 0.0F || initialRatio > 1.0F) {
            layoutParams.y = 0;
        } else {
            layoutParams.y = (int) (screenHeight * initialRatio);
        }

        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // The cutout check casts context to Activity, so any other Context throws
        // ClassCastException here.
        if (FloatViewController.hasDisplayCutout((Activity) context)) {
            // Android P Display cutout
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // Short-edges mode lets the window extend into the cutout area. The resize
                // soft-input mode is set only on devices without a cutout.
                layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
        } else {
            layoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        }
    }

    /**
     * Builds one params object for all six menu windows: 78dp wide, with the height from
     * getMenuHeight. Each window is added right after it is inflated, so all six exist in the
     * window manager from construction on; which one is visible is decided later by showSpread and
     * hideSpreadViews.
     */
    private void initSpreadLayout(Context context) {
        spreadLayoutParams = new WindowManager.LayoutParams();
        spreadLayoutParams.format = PixelFormat.RGBA_8888;
        spreadLayoutParams.type = SystemUtil2.getFloatWindowType();
        spreadLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        spreadLayoutParams.width = DensityUtil.dpToPx(this.context, 78);
        spreadLayoutParams.height = getMenuHeight(context);
        if (FloatViewController.hasDisplayCutout((Activity) this.context)) {
            // Android P Display cutout
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                spreadLayoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
        } else {
            spreadLayoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        }
        Log.i("FloatViewGroupVertical", "initSpreadLayout: " + context);
        leftTopView = (ViewGroup) LayoutInflater.from(context).inflate(LoginHelper.getLayoutId(context, "lib_view_floatview_windows_left_top"), null);
        // Top windows get their arrow offset from the top and bottom windows from the bottom;
        // center windows keep the margins from the layout.
        adjustArrowMargin(leftTopView, true);
        windowManager.addView(leftTopView, spreadLayoutParams);
        leftCenterView = (ViewGroup) LayoutInflater.from(context).inflate(LoginHelper.getLayoutId(context, "lib_view_floatview_windows_left_center"), null);
        windowManager.addView(leftCenterView, spreadLayoutParams);
        leftBottomView = (ViewGroup) LayoutInflater.from(context).inflate(LoginHelper.getLayoutId(context, "lib_view_floatview_windows_left_bottom"), null);
        adjustArrowMargin(leftBottomView, false);
        windowManager.addView(leftBottomView, spreadLayoutParams);

        rightTopView = (ViewGroup) LayoutInflater.from(context).inflate(LoginHelper.getLayoutId(context, "lib_view_floatview_windows_right_top"), null);
        adjustArrowMargin(rightTopView, true);
        windowManager.addView(rightTopView, spreadLayoutParams);
        rightCenterView = (ViewGroup) LayoutInflater.from(context).inflate(LoginHelper.getLayoutId(context, "lib_view_floatview_windows_right_center"), null);
        windowManager.addView(rightCenterView, spreadLayoutParams);
        rightBottomView = (ViewGroup) LayoutInflater.from(context).inflate(LoginHelper.getLayoutId(context, "lib_view_floatview_windows_right_bottom"), null);
        adjustArrowMargin(rightBottomView, false);
        windowManager.addView(rightBottomView, spreadLayoutParams);
    }

    /**
     * The height in dp is menuNum - 1 + 36 * menuNum + 4; for 4 items that is 3 + 144 + 4 = 151dp.
     * The count is read again on each call, so showSpread gets a fresh value.
     */
    private int getMenuHeight(Context context) {
        int menuNum = FloatView.getFloatViewMenuNum();
        return DensityUtil.dpToPx(this.context, (menuNum - 1 + menuNum * 36 + 4));
    }

    /**
     * Does nothing if the layout has no view with id arrow. Otherwise it replaces all four
     * margins: a top window gets 20dp at the top, a bottom window 21dp at the bottom, and every
     * other margin is set to 0. The cast needs a parent that supplies MarginLayoutParams.
     */
    private void adjustArrowMargin(ViewGroup viewGroup, boolean top) {
        View view = viewGroup.findViewById(LoginHelper.getViewId(context, "arrow"));
        int bias = DensityUtil.dpToPx(context, top ? 20 : 21);
        if (view != null) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            marginLayoutParams.setMargins(0, top ? bias : 0, 0, top ? 0 : bias);
            view.setLayoutParams(marginLayoutParams);
        }
    }

    /**
     * All six message windows are 215dp by 50dp and are added at once. Gravity, x and y stay unset
     * until setLayoutParamsPosition runs before the first updateViewLayout.
     */
    private void initMessageLayout(Context context) {
        messageLayoutParams = new WindowManager.LayoutParams();
        messageLayoutParams.format = PixelFormat.RGBA_8888;
        messageLayoutParams.type = SystemUtil2.getFloatWindowType();
        messageLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        messageLayoutParams.width = DensityUtil.dpToPx(context, 215);
        messageLayoutParams.height = DensityUtil.dpToPx(context, 50);
        messageLayoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;

        messageLeftView = (ViewGroup) LayoutInflater.from(context).inflate(LoginHelper.getLayoutId(context, "lib_view_floatview_messagelayout_left"), null);
        windowManager.addView(messageLeftView, messageLayoutParams);
        messageRightView = (ViewGroup) LayoutInflater.from(context).inflate(LoginHelper.getLayoutId(context, "lib_view_floatview_messagelayout_right"), null);
        windowManager.addView(messageRightView, messageLayoutParams);

        messageLeftTopView = (ViewGroup) LayoutInflater.from(context).inflate(LoginHelper.getLayoutId(context, "lib_view_floatview_messagelayout_left_top"), null);
        windowManager.addView(messageLeftTopView, messageLayoutParams);
        messageLeftBottomView = (ViewGroup) LayoutInflater.from(context).inflate(LoginHelper.getLayoutId(context, "lib_view_floatview_messagelayout_left_bottom"), null);
        windowManager.addView(messageLeftBottomView, messageLayoutParams);
        messageRightTopView = (ViewGroup) LayoutInflater.from(context).inflate(LoginHelper.getLayoutId(context, "lib_view_floatview_messagelayout_right_top"), null);
        windowManager.addView(messageRightTopView, messageLayoutParams);
        messageRightBottomView = (ViewGroup) LayoutInflater.from(context).inflate(LoginHelper.getLayoutId(context, "lib_view_floatview_messagelayout_right_bottom"), null);
        windowManager.addView(messageRightBottomView, messageLayoutParams);

    }

    /**
     * Chooses the message window and background drawable name. In the inactive state only the side
     * counts; otherwise the adsorb location counts, and any location not matched, such as
     * RIGHT_EDGE, falls to the right window. When isRmb is false the _yellow variant is used.
     * Every branch assigns a view, so the result is not null.
     */
    private ViewGroup updateMessageBackground(AbstractFloatView.Direction direction, boolean isRmb) {
        ViewGroup messageView =null;
        String bg = "";
        if (FloatView.sCurrentState == FloatState.INACTIVE_STATE) {
            if (direction == AbstractFloatView.Direction.RIGHT) {
                messageView = messageRightView;
                bg = isRmb ? "lib_floatwindows_bg_right" : "lib_floatwindows_bg_right_yellow";
            } else {
                messageView = messageLeftView;
                bg = isRmb ? "lib_floatwindows_bg_left" : "lib_floatwindows_bg_left_yellow";
            }
        } else {
            Location location = floatView.getAdsorbState().getLocation();
            if (location == Location.LEFT_TOP) {
                messageView = messageLeftTopView;
                bg = isRmb ? "lib_floatwindows_bg_top" : "lib_floatwindows_bg_top_yellow";
            } else if (location == Location.LEFT_BOTTOM) {
                messageView = messageLeftBottomView;
                bg = isRmb ? "lib_floatwindows_bg_bottom" : "lib_floatwindows_bg_bottom_yellow";
            } else if (location == Location.LEFT_EDGE) {
                messageView = messageLeftView;
                bg = isRmb ? "lib_floatwindows_bg_left" : "lib_floatwindows_bg_left_yellow";
            } else if (location == Location.RIGHT_TOP) {
                messageView = messageRightTopView;
                bg = isRmb ? "lib_floatwindows_bg_top_right" : "lib_floatwindows_bg_top_right_yellow";
            } else if (location == Location.RIGHT_BOTTOM) {
                messageView = messageRightBottomView;
                bg = isRmb ? "lib_floatwindows_bg_bottom_right" : "lib_floatwindows_bg_bottom_right_yellow";
            } else {
                messageView = messageRightView;
                bg = isRmb ? "lib_floatwindows_bg_right" : "lib_floatwindows_bg_right_yellow";
            }
        }
        // Every message layout must contain message_content, or the padding reads throw
        // NullPointerException.
        View view = messageView.findViewById(LoginHelper.getViewId(context, "message_content"));
        int topMagin = view.getPaddingTop();
        int bottomMagin = view.getPaddingBottom();
        int leftMagin = view.getPaddingLeft();
        int rightMagin = view.getPaddingRight();
        // A background drawable with its own padding replaces the view's padding, so the padding
        // saved above is set back right after.
        view.setBackgroundResource(LoginHelper.getDrawableId(context, bg));
        view.setPadding(leftMagin, topMagin, rightMagin, bottomMagin);

        return messageView;
    }

    /**
     * Uses the same window mapping as updateMessageBackground but leaves the background alone.
     * Here a location outside the six named values returns null instead of the right window.
     */
    ViewGroup getMessageGroup(AbstractFloatView.Direction direction) {
        ViewGroup messageGroup = null;
        if (FloatView.sCurrentState == FloatState.INACTIVE_STATE) {
            messageGroup = direction == AbstractFloatView.Direction.RIGHT ? messageRightView : messageLeftView;
        } else {
            Location location = floatView.getAdsorbState().getLocation();
            if (location == Location.LEFT_TOP) {
                messageGroup = messageLeftTopView;
            } else if (location == Location.LEFT_EDGE) {
                messageGroup = messageLeftView;
            } else if (location == Location.LEFT_BOTTOM) {
                messageGroup = messageLeftBottomView;
            } else if (location == Location.RIGHT_TOP) {
                messageGroup = messageRightTopView;
            } else if (location == Location.RIGHT_EDGE) {
                messageGroup = messageRightView;
            } else if (location == Location.RIGHT_BOTTOM) {
                messageGroup = messageRightBottomView;
            }
        }
        return messageGroup;
    }

    /**
     * Only writes the shared messageLayoutParams; nothing moves until updateViewLayout is called
     * with them.
     */
    private void setLayoutParamsPosition(int gravity, int x, int y) {
        messageLayoutParams.gravity = gravity;
        messageLayoutParams.x = x;
        messageLayoutParams.y = y;
    }

    /**
     * Inactive state: x is 47dp in from the ball's side (RIGHT gravity measures x from the right
     * edge) and y matches the ball. Edge locations: x equals the ball layout width. Top corners: y
     * is the ball y plus the message height. Bottom corners move the tip up; for example, on
     * LEFT_BOTTOM with ball y 1500, message height 150 and ball height 120, y = 1500 - 150 - 120 -
     * 5 = 1225. getHeight is 0 before the first layout pass.
     */
    private void updateMessagePosition(AbstractFloatView.Direction direction) {
        if (FloatView.sCurrentState == FloatState.INACTIVE_STATE) {
            setLayoutParamsPosition(direction == AbstractFloatView.Direction.RIGHT ? Gravity.RIGHT | Gravity.TOP : Gravity.LEFT | Gravity.TOP, DensityUtil.dpToPx(context, 47), layoutParams.y);
        } else {
            Location location = floatView.getAdsorbState().getLocation();
            if (location == Location.LEFT_TOP) {
                setLayoutParamsPosition(Gravity.LEFT | Gravity.TOP, 0, layoutParams.y + messageLeftTopView.getHeight());
            }
            if (location == Location.LEFT_EDGE) {
                setLayoutParamsPosition(Gravity.LEFT | Gravity.TOP, getContentView().getWidth(), layoutParams.y);
            }
            if (location == Location.LEFT_BOTTOM) {
                setLayoutParamsPosition(Gravity.LEFT | Gravity.TOP, 0, layoutParams.y - messageLeftBottomView.getHeight() - getContentView().getHeight() - 5);
            }
            if (location == Location.RIGHT_TOP) {
                setLayoutParamsPosition(Gravity.RIGHT | Gravity.TOP, 0, layoutParams.y + messageRightTopView.getHeight());
            }
            if (location == Location.RIGHT_EDGE) {
                setLayoutParamsPosition(Gravity.RIGHT | Gravity.TOP, getContentView().getWidth(), layoutParams.y);
            }
            if (location == Location.RIGHT_BOTTOM) {
                setLayoutParamsPosition(Gravity.RIGHT | Gravity.TOP, 0, layoutParams.y - messageRightBottomView.getHeight() - getContentView().getHeight());
            }
        }

    }

    /**
     * Type 8 gets the non-default background, a different title color, and leaves an open menu as
     * it is. Every other type closes the menu first. The text, icon and position are all set
     * before a single updateViewLayout applies the window's new params.
     */
    protected void showMessage(AbstractFloatView.Direction direction, MessageType messageType) {
        int type = messageType.getType();
        // 类型为8时显示黄色背景
        ViewGroup messageView = updateMessageBackground(direction, type==8?false:true);
        if(messageView != null){
            RelativeLayout contentView = (RelativeLayout) messageView.findViewById(LoginHelper.getViewId(context, "message_content"));
            ImageView iconView = (ImageView) messageView.findViewById(LoginHelper.getViewId(context, "tip_icon"));
            // The icon is loaded and shown only for a non-empty URL; otherwise it is GONE so it
            // takes no space.
            if(!ValidatorUtil.isEmptyOrNull(messageType.getIconUrl())){
                iconView.setVisibility(View.VISIBLE);
                ImageLoader.getInstance(context).displayImage(iconView, messageType.getIconUrl());
            }else{
                iconView.setVisibility(View.GONE);
            }
            ((TextView)messageView.findViewById(LoginHelper.getViewId(context, "title"))).setText(messageType.getTitle());
            if(type==8){
                ((TextView)messageView.findViewById(LoginHelper.getViewId(context, "title"))).setTextColor(Color.parseColor("#D45C51"));

            }else {
                ((TextView)messageView.findViewById(LoginHelper.getViewId(context, "title"))).setTextColor(Color.parseColor("#242424"));
            }
            ((TextView)messageView.findViewById(LoginHelper.getViewId(context, "content"))).setText(messageType.getContent());
            // This must run after updateMessageBackground, because it reads the chosen message
            // window's height for the corner locations.
            updateMessagePosition(direction);
            menuView = messageView;
            //重置状态
            if(type !=8){
                hideSpread();
            }
            // updateViewLayout throws IllegalArgumentException for a view not attached to the
            // window manager, for example after removeMessageWindows. The exception is caught, and
            // pending handler messages with what 4 are dropped.
            try {
                windowManager.updateViewLayout(messageView, messageLayoutParams);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                //防止crash
                floatView.getHandler().removeMessages(4);
            }
        }

    }
    @Override
    public void refresh()
    {

        // Runs only after some window has been shown. It recomputes the message position for the
        // current direction and applies it to the message window that matches the current
        // location.
        if (isShown()) {
            updateMessagePosition(floatView.mCurrentDirection);
            try {
                ViewGroup messageView = getMessageGroup(floatView.mCurrentDirection);
                windowManager.updateViewLayout(messageView, messageLayoutParams);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                //防止crash
                floatView.getHandler().removeMessages(4);
            }
        }
    }

    @Override
    public boolean isShown()
    {
        // Becomes true as soon as showSpread or showMessage has run once.
        return menuView != null;
    }
    @Override
    public  ViewGroup getContentView()
    {
        // The ball layout that initFloatView inflated.
        return floatLayout;
    }
    /**
     * The steps run in order: choose a window and its y, make it visible, set the gravity and x on
     * the ball's side, add the navigation-bar offset, update the community item, and set the
     * recomputed height. Then both the menu window and the ball are pushed. The ball update needs
     * floatLayout to be attached already, and an IllegalArgumentException is not caught here.
     */
    private void showSpread(AbstractFloatView.Direction direction, float ratio) {
        int menuHeight = getMenuHeight(context);
        ViewGroup target = selectSpreadGroup(direction, ratio, menuHeight);
        target.setVisibility(View.VISIBLE);
        menuView = target;
        spreadLayoutParams.gravity = direction == AbstractFloatView.Direction.LEFT ? Gravity.LEFT | Gravity.TOP : Gravity.RIGHT | Gravity.TOP;
        // 这里动态调整spread窗口的x坐标
        spreadLayoutParams.x = bigFloatViewSize;
        adjustForRotation(direction);
        updateSpreadContent(target);
        spreadLayoutParams.height = menuHeight;
        windowManager.updateViewLayout(target, spreadLayoutParams);
        windowManager.updateViewLayout(floatLayout, layoutParams);
    }

    /**
     * 根据屏幕旋转方向，将展开窗口的x坐标偏移导航栏高度
     *
     * @param direction
     */
    private void adjustForRotation(AbstractFloatView.Direction direction) {
        // The offset applies only when a navigation bar exists and the controller is not in
        // landscape mode. Only ROTATION_90 with a left ball, or ROTATION_270 with a right ball,
        // adds it; for example, x 150 plus a 126 px bar gives 276.
        Activity activity = (Activity) context;
        boolean isLandscapeMode = FloatViewController.getInstance().isLandscapeMode();
        if (DensityUtil.hasNavigationBar(activity) && !isLandscapeMode) {
            int naviHeight = DensityUtil.getNavigationBarHeight(activity);
            int rotation = windowManager.getDefaultDisplay().getRotation();

            if (naviHeight > 0) {
                if (rotation == Surface.ROTATION_90 && direction == AbstractFloatView.Direction.LEFT) {
                    spreadLayoutParams.x += naviHeight;
                } else if (rotation == Surface.ROTATION_270 && direction == AbstractFloatView.Direction.RIGHT) {
                    spreadLayoutParams.x += naviHeight;
                }
            }
        }
    }

    /**
     * 调整菜单项里面item显示的时候,调这里
     *
     * @param target
     */
    private void updateSpreadContent(ViewGroup target) {
        // The target must contain spread_content of type SpreadVerticalLayout, and inside it a
        // view tagged community_item_tag, or a ClassCastException or NullPointerException follows.
        // Visibility is read again each time a menu opens.
        spreadLayout = (SpreadVerticalLayout) target.findViewById(LoginHelper.getViewId(context, "spread_content"));
        View communityItem = spreadLayout.findViewWithTag("community_item_tag");
        if (!FloatView.isShowCommunityMenu()) {
            communityItem.setVisibility(View.GONE);
        } else {
            communityItem.setVisibility(View.VISIBLE);
        }
    }
    // 根据小球所在高度比例选择展开窗口并设置其y坐标
    private ViewGroup selectSpreadGroup(AbstractFloatView.Direction direction, float ratio, int menuHeight) {
        // A ratio below 0.3 picks the top window, aligned with the ball's top. From 0.3 up to
        // below 0.7 picks the center window, centered on the ball; for example, ball y 900, ball
        // height 120 and menu height 400 give 900 + 60 - 200 = 760. A ratio of 0.7 or more picks
        // the bottom window.
        ViewGroup viewGroup = null;
        if (ratio < 0.3) {
            spreadLayoutParams.y = layoutParams.y;
            viewGroup = direction == AbstractFloatView.Direction.LEFT ? leftTopView : rightTopView;
        } else if (ratio < 0.7) {
            spreadLayoutParams.y = layoutParams.y + floatLayout.getHeight() / 2 - menuHeight / 2;
            viewGroup = direction == AbstractFloatView.Direction.LEFT ? leftCenterView : rightCenterView;
        } else {
            // Lines the menu's bottom up with the ball's bottom. leftTopView's height is used for
            // both sides because all menu windows share one height, but it reads 0 until
            // leftTopView has been laid out.
            spreadLayoutParams.y = layoutParams.y - leftTopView.getHeight() + floatLayout.getHeight();
            viewGroup = direction == AbstractFloatView.Direction.LEFT ? leftBottomView : rightBottomView;
        }
        return viewGroup;
    }

    /**
     * Hides all six windows whatever was shown, so the shown one need not be known. The windows
     * stay attached; the ball is then set to its active folded-menu state and touch is turned back
     * on.
     */
    private void hideSpreadViews() {
        leftTopView.setVisibility(View.GONE);
        leftCenterView.setVisibility(View.GONE);
        leftBottomView.setVisibility(View.GONE);
        rightTopView.setVisibility(View.GONE);
        rightCenterView.setVisibility(View.GONE);
        rightBottomView.setVisibility(View.GONE);

        floatView.setState(floatView.getActiveFoldMenuState());
        floatView.setCanTouch(true);
    }

    /**
     * Detaches all six menu windows on both sides. An attached window view has a non-null parent,
     * so the check skips views already removed and makes repeated calls harmless.
     * removeViewImmediate removes the view right away instead of later.
     */
    public void removeLeftWindows() {

        if (leftTopView.getParent() != null) {
            windowManager.removeViewImmediate(leftTopView);
        }
        if (leftCenterView.getParent() != null) {
            windowManager.removeViewImmediate(leftCenterView);
        }
        if (leftBottomView.getParent() != null) {
            windowManager.removeViewImmediate(leftBottomView);
        }
        if (rightTopView.getParent() != null) {

            windowManager.removeViewImmediate(rightTopView);
        }
        if (rightCenterView.getParent() != null) {

            windowManager.removeViewImmediate(rightCenterView);
        }
        if (rightBottomView.getParent() != null) {
            windowManager.removeViewImmediate(rightBottomView);
        }

    }

    /**
     * Detaches all six message windows under the same parent check. After this, showMessage and
     * refresh hit the caught IllegalArgumentException path.
     */
    public void removeMessageWindows() {
        if (messageLeftView.getParent() != null) {
            windowManager.removeViewImmediate(messageLeftView);
        }
        if (messageRightView.getParent() != null) {

            windowManager.removeViewImmediate(messageRightView);
        }
        if (messageLeftTopView.getParent() != null) {
            windowManager.removeViewImmediate(messageLeftTopView);
        }
        if (messageLeftBottomView.getParent() != null) {
            windowManager.removeViewImmediate(messageLeftBottomView);
        }
        if (messageRightTopView.getParent() != null) {

            windowManager.removeViewImmediate(messageRightTopView);
        }
        if (messageRightBottomView.getParent() != null) {
            windowManager.removeViewImmediate(messageRightBottomView);
        }
    }


    /**
     * fillAfter is false, so when the 500 ms slide ends the view is drawn at its layout position
     * again. The end callback then sets the normal logo as the background (passed through
     * transformer), returns the ball to its adsorb state and moves mCurrentY by toY - fromY; for
     * example, fromY 0 and toY -200 lower mCurrentY by 200.
     */
    public void startMoveAnimation(final View targetView, float fromX, float toX, final float fromY, final float toY, final FloatViewBitmaps.BitmapTransformer transformer) {
        TranslateAnimation animation = new TranslateAnimation(fromX, toX, fromY, toY);
        animation.setDuration(500);
        animation.setFillAfter(false);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // 将view的background置为常态
                Bitmap normalBitmap = BitmapFactory.decodeResource(context.getResources(), LoginHelper.getDrawableId(context, "lib_floatview_logo_normal"));
                BitmapDrawable drawable = new BitmapDrawable(context.getResources(), transformer.transform(normalBitmap));
                floatView.getFloatView().setBackgroundDrawable(drawable);
                // 动画结束后需要将坐标更新到indicate坐标
                floatView.setState(floatView.getAdsorbState());
                // 这里控制动画停留位置
                floatView.mCurrentY += toY - fromY;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        targetView.startAnimation(animation);
    }

    /**
     * percentY is used as the ratio that selectSpreadGroup compares with 0.3 and 0.7 to choose the
     * top, center or bottom window.
     */
    public void showSpreadAt(AbstractFloatView.Direction direction, float percentY) {
        showSpread(direction, percentY);
    }

    /**
     * Only hides the windows and resets the ball state; the windows stay attached and menuView is
     * left unchanged.
     */
    public void hideSpread() {
        hideSpreadViews();
    }
}
