/*
 * onSelectionChanged overrides every selection change, and onTouchEvent keeps the time of the last
 * accepted or dropped touch-down so it can filter repeated taps before EditText sees them.
 */
package com.evdavan.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 光标始终保持在末尾，并忽略500毫秒内的连续按下事件
 */
public class EditTextVerifyCodeView extends EditText {

    private long lastTime = 0;

    public EditTextVerifyCodeView(Context context) {
        super(context);
    }

    public EditTextVerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextVerifyCodeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // Any cursor move or range selection is replaced by a caret at the end, so new input lands
        // after the existing text.
        setSelection(getText().length());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean consumedHandled = false;

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:

                long now = System.currentTimeMillis();
                if (now - lastTime < 500) {
                    consumedHandled = true;
                    // The time is updated even for a dropped down, so taps kept under 500 ms apart
                    // go on being dropped; downs at 0, 300 and 900 ms pass, drop, pass.
                    lastTime = now;
                    return true;
                }

                // No break here: an accepted down falls through to the default branch and reaches
                // EditText's handling.
                lastTime = now;

            default:
                consumedHandled = super.onTouchEvent(event);
                break;


        }
        return consumedHandled;
    }
}
