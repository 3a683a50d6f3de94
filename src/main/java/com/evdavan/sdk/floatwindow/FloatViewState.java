package com.evdavan.sdk.floatwindow;

/**
 * One state of the float ball: told when it is entered, when the ball is dragged and when the
 * finger is lifted (a click or the end of a drag).
 */
public interface FloatViewState {

    void onInit();

    void onDrag();

    void onUp(boolean isClick);
}
