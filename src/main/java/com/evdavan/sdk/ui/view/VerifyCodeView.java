/*
 * Wraps one EditTextVerifyCodeView that takes numeric input capped at CODE_LENGTH characters and
 * reports every text change to the single registered listener. The watcher checks only the length
 * after each edit, so typing, deleting, pasting and clear() all produce a callback. The host reads
 * the code through getEditContent once inputComplete fires.
 */
package com.evdavan.sdk.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Entry field for a verification code: digits only, CODE_LENGTH of them. The listener hears
 * inputComplete when the last digit is typed and invalidContent when a digit is removed again.
 */
public class VerifyCodeView extends FrameLayout {

    private static final int CODE_LENGTH = 6;

    private final EditTextVerifyCodeView mEditText;
    private InputCompleteListener mListener;

    public interface InputCompleteListener {
        void invalidContent();

        void inputComplete();
    }

    public VerifyCodeView(Context context) {
        this(context, null);
    }

    public VerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mEditText = new EditTextVerifyCodeView(context);
        mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // LengthFilter truncates longer input, so a pasted 8-digit code keeps its first 6 digits
        // and still triggers inputComplete.
        mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        mEditText.setSingleLine(true);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Changes made before a listener is set are ignored, and only the most recently
                // set listener is called.
                if (mListener == null) {
                    return;
                }
                // Any length other than 6 reports invalidContent, including each of the first five
                // digits typed and the empty text that clear() leaves.
                if (s.length() == CODE_LENGTH) {
                    mListener.inputComplete();
                } else {
                    mListener.invalidContent();
                }
            }
        });
        addView(mEditText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setInputCompleteListener(InputCompleteListener listener) {
        mListener = listener;
    }

    public String getEditContent() {
        return mEditText.getText().toString();
    }

    public void clear() {
        mEditText.setText("");
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Passing the state to the child stops typing as well; disabling only the frame would
        // leave the field editable.
        mEditText.setEnabled(enabled);
    }
}
