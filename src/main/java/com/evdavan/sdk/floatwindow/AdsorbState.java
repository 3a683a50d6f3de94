/*
 * Models the float ball's tucked-in state: location starts at LEFT_EDGE and is set by whichever
 * tucking animation listener finishes, which then makes this the view's state. onInit marks the
 * shared current state and enables clicks and touches; a drag or a click calls comeOut, which
 * clears the tuck animation, clamps the ball inside the screen on its current side and hands over
 * to the fold or unfold menu state.
 */
package com.evdavan.sdk.floatwindow;

import android.view.View;
import android.view.animation.Animation;

/**
 * The ball tucked half into an edge or a corner after it was left alone. The tucking animation
 * of each location ends here (its listener records the location). A click brings the ball out
 * with its menu open; a drag brings it out folded.
 */
public class AdsorbState implements FloatViewState {

    private final AbstractFloatView floatView;
    private AbstractFloatView.Location location = AbstractFloatView.Location.LEFT_EDGE;

    public AdsorbState(AbstractFloatView floatView) {
        this.floatView = floatView;
    }

    public AbstractFloatView.Location getLocation() {
        return location;
    }

    void setLocation(AbstractFloatView.Location location) {
        this.location = location;
    }

    @Override
    public void onInit() {
        // sCurrentState is static, so every float view instance sees this as the current state.
        AbstractFloatView.sCurrentState = AbstractFloatView.FloatState.ADSORB_STATE;
        floatView.setCanClick(true);
        floatView.setCanTouch(true);
    }

    @Override
    public void onDrag() {
        comeOut(floatView.getActiveFoldMenuState());
    }

    @Override
    public void onUp(boolean isClick) {
        // A release that was not a click leaves the ball tucked.
        if (isClick) {
            comeOut(floatView.getActiveUnfoldMenuState());
        }
    }

    /** Ends the tucked look and moves the ball back inside the screen. */
    private void comeOut(FloatViewState next) {
        View ball = floatView.getFloatView();
        if (ball != null) {
            // Stops the tucking animation before the group is moved.
            ball.clearAnimation();
        }
        int height = floatView.getFloatViewGroup().getView().getHeight();
        // Clamps Y to the range 0 to screenHeight minus the group's height; with a screen of 1920,
        // height 120 and Y 1850 it becomes 1800.
        floatView.mCurrentY = (int) Math.max(0, Math.min(floatView.mCurrentY, floatView.mScreenHeight - height));
        // X snaps to 0 on the left side or to the full screen width on the right side.
        floatView.mCurrentX = floatView.mCurrentDirection == AbstractFloatView.Direction.LEFT ? 0 : (int) floatView.mScreenWidth;
        floatView.getFloatViewGroup().moveTo(floatView.mCurrentX, floatView.mCurrentY);
        floatView.setState(next);
    }

    public Animation.AnimationListener getLeftTopListener() {
        return endsAt(AbstractFloatView.Location.LEFT_TOP);
    }

    public Animation.AnimationListener getLeftEdgeListener() {
        return endsAt(AbstractFloatView.Location.LEFT_EDGE);
    }

    public Animation.AnimationListener getLeftBottomListener() {
        return endsAt(AbstractFloatView.Location.LEFT_BOTTOM);
    }

    public Animation.AnimationListener getRightTopListener() {
        return endsAt(AbstractFloatView.Location.RIGHT_TOP);
    }

    public Animation.AnimationListener getRightEdgeListener() {
        return endsAt(AbstractFloatView.Location.RIGHT_EDGE);
    }

    public Animation.AnimationListener getRightBottomListener() {
        return endsAt(AbstractFloatView.Location.RIGHT_BOTTOM);
    }

    private Animation.AnimationListener endsAt(final AbstractFloatView.Location at) {
        return new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Records where this animation tucked the ball before this state becomes active,
                // so getLocation gives the new place once it is the state.
                location = at;
                floatView.setState(AdsorbState.this);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };
    }
}
