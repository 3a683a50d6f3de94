/*
 * Singleton that holds the float window's settings (side, vertical position, menu mode, adsorb
 * flags) and forwards visibility changes to FloatDirectionManager. show packs the stored settings
 * into a FloatViewConfig. The visibility methods gate on shouldShowFloat, which checks the
 * adsorbing flag or CorePlatform's login state. Static helpers check whether an activity allows
 * the float, has a display cutout or runs full screen.
 */
package com.evdavan.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.evdavan.sdk.bean.FloatViewType;
import com.evdavan.sdk.common.LoginHelper;
import com.evdavan.sdk.floatwindow.AbstractFloatView;
import com.evdavan.sdk.floatwindow.FloatDirectionManager;
import com.evdavan.sdk.floatwindow.FloatViewConfig;
import com.evdavan.sdk.floatwindow.FloatViewSettings;
import com.evdavan.sdk.util.DensityUtil;
import com.evdavan.sdk.util.ToastUtil;

public final class FloatViewController implements FloatViewSettings {

  private static final FloatViewController instance = new FloatViewController();
  private AbstractFloatView.Direction direction = AbstractFloatView.Direction.LEFT;
  private float directionY = 0.2f;
  private boolean useSmallFloatView;
  /**
   * Set true by setFloatState and never cleared in this class. While true, shouldShowFloat ignores
   * login state and CorePlatform's logout leaves the float visible.
   */
  private boolean adsorbing;
  private boolean canAdsorbMove = true;

	/**
	 * 1 or 2 from setFloatViewMenuHorizontal for horizontal or vertical, 3 for the small float
	 * view; starts at FloatViewType's default.
	 */
	private short menuMode = FloatViewType.getDefaultFloatViewType();
	private boolean enabled = true;
	private boolean supportCutout;
	private boolean landscapeMode;

	private FloatViewController() {
	}

	public static FloatViewController getInstance() {
		return instance;
	}

  public void show(Context context) {
    // The stored value, or the default true when setCanAdsorbMove was never called, is passed
    // as is.
    FloatViewConfig config = new FloatViewConfig.Builder(menuMode)
			.setDirection(direction)
			.setDirectionY(directionY)
			.setCanAdsorbMove(canAdsorbMove)
			.build();
		FloatDirectionManager.getInstance().applyConfig(config);
  }

  public void start(Context context) {
		// checkActivityContext returns true on error, so a non-Activity context gets a toast and
		// no float.
		if (!checkActivityContext(context)) {
      FloatDirectionManager.getInstance().showFloat(context);
    }
  }

  /**
   * 控制浮点的显示与隐藏
   */
  public void setFloatVisible(Context context, boolean isVisible) {
		FloatDirectionManager.getInstance().setFloatVisible(context, isVisible);
  }

	public void setFloatState(Context context, boolean canAdsorb, boolean should) {
		// Marks adsorbing on every call. canAdsorb true forces the float hidden. false lifts the
		// forced hide and shows the float only when should is false, so (false, true) calls
		// neither hide nor show.
		adsorbing = true;
		FloatDirectionManager.getInstance().setForceHidden(canAdsorb);
		if (canAdsorb) {
			FloatDirectionManager.getInstance().setFloatVisible(context, false);
		} else if (!should) {
			FloatDirectionManager.getInstance().showFloat(context);
		}
	}

  @Override
  public void setCanAdsorbMove(boolean canAdsorbMove) {
		this.canAdsorbMove = canAdsorbMove;
  }

  @Override
  public boolean getCanAdsorbMove() {
    return canAdsorbMove;
  }

  @Override
  public void setDirection(AbstractFloatView.Direction mDirection) {
		direction = mDirection;
  }

  @Override
  public void setDirectionY(float mDirectionY) {
		directionY = mDirectionY;
  }

  @Override
  public void setUseSmallFloatView(boolean isUseSmallFloatView) {
		useSmallFloatView = isUseSmallFloatView;
  }

  @Override
  public void setFloatViewMenuHorizontal(Context context,
                                         boolean isFloatViewMenuHorizontal) {
    // A null context is rejected before the mode changes.
    if (context == null) {
      throw new IllegalArgumentException(" Context can't be null ! ");
    }

    // With the small view the mode is 3 either way, and asking for horizontal also shows the
    // not-supported toast. Otherwise horizontal gives 1 and vertical gives 2.
    if (useSmallFloatView) {
      if (!isFloatViewMenuHorizontal) {
				menuMode = 3;
      } else {
				menuMode = 3;
        ToastUtil.show(context,
																LoginHelper.getString2(context,
																															"lib_EvdavanPlatform_not_support"));
      }
    } else {
			menuMode = isFloatViewMenuHorizontal ? (short) 1 : (short) 2;
    }
  }

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public static boolean isFloatAllowed(Activity activity) {
    // Requires both the enabled flag, which is true unless setEnabled(false) was called, and
    // DensityUtil's check on this activity.
    return getInstance().isEnabled() && DensityUtil.isFloatSupported(activity);
  }

	private boolean checkActivityContext(Context context) {
		boolean isContextError = false;
		if (!(context instanceof Activity)) {
      ToastUtil.show(context,
									LoginHelper.getString2(context,
																				"lib_startFloatView_context_error"));
			isContextError = true;
		}
		return isContextError;
  }

  public boolean shouldShowFloat(Context context) {
    // adsorbing overrides the login check. Otherwise the float needs both a nonzero login type and
    // a finished first login.
    return adsorbing || (CorePlatform.getInstance().isLoggedIn(context)
												&& CorePlatform.getInstance().isLoginFinished());
  }

	/** Shows the float window over the activity, once the login has finished. */
	public void showFloatView(Activity activity) {
		if (shouldShowFloat(activity)) {
			FloatDirectionManager.getInstance().showFloat(activity);
		}
	}

	/** Hides the float window while the activity pauses (showing false), or shows it again. */
	public void pauseFloatView(Activity activity, boolean showing) {
		FloatDirectionManager.getInstance().setShowing(activity, showing);
	}

	/** Removes the float window, or shows it again once the login has finished; tracked or untracked alike. */
	public void setHideFloatView(Activity activity, boolean hide, boolean untracked) {
		// Example: hide false while logged out and not adsorbing still passes false, so the float
		// stays hidden.
		FloatDirectionManager.getInstance().setFloatVisible(activity, !hide && shouldShowFloat(activity));
	}

  public boolean isAdsorbing() {
    return adsorbing;
  }

	/** Notes the game's orientation at init: a landscape game needs no navigation-bar offset. */
	public void init(Context context) {
		// Read from the configuration once, at call time; later rotations don't update it.
		landscapeMode = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public boolean isLandscapeMode() {
		return landscapeMode;
	}

	/** Whether the game draws into the display cutout, so that the float window may too. */
	public void setSupportCutout(boolean supportCutout) {
		this.supportCutout = supportCutout;
	}

	public static boolean hasDisplayCutout(Activity activity) {
		// Returns false unless setSupportCutout(true) was called and the device runs API 28 or
		// later.
		if (!getInstance().supportCutout || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
			return false;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			// API 29 and later ask the display. API 28 falls back to the decor view's root insets,
			// which are null before the view is attached and then give false.
			return activity.getWindowManager().getDefaultDisplay().getCutout() != null;
		}
		WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
		return insets != null && insets.getDisplayCutout() != null;
	}

	public static boolean isFullScreenActivity(Activity activity) {
		// Only the window's FLAG_FULLSCREEN bit is tested; system bars hidden by other means don't
		// count.
		return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
	}

}
