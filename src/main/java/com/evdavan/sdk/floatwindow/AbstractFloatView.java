/*
 * Base class for a draggable floating button window. It holds the position, screen size, touch
 * flags and four state objects shared with its subclass. The touch listener turns raw touch events
 * into onDrag and onUp calls, which the subclass passes to the current FloatViewState. The byte
 * constants are the message codes a subclass Handler switches on. Call order matters: the context
 * and container must be set, and initStates must run, before setState or any touch reaches the
 * state callbacks.
 */
package com.evdavan.sdk.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.evdavan.sdk.FloatViewController;
import com.evdavan.sdk.Proguard;
import com.evdavan.sdk.floatwindow.tips.TipsQueueManager;
import com.evdavan.sdk.util.DensityUtil;

public abstract class AbstractFloatView implements FloatViewState {

  public static final String URL = "URL";

  static final String DIRECTION = "DIRECTION";
  static final String DIRECTION_Y = "DIRECTION_Y";
  static final String CAN_ADSORB_MOVE = "CAN_ADSORB_MOVE";

  /**
   * Static, so one value is shared by every instance. It starts as INACTIVE_STATE, and nothing in
   * this class writes it.
   */
  public static FloatState sCurrentState = FloatState.INACTIVE_STATE;

  /**
   * Eight seconds, in milliseconds.
   */
  static final int OBTAIN_NEW_MESSAGE_TIP_STOP_DELAY = 8 * 1000;

  /**
   * Handler message codes, each with a distinct value, so one switch on msg.what can tell them
   * apart.
   */
  static final byte MESSAGE_STATE_CHANGE = 0;

  static final byte MESSAGE_ADSORB = 1;
  static final byte MESSAGE_ADSORB_Y = 6;

  static final byte MESSAGE_ANIMATOR_BTN = 2;
  static final byte MESSAGE_ANIMATOR_MESSAGE = 3;
  static final byte MESSAGE_DISMISS_MESSAGE = 7;

  static final byte MESSAGE_NEW_TIP = 4;
  static final byte MESSAGE_CHANGE_ADSORB_STATE = 5;
  static final byte MESSAGE_SHOW_MESSAGE_TIP = 8;

  /**
   * Sixty seconds between repeats of the new-message button animation.
   */
  static final int OBTAIN_NEW_MESSAGE_BTN_DELAY = 60 * 1000;
  static final int CHANGE_ADSORB_STATE_DELAY = 3 * 1000;//吸附状态下连续滑动，3秒后再判断位置，作出停靠按钮操作

  static final float MIN_BOTOM_PERCENT = 0.8f;
  static final float MAX_TOP_PERCENT = 0.2f;

  protected Context mContext;

  /**
   * Upper bound in milliseconds on DOWN-to-UP time for a gesture to count as a click.
   */
  protected int mClickTimeout;
  /**
   * Distance in raw screen pixels a finger must travel on either axis before a gesture counts as a
   * move.
   */
  protected int mTouchSlop;

  protected boolean mIsNewMessage;
  /**
   * mCanTouch and mCanAdsorbMove must both be true for dragging to move the window. mCanClick
   * decides whether an UP may report a click.
   */
  protected boolean mCanTouch;
  protected boolean mCanClick;
  protected boolean mCanAdsorbMove;

  /**
   * Current state; the subclass forwards onInit, onDrag and onUp to it.
   */
  protected FloatViewState mState;
  protected FloatViewState mInactiveState;
  protected FloatViewState mActiveFoldMenuState;
  protected FloatViewState mActiveUnfoldMenuState;

  protected AdsorbState mAdsorbState;

  protected FloatViewContainer mFloatViewGroup;

  protected float mScreenWidth;
  protected float mScreenHeight;

  /**
   * Raw screen position of the latest DOWN, used as the anchor for the slop test.
   */
  protected float mFirstDownX = 0;
  protected float mFirstDownY = 0;

  /**
   * Top-left position passed to moveTo. During a drag it is offset so the finger sits at the
   * view's center.
   */
  protected int mCurrentX = 0;
  protected int mCurrentY = 0;

  protected Direction mCurrentDirection;

  protected Handler mHandler;

  public enum FloatState {
    INACTIVE_STATE, FOLDMENU_STATE, UNFOLDMENU_STATE, ADSORB_STATE
  }

  public enum Direction implements Proguard {LEFT, RIGHT}

  public enum Location implements Proguard {
    LEFT_TOP, LEFT_EDGE, LEFT_BOTTOM,
    RIGHT_TOP, RIGHT_EDGE, RIGHT_BOTTOM
  }

  /**
   * Always returns false, so the event is not consumed here.
   */
  protected View.OnTouchListener mTouchListener = new View.OnTouchListener() {
    @Override
    public boolean onTouch(View v, MotionEvent event) {
      int x = (int) event.getRawX();
      int y = (int) event.getRawY();

      // Centers the view on the finger: raw x 300 with a measured width of 100 gives 250.
      mCurrentX = x - mFloatViewGroup.getView().getMeasuredWidth() / 2;
      mCurrentY = y - mFloatViewGroup.getView().getMeasuredHeight() / 2;

      // Either axis passing the slop is a move. A 50 px horizontal drag with 2 px vertical travel
      // is a move. On DOWN this compares against the previous gesture's anchor and is ignored.
      boolean isMove = Math.abs(x - mFirstDownX) >= mTouchSlop
          || Math.abs(y - mFirstDownY) >= mTouchSlop;

      switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:

          mFirstDownX = (int) event.getRawX();
          mFirstDownY = (int) event.getRawY();
          break;

        case MotionEvent.ACTION_MOVE:

          // A drag moves the window only when all three conditions hold. Otherwise MOVE events are
          // ignored.
          if (mCanAdsorbMove && mCanTouch && isMove) {
            mFloatViewGroup.moveTo(mCurrentX, mCurrentY);
            onDrag();
          }
          break;

        case MotionEvent.ACTION_UP:

          // A click needs little travel and a short press. For example, 3 px of travel in 80 ms
          // reports onUp(true) when mClickTimeout is above 80. Any other UP reports onUp(false).
          if (mCanClick) {
            long duration = event.getEventTime() - event.getDownTime();
            if (!isMove && duration < mClickTimeout) {
              onUp(true);
            } else {
              onUp(false);
            }
          } else {
            onUp(false);
          }
          break;

        default:
          break;

      }
      return false;
    }
  };

  /**
   * Package-private, so only subclasses in this package can be created.
   */
  AbstractFloatView() {
  }

  protected Handler getHandler() {
    return mHandler;
  }

  protected View getFloatView() {
    return mFloatViewGroup.getView();
  }

  protected FloatViewContainer getFloatViewGroup() {
    return mFloatViewGroup;
  }

  protected void setNewMessage(boolean newMessage) {
    mIsNewMessage = newMessage;
  }

  protected boolean getNewMessage() {
    return mIsNewMessage;
  }

  protected FloatViewState getActiveUnfoldMenuState() {
    return mActiveUnfoldMenuState;
  }

  protected FloatViewState getActiveFoldMenuState() {
    return mActiveFoldMenuState;
  }

  protected FloatViewState getInactiveState() {
    return mInactiveState;
  }

  protected AdsorbState getAdsorbState() {
    return mAdsorbState;
  }

  /**
   * Binds each state object to this view and starts in the inactive state. Until this runs mState
   * is null, so onInit, onDrag and onUp would fail.
   */
  protected void initStates() {
    mInactiveState = new InactiveState(this);
    mActiveFoldMenuState = new FoldMenuState(this);
    mActiveUnfoldMenuState = new UnfoldMenuState(this);
    mAdsorbState = new AdsorbState(this);
    mState = mInactiveState;
  }

  /**
   * onInit runs right after the switch, so the new state sets itself up at once.
   */
  protected synchronized void setState(FloatViewState state) {
    mState = state;
    onInit();
  }

  protected void setCanClick(boolean enable) {
    mCanClick = enable;
  }

  protected void setCanTouch(boolean enable) {
    mCanTouch = enable;
  }

  /**
   * Casts the context to Activity without checking. initScreenInfo performs the check before
   * calling this.
   */
  protected void updateScreenParams(Context context) {
    DensityUtil.ScreenSize screenSize;
    if (FloatViewController.isFullScreenActivity((Activity) context)) {
      screenSize = DensityUtil.getFullScreenSize((Activity) context);
    } else {
      screenSize = DensityUtil.getScreenSize((Activity) context);
    }
    mScreenWidth = screenSize.width;
    mScreenHeight = screenSize.height;
  }

  /**
   * Applies full-screen flags first, then lets the current state initialize before the container
   * is shown.
   */
  protected void showFloatView() {
    if (FloatViewController.isFullScreenActivity((Activity) mContext)) {
      DensityUtil.applyFloatScreenFlags(mContext);
    }
    onInit();
    getFloatViewGroup().show();
  }

  /**
   * Empty hooks that subclasses override. The default smallType is false.
   */
  protected void destroyView() {

  }

  protected void spread() {

  }

  protected void fold() {

  }

  protected boolean smallType() {
    return false;
  }

  protected Context getFloatViewContext() {
    return mContext;
  }

  /**
   * When the context is not an Activity, the screen size stays 0 and mCurrentY becomes 0.
   * Otherwise, a ratio of 0.5 on a 1920 px height gives 960.
   */
  protected final void initScreenInfo(float verticalRatio) {
    if (mContext instanceof Activity) {
      updateScreenParams(mContext);
    } else {
      Log.e("floatView", "!!! context not Activity type!!!");
    }
    mCurrentY = (int) (mScreenHeight * verticalRatio);
  }

  /**
   * Keeps at most one pending show-tip message. The delay is TipsQueueManager's show interval, and
   * a null handler is ignored.
   */
  protected final void sendMessageTipShowMsg(Handler handler) {
    if (handler != null && !handler.hasMessages(MESSAGE_SHOW_MESSAGE_TIP)) {
      handler.sendMessageDelayed(
              handler.obtainMessage(MESSAGE_SHOW_MESSAGE_TIP),
              TipsQueueManager.getInstance().getShowInterval()
      );
    }
  }

  /**
   * Empty marker type that is handed through to the container.
   */
  interface ItemClickListener {
  }
}
