/*
 * Concrete floating window. The constructor sets the touch thresholds, screen size and starting x,
 * builds a FloatGroupView with the base touch listener, and then creates the states. Touch
 * callbacks go to the current state. The private Handler does the timed work: docking to a side or
 * to the top or bottom in 20 px steps, tucking the button at an edge with an adsorb animation,
 * repeating the red-dot animation, fetching message updates, and showing queued tips. When side
 * docking finishes, the side and vertical ratio are saved in FloatDirectionManager.
 */
package com.evdavan.sdk.floatwindow;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.Proguard;
import com.evdavan.sdk.api.ApiClient;
import com.evdavan.sdk.api.EvdavanRequestBuilder;
import com.evdavan.sdk.api.RequestManager;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.AccountList;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.bean.MessageType;
import com.evdavan.sdk.common.LoginHelper;
import com.evdavan.sdk.floatwindow.tips.TipsQueueManager;
import com.evdavan.sdk.util.DensityUtil;

/**
 * 悬浮窗view
 */
public class FloatView extends AbstractFloatView implements Proguard{

  private static final float ADSORB_COEFFICIENT = 1.5f;

  public static KefuInfo KEFUINFO = KefuInfo.getInstance();

  /**
   * Boxed Boolean that isShowCommunityMenu unboxes, so it must not be set to null.
   */
  public static Boolean ISENABLECOMMUNITY = false;

  public static boolean isShowCommunityMenu() {
    return ISENABLECOMMUNITY;
  }

  /**
   * 返回悬浮窗类型下的按钮数
   * @return
   */
  public static int getFloatViewMenuNum() {
    // Gives 3 menu buttons when the community menu is shown and 2 otherwise.
    int communityCount = isShowCommunityMenu() ? 1 : 0;
    // 目前规定的悬浮窗下菜单个数
    return 2 + communityCount;
  }

  /**
   * @param context 当前activity
   * @param direction 悬浮窗位置: 左 or 右
   * @param directionY 悬浮窗垂直位置占屏幕高度的比例
   * @param canMoveAdsorb 是否可以拖动
   * @param listener 点击回调
   */
  public FloatView(Context context, Direction direction, float directionY,
                   boolean canMoveAdsorb, ItemClickListener listener) {
    // init must come first because the states are built against the container and position that it
    // sets up.
    init(context, direction, directionY, canMoveAdsorb, listener);
    initStates();
  }

  private void init(Context context, Direction direction, float directionY,
                    boolean canMoveAdsorb, ItemClickListener listener) {
    mContext = context;
    mCurrentDirection = direction;
    // The window manager is passed to the container.
    WindowManager manger = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    /** 滑动最小值设置 */
    mTouchSlop = 5;
    /** 点击事件值设置 */
    mClickTimeout = ViewConfiguration.getPressedStateDuration() + ViewConfiguration.getTapTimeout();
    /** TouchMode */
    mCanTouch = true;
    mCanClick = true;
    mCanAdsorbMove = canMoveAdsorb;
    // Sets the screen size and mCurrentY from the ratio. This must happen before the next line,
    // which reads mScreenWidth; with RIGHT on a 1080 px screen, x starts at 1080.
    initScreenInfo(directionY);
    mCurrentX = direction == Direction.LEFT ? 0 : (int) mScreenWidth;
    mFloatViewGroup = new FloatGroupView(
            this,
            mContext, manger,
            mCurrentDirection, directionY,
            listener);
    // The listener goes on the container's root view, not on the inner child that getFloatView
    // returns here.
    mFloatViewGroup.getView().setOnTouchListener(mTouchListener);
  }

  /**
   * 当前悬浮窗
   */
  @Override
  protected View getFloatView() {
    // Finds the child with resource name "evdavan" inside the container. The result is null if the
    // layout has no such id.
    return mFloatViewGroup.getView().findViewById(LoginHelper.getViewId(mContext, "evdavan"));
  }

  /**
   * The cast holds because init always stores a FloatGroupView.
   */
  @Override
  protected FloatGroupView getFloatViewGroup() {
    return (FloatGroupView) mFloatViewGroup;
  }

  @Override
  public Handler getHandler() {
    return mHandler;
  }

  /**
   * 销毁悬浮窗
   */
  @Override
  public void destroyView() {
    // Stops tips and animations first, then drops every pending handler message and docking step
    // this class posts, including the tip-show message.
    getFloatViewGroup().removeTipsCallbacks();
    getFloatViewGroup().cancelAnimations();
    getFloatViewGroup().resetState();
    getFloatViewGroup().releaseResources();

    mHandler.removeCallbacksAndMessages(null);
  }

  @Override
  public void onInit() {
    mState.onInit();
  }

  @Override
  public void onDrag() {
    mState.onDrag();
  }

  @Override
  public void onUp(boolean isClick) {
    mState.onUp(isClick);
  }

  @Override
  protected void fold() {
    // Folds toward the side the window is currently on.
    getFloatViewGroup().fold(mCurrentDirection);
  }

  @Override
  protected void spread() {
    // Hides a showing tip before the menu spreads.
    if (getFloatViewGroup().isShowing()) {
      getFloatViewGroup().hideTips();
    }
    getFloatViewGroup().spread(mCurrentDirection);
  }

  @Override
  protected boolean smallType() {
    return false;
  }

  /**
   * Field initializers run before the constructor body, so this handler exists by the time init
   * runs. It is bound to the Looper of the thread that builds the view.
   */
  private Handler mHandler = new Handler() {
    @Override
    public void handleMessage(final Message msg) {
      if (msg == null) return;

      switch (msg.what) {
        case MESSAGE_STATE_CHANGE:
          // msg.obj must be a Runnable. Tips are cleared before it runs.
          if (msg.obj != null) {
            getFloatViewGroup().clearTips();
            ((Runnable) msg.obj).run();
          }
          break;

        case MESSAGE_ADSORB:// 左右停靠动画
          // Clicks and touch stay off during the slide and are turned back on only at its end.
          if (mCanAdsorbMove) {
            setCanClick(false);
            setCanTouch(false);

            // A center at or left of the midline docks left: x 540 on a 1080 px screen goes left,
            // and 541 goes right.
            if (mCurrentX <= mScreenWidth / 2f) {
              // Steps 20 px every 5 ms and may overshoot: x 30 goes to 10, then -10. postDelayed
              // resolves to this enclosing handler, so every step runs on mHandler.
              postDelayed(new Runnable() {
                @Override
                public void run() {
                  if (mCurrentX > 0) {
                    mCurrentX -= 20;
                    mFloatViewGroup.moveTo(mCurrentX, mCurrentY);
                    postDelayed(this, 5);
                  } else {
                    // Saves the side and y as a fraction of the height, for example 960 / 1920 =
                    // 0.5.
                    mCurrentDirection = Direction.LEFT;
                    setCanClick(true);
                    setCanTouch(true);
                    FloatDirectionManager.getInstance().setDirection(mCurrentDirection);
                    FloatDirectionManager.getInstance().setVerticalRatio(mCurrentY / mScreenHeight);
                  }
                }
              }, 10);
            } else {
              // Steps right until x reaches the width and may pass it: with a width of 1080, x
              // 1070 goes to 1090.
              postDelayed(new Runnable() {
                @Override
                public void run() {
                  if (mCurrentX < mScreenWidth) {
                    mCurrentX += 20;
                    mFloatViewGroup.moveTo(mCurrentX, mCurrentY);
                    postDelayed(this, 5);
                  } else {
                    mCurrentDirection = Direction.RIGHT;
                    setCanClick(true);
                    setCanTouch(true);
                    FloatDirectionManager.getInstance().setDirection(mCurrentDirection);
                    FloatDirectionManager.getInstance().setVerticalRatio(mCurrentY / mScreenHeight);
                  }
                }
              }, 10);
            }
          }
          break;

        case MESSAGE_CHANGE_ADSORB_STATE:
          if (mCanAdsorbMove) {
            // While a tip is showing, the check is postponed and retried every 3 seconds.
            if (getFloatViewGroup().isShowing()) {
              sendMessageDelayed(
                  obtainMessage(MESSAGE_CHANGE_ADSORB_STATE),
                  CHANGE_ADSORB_STATE_DELAY);
              return;
            }
            // Two bands in pixels. With a 72 px status bar and a 1920 px height, the top band is
            // -72 < y < 72 and the bottom band is 1728 < y < 1872.
            if ((mCurrentY > DensityUtil.getStatusBarHeight(mContext) * -1
                && mCurrentY < 144 - DensityUtil.getStatusBarHeight(mContext))
                || (mCurrentY < mScreenHeight - 48
                && mCurrentY > mScreenHeight - 192)) {/* 上下边缘附近 */
              // A y inside either band slides vertically first. MESSAGE_ADSORB_Y then sends this
              // message again.
              sendEmptyMessage(MESSAGE_ADSORB_Y);
            } else {// 悬停操作
              // Outside the bands the button tucks against the edge. The side comes from
              // FloatDirectionManager, not from mCurrentDirection.
              setCanClick(false);
              setCanTouch(false);
              try {
                // Six cases, left or right crossed with top, bottom or middle edge. Each passes
                // its own argument set and the matching listener from mAdsorbState.
                if (FloatDirectionManager.getInstance().getDirection() == Direction.LEFT) {// left
                  if (mCurrentY <= DensityUtil.getStatusBarHeight(mContext) * -1) {// top
                    getFloatViewGroup().startAdsorbAnimation(
                        getFloatView(),
                        0, -40,
                        0,
                        -40,
                        mAdsorbState.getLeftTopListener());
                  } else if (mCurrentY >= mScreenHeight - 48) {// bottom
                    getFloatViewGroup().startAdsorbAnimation(
                        getFloatView(),
                        0, -20,
                        0,
                        20,
                        mAdsorbState.getLeftBottomListener());
                  } else {
                    getFloatViewGroup().startAdsorbAnimation(
                      getFloatView(),
                      0, -40,
                      0,
                      0,
                      mAdsorbState.getLeftEdgeListener());
                  }
                } else {// right
                  if (mCurrentY <= DensityUtil.getStatusBarHeight(mContext) * -1) {// top
                    getFloatViewGroup().startAdsorbAnimation (
                      getFloatView(),
                      0, 30,
                      0,
                      -30,
                      mAdsorbState.getRightTopListener());
                  } else if (mCurrentY >= mScreenHeight - 48) {// bottom
                    getFloatViewGroup().startAdsorbAnimation(
                        getFloatView(),
                        0, 20,
                        0,
                        20,
                        mAdsorbState.getRightBottomListener());
                  } else {
                    getFloatViewGroup().startAdsorbAnimation(
                      getFloatView(),
                      0, 20,
                      0,
                      0,
                      mAdsorbState.getRightEdgeListener());
                  }
                }
              } catch (Exception e) {
                // Exceptions are printed and swallowed. Nothing in this branch turns click and
                // touch back on in that case.
                e.printStackTrace();
              }
            }
          }
          break;

        case MESSAGE_ANIMATOR_BTN: // 显示红点动画
          // Runs only while the new-message flag is set. Removing pending copies first leaves
          // exactly one repeat, 60 seconds later.
          if (getNewMessage()) {
            getFloatViewGroup().showNewMessage();
            removeMessages(MESSAGE_ANIMATOR_BTN);
            sendMessageDelayed(
                obtainMessage(MESSAGE_ANIMATOR_BTN),
                OBTAIN_NEW_MESSAGE_BTN_DELAY);
          }
          break;

        case MESSAGE_NEW_TIP: // 获取新消息
          // Posted to run later on this same handler. It does nothing when no account is logged
          // in.
          mHandler.post(new Runnable() {
            @Override
            public void run() {
              final Account account = CorePlatform.getInstance().getCurrentAccount(mContext);
              if (account != null) {
                // The tips queue's delay is sent with the update request.
                final long delay = TipsQueueManager.getInstance().getDelay(mContext);
                EvdavanRequestBuilder.Builder builder = new EvdavanRequestBuilder.Builder();

                builder.setExecutor(new RequestManager.RequestExecutor() {
                  @Override
                  public ApiResult onExecuteEvdavanNetworkInterface() {
                    return new ApiClient(mContext).getMessageUpdates(account, delay);
                  }
                }).setCallback(new RequestManager.SimpleCallback() {
                  @Override
                  public void onSuccess(ApiResult result) {
                    super.onSuccess(result);
                    // The result data is cast to AccountList, and a null list leaves the tips
                    // queue unchanged.
                    AccountList accountList = (AccountList) result.getData();
                    if (accountList != null) {
                      TipsQueueManager.getInstance().refresh(mContext, accountList);
                    }
                  }
                });

                RequestManager.getInstance().execute(mContext, builder.build());
              }
            }
          });
          break;

        case MESSAGE_ADSORB_Y:// 上下停靠动画
          if (mCanAdsorbMove) {
            // Slides only when y lies between minus the status bar height and the screen height.
            // Otherwise it goes straight to the edge-tuck check.
            if (mCurrentY > DensityUtil.getStatusBarHeight(mContext) * -1
                && mCurrentY < mScreenHeight) {
              setCanClick(false);
              setCanTouch(false);

              // A y in the upper half slides up, and one in the lower half slides down.
              if (mCurrentY <= mScreenHeight / 2f) {
                postDelayed(new Runnable() {
                  @Override
                  public void run() {
                    // Snaps the view but leaves mCurrentY at its overshoot. For example, with a 72
                    // px status bar, y 10 steps to -10, then -30, and so on down to -90. The next
                    // tuck check then finds y at or below -72 and picks the top animation.
                    if (mCurrentY > DensityUtil.getStatusBarHeight(mContext) * -1) {
                      mCurrentY -= 20;
                      mFloatViewGroup.moveTo(mCurrentX, mCurrentY);
                      postDelayed(this, 5);
                    } else {
                      if (mCurrentX <= mScreenWidth / 2f) {
                        mFloatViewGroup.moveTo(0, DensityUtil.getStatusBarHeight(mContext)*-1);
                      } else {
                        mFloatViewGroup.moveTo((int) mScreenWidth, DensityUtil.getStatusBarHeight(mContext)*-1);
                      }
                      mHandler.sendEmptyMessage(MESSAGE_CHANGE_ADSORB_STATE);
                    }
                  }
                }, 10);
              } else {
                postDelayed(new Runnable() {
                  @Override
                  public void run() {
                    // Stops once y reaches the height. That puts y outside the bottom band, so the
                    // following tuck check picks the bottom animation.
                    if (mCurrentY < mScreenHeight) {
                      mCurrentY += 20;
                      mFloatViewGroup.moveTo(mCurrentX, mCurrentY);
                      postDelayed(this, 5);
                    } else {
                      if (mCurrentX <= mScreenWidth / 2f) {
                        mFloatViewGroup.moveTo(0, (int) mScreenHeight);
                      } else {
                        mFloatViewGroup.moveTo((int) mScreenWidth, (int) mScreenHeight);
                      }
                      mHandler.sendEmptyMessage(MESSAGE_CHANGE_ADSORB_STATE);
                    }
                  }
                }, 10);
              }
            }else{
              // Out of range, so it skips the slide and goes straight to the tuck check.
              mHandler.sendEmptyMessage(MESSAGE_CHANGE_ADSORB_STATE);
            }
          }
          break;

        case MESSAGE_DISMISS_MESSAGE:// 隐藏消息
          if (getFloatViewGroup().isShowing()) {
            getFloatViewGroup().hideTips();
          }
          break;

        case MESSAGE_SHOW_MESSAGE_TIP:// 显示消息
          // Shows the next queued tip on the current side. An empty queue schedules another check
          // after the show interval.
          MessageType messageType = TipsQueueManager.getInstance().poll();
          if (messageType != null) {
            getFloatViewGroup().showTip(mCurrentDirection, messageType);
            break;
          }
          sendMessageTipShowMsg(this);
          break;


        default:
          break;
      }

    }
  };

}
