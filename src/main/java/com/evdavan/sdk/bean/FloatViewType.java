package com.evdavan.sdk.bean;

/**
 * Float-window menu modes: 1 horizontal, 2 vertical, 3 small ball.
 */
public class FloatViewType {

    /** The horizontal menu, until the game asks for another. */
    public static short getDefaultFloatViewType() {
        return 1;
    }
}
