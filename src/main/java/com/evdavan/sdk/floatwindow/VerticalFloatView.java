/*
 * Runs the vertical-menu float ball from handler messages on the main looper. The constructor sets
 * the touch limits, places the ball at x 0 or at the screen width, builds the
 * VerticalFloatViewGroup and wires its touch listener before initStates. Touch events reach onDrag
 * and onUp, which pass them to the current state. States and delays post messages that onMessage
 * turns into docking, tucking, showing a tip or a server fetch. The current x and direction are
 * shared by the docking and tucking steps, and destroyView clears every pending message before
 * removing the windows.
 */
package com.evdavan.sdk.floatwindow;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.api.ApiClient;
import com.evdavan.sdk.api.EvdavanRequestBuilder;
import com.evdavan.sdk.api.RequestManager;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.AccountList;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.bean.MessageType;
import com.evdavan.sdk.common.LoginHelper;
import com.evdavan.sdk.floatwindow.tips.TipsQueueManager;

/**
 * The float ball whose menu opens as a column above, beside or below it (VerticalFloatViewGroup).
 * A drag ends at the nearer side; left alone, the ball tucks half into the edge (showing half the
 * logo); the new-tip messages, fetched when the ball first shows, show one by one as bubbles for a
 * while each.
 */
public class VerticalFloatView extends AbstractFloatView {

    /**
     * The tip window last shown by MESSAGE_SHOW_MESSAGE_TIP; MESSAGE_DISMISS_MESSAGE hides this
     * one.
     */
    private View shownTip;

    public VerticalFloatView(Context context, Direction direction, float directionY,
                             boolean canMoveAdsorb, ItemClickListener listener) {
        mContext = context;
        mCurrentDirection = direction;
        mTouchSlop = 5;
        mClickTimeout = ViewConfiguration.getPressedStateDuration() + ViewConfiguration.getTapTimeout();
        mCanTouch = true;
        mCanClick = true;
        mCanAdsorbMove = canMoveAdsorb;
        // Bound to the main looper, so every step in onMessage runs on the UI thread, where the
        // window updates happen.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                onMessage(msg.what);
            }
        };
        initScreenInfo(directionY);
        mCurrentX = direction == Direction.LEFT ? 0 : (int) mScreenWidth;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mFloatViewGroup = new VerticalFloatViewGroup(this, context, windowManager, direction, directionY, listener);
        // Touches on the ball window go to the shared touch listener, which drives onDrag and
        // onUp.
        mFloatViewGroup.getView().setOnTouchListener(mTouchListener);
        initStates();
    }

    private VerticalFloatViewGroup group() {
        return (VerticalFloatViewGroup) mFloatViewGroup;
    }

    private void onMessage(int what) {
        if (what == MESSAGE_ADSORB && mCanAdsorbMove) {
            // Docks at the nearer half: on a 1080-wide screen, x 540 or less goes left to 0 and x
            // 541 goes right to 1080. The side is also stored in FloatDirectionManager so the next
            // float window opens there. This step and the tuck below run only when mCanAdsorbMove
            // is set.
            mCurrentDirection = mCurrentX <= mScreenWidth / 2f ? Direction.LEFT : Direction.RIGHT;
            mCurrentX = mCurrentDirection == Direction.LEFT ? 0 : (int) mScreenWidth;
            mFloatViewGroup.moveTo(mCurrentX, mCurrentY);
            FloatDirectionManager.getInstance().setDirection(mCurrentDirection);
        } else if (what == MESSAGE_CHANGE_ADSORB_STATE && mCanAdsorbMove) {
            boolean left = mCurrentDirection == Direction.LEFT;
            mAdsorbState.setLocation(left ? Location.LEFT_EDGE : Location.RIGHT_EDGE);
            // Tucks the ball half out: a 100-pixel-wide ball slides by -50 at the left edge or +50
            // at the right, and halfOf keeps the half of the logo that still faces the screen.
            int half = getFloatView().getWidth() / 2;
            group().startMoveAnimation(getFloatView(), 0, left ? -half : half, 0, 0, FloatViewBitmaps.halfOf(left));
        } else if (what == MESSAGE_SHOW_MESSAGE_TIP) {
            // Each round shows at most one queued tip, on the ball's current side, and calls
            // sendMessageTipShowMsg whether or not a tip was found.
            MessageType messageType = TipsQueueManager.getInstance().poll();
            if (messageType != null) {
                group().showMessage(mCurrentDirection, messageType);
                shownTip = group().getMessageGroup(mCurrentDirection);
                shownTip.setVisibility(View.VISIBLE);
                mHandler.sendEmptyMessageDelayed(MESSAGE_DISMISS_MESSAGE, OBTAIN_NEW_MESSAGE_TIP_STOP_DELAY);
            }
            sendMessageTipShowMsg(mHandler);
        } else if (what == MESSAGE_DISMISS_MESSAGE && shownTip != null) {
            // A dismiss that arrives before any tip was shown does nothing, since shownTip is
            // still null.
            shownTip.setVisibility(View.GONE);
        } else if (what == MESSAGE_NEW_TIP) {
            fetchTips();
        }
    }

    /** Asks the server for the account's new tips since the last sequence mark and queues them. */
    private void fetchTips() {
        final Account account = CorePlatform.getInstance().getCurrentAccount(mContext);
        // With no current account there is no fetch.
        if (account == null) {
            return;
        }
        // The mark is read here on the calling thread and captured as a final for the executor's
        // request.
        final long since = TipsQueueManager.getInstance().getDelay(mContext);
        RequestManager.getInstance().execute(mContext, new EvdavanRequestBuilder.Builder().setExecutor(new RequestManager.RequestExecutor() {
            @Override
            public ApiResult onExecuteEvdavanNetworkInterface() {
                return new ApiClient(mContext).getMessageUpdates(account, since);
            }
        }).setCallback(new RequestManager.SimpleCallback() {
            @Override
            public void onSuccess(ApiResult result) {
                // The result's data is cast to AccountList and handed to the queue manager with
                // the context.
                TipsQueueManager.getInstance().refresh(mContext, (AccountList) result.getData());
            }
        }).build());
    }

    @Override
    public void onInit() {
        // Out of the edge again, the ball shows its whole logo.
        if (mState != mAdsorbState) {
            getFloatView().setBackgroundResource(LoginHelper.getDrawableId(mContext, "lib_floatview_logo_normal"));
        }
        mState.onInit();
    }

    /** The ball itself (the view that shows the logo) in its window. */
    @Override
    protected View getFloatView() {
        // The ball is looked up by id on every call rather than kept.
        return mFloatViewGroup.getView().findViewById(LoginHelper.getViewId(mContext, "evdavan"));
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
    protected void spread() {
        // The height passed is the ball's y as a share of mScreenHeight, with the current side.
        group().showSpreadAt(mCurrentDirection, mCurrentY / mScreenHeight);
    }

    @Override
    protected void fold() {
        group().hideSpread();
    }

    @Override
    protected void destroyView() {
        // Pending messages go first so no adsorb, tip or dismiss step runs after the windows are
        // gone; then the left windows, the message windows and last the ball window are removed.
        mHandler.removeCallbacksAndMessages(null);
        group().removeLeftWindows();
        group().removeMessageWindows();
        mFloatViewGroup.remove();
    }
}
