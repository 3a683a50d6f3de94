package com.evdavan.sdk.floatwindow;

import android.app.Activity;
import android.content.Context;

import com.evdavan.sdk.FloatViewController;
import com.evdavan.sdk.bean.FloatViewType;
import com.evdavan.sdk.manager.ConfigManager;

/**
 * Makes and shows the float window: one float view at a time, in the activity that asked for it,
 * at the height the game's settings (applyConfig) give and on the side the player last docked the ball.
 */
public class FloatDirectionManager {

    private static final FloatDirectionManager INSTANCE = new FloatDirectionManager();

    private FloatViewConfig config = new FloatViewConfig.Builder(FloatViewType.getDefaultFloatViewType())
            .setDirectionY(0.2f).setCanAdsorbMove(true).build();
    private AbstractFloatView.Direction direction;
    private boolean forceHidden;
    private AbstractFloatView floatView;
    private Activity activity;

    public static FloatDirectionManager getInstance() {
        return INSTANCE;
    }

    /** The game's settings; the side and height also replace where the ball was docked. */
    public void applyConfig(FloatViewConfig config) {
        this.config = config;
        direction = config.getDirection();
    }

    /** While forced hidden, showFloat shows nothing. */
    public void setForceHidden(boolean forceHidden) {
        this.forceHidden = forceHidden;
    }

    /**
     * Shows the float window over the given activity, making it with the game's latest settings
     * (menu mode 2 the vertical one, else the horizontal one) unless it already stands there.
     */
    public void showFloat(Context context) {
        if (forceHidden || !(context instanceof Activity) || !FloatViewController.isFloatAllowed((Activity) context)) {
            return;
        }
        if (floatView != null && activity == context) {
            setShowing(context, true);
            return;
        }
        removeFloat();
        FloatViewController.getInstance().show(context);
        activity = (Activity) context;
        if (config.getMenuMode() == 2) {
            floatView = new VerticalFloatView(activity, getDirection(), config.getDirectionY(), config.isCanAdsorbMove(), null);
        } else {
            floatView = new FloatView(activity, getDirection(), config.getDirectionY(), config.isCanAdsorbMove(), null);
        }
        floatView.setNewMessage(ConfigManager.getInstance().getSwitchConfig().isFloatEnabled(context));
        floatView.showFloatView();
    }

    /** Shows the float window, or removes it (after logout). */
    public void setFloatVisible(Context context, boolean visible) {
        if (visible) {
            showFloat(context);
        } else {
            removeFloat();
        }
    }

    /** Hides the float window for a while (during a payment) or shows it again. */
    public void setShowing(Context context, boolean showing) {
        if (floatView == null) {
            return;
        }
        if (showing) {
            floatView.getFloatViewGroup().show();
        } else {
            floatView.fold();
            floatView.getFloatViewGroup().hide();
        }
    }

    /** Shows the float window again, with the red dot if something new waits behind it. */
    public void refresh(Context context) {
        if (floatView == null) {
            return;
        }
        setShowing(context, true);
        boolean news = ConfigManager.getInstance().getSwitchConfig().isFloatEnabled(context);
        floatView.setNewMessage(news);
        if (news) {
            floatView.getHandler().sendEmptyMessage(AbstractFloatView.MESSAGE_ANIMATOR_BTN);
        }
        floatView.getFloatViewGroup().refresh();
    }

    /** The side the ball was last docked at. */
    public AbstractFloatView.Direction getDirection() {
        return direction != null ? direction : config.getDirection();
    }

    public void setDirection(AbstractFloatView.Direction direction) {
        this.direction = direction;
    }

    /**
     * The height the ball was last docked at, as a share of the screen height: not kept, as the next
     * float window takes the game's height (applyConfig).
     */
    public void setVerticalRatio(float verticalRatio) {
    }

    private void removeFloat() {
        if (floatView != null) {
            floatView.destroyView();
            floatView = null;
            activity = null;
        }
    }
}
