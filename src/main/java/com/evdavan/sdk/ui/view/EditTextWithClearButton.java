/*
 * An EditText that shows a clear icon as its right compound drawable while it has focus and
 * non-empty text, and empties the field when that icon is tapped. init loads the icon and wires a
 * touch listener, a text watcher and a focus listener, which call manageClearButton to add or
 * remove the icon. When emoji filtering is on, a second watcher removes any just-inserted run that
 * contains an emoji and shows a warning toast.
 */
package com.evdavan.sdk.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.evdavan.sdk.common.LoginHelper;
import com.evdavan.sdk.util.EmojiUtil;
import com.evdavan.sdk.util.ToastUtil;

public class EditTextWithClearButton extends EditText {
    private Drawable mDrawable;
    private Context mContext;
    /**
     * Read only when init runs from a constructor, so changing it afterwards neither adds nor
     * removes the emoji watcher.
     */
    private boolean isFilterEmoji = true;

    protected int getResId(String name, String type) {
        // Looks up a resource by name in the app's own package; 0 comes back when no resource has
        // that name.
        return getResources().getIdentifier(name, type, mContext.getPackageName());
    }

    public EditTextWithClearButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    public EditTextWithClearButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public EditTextWithClearButton(Context context) {
        super(context);
        mContext = context;
        init();
    }

    private void init() {
        mDrawable = getResources().getDrawable(getResId("lib_clear_delete", "drawable"));
        // Bounds are set by hand because setCompoundDrawables draws each drawable at its own
        // bounds.
        mDrawable.setBounds(0, 0, mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight());
        manageClearButton();
        this.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                final EditText thisEditText = EditTextWithClearButton.this;

                // Index 2 is the right drawable, so taps count only while the icon is showing.
                if (thisEditText.getCompoundDrawables()[2] != null) {

                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // The hit area is everything right of width minus right padding minus icon
                        // width; a 600 px field with 20 px padding and a 48 px icon clears on taps
                        // with x above 532.
                        boolean tappedX = event.getX() > (thisEditText.getWidth()
                                - thisEditText.getPaddingRight() - mDrawable.getIntrinsicWidth());
                        if (tappedX) {
                            thisEditText.setText("");
                            removeClearButton();
                        }
                    }
                }

                // Returning false lets EditText still handle the touch, so focus and cursor
                // placement work as usual.
                return false;
            }

        });
        addTextWatcher();

        this.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                manageClearButton();

            }

        });

    }

    private void addTextWatcher() {
        this.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                manageClearButton();

            }

        });

        if (isFilterEmoji) {
            this.addTextChangedListener(new TextWatcher() {

                int preCursor = 0;

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // The cursor position before the edit marks where inserted text starts.
                    preCursor = EditTextWithClearButton.this.getSelectionStart();
                }

                @Override
                public void afterTextChanged(Editable s) {
                    int cursor = EditTextWithClearButton.this.getSelectionStart();
                    // Only a cursor that moved forward is checked, so deletions pass untouched.
                    // Typed or pasted text containing any emoji is removed as a whole run, not
                    // just the emoji.
                    if (cursor > preCursor) {
                        CharSequence changeStr = s.subSequence(preCursor, cursor);
                        if (EmojiUtil.containsEmoji(changeStr.toString())) {
                            s.delete(preCursor, cursor);
                            ToastUtil.show(mContext, LoginHelper.getString2(mContext, "lib_can_not_input_special_expression_warn"));
                        }
                    }
                }
            });
        }
    }

    public void setFilterEmoji(boolean isFilterEmoji) {
        this.isFilterEmoji = isFilterEmoji;
    }

    private void manageClearButton() {
        if (this.getText().toString().equals("") || !isFocused()) {
            removeClearButton();
        } else {
            addClearButton();
        }
    }

    /**
     * The other three compound drawables are kept; only the right slot changes.
     */
    protected void addClearButton() {
        this.setCompoundDrawables(this.getCompoundDrawables()[0],
                this.getCompoundDrawables()[1], mDrawable,
                this.getCompoundDrawables()[3]);
    }

    protected void removeClearButton() {
        this.setCompoundDrawables(this.getCompoundDrawables()[0],
                this.getCompoundDrawables()[1], null,
                this.getCompoundDrawables()[3]);
    }

    /**
     * 更新清除icon
     */
    public void updateClearDrawable(int layoutId) {
        mDrawable = mContext.getResources().getDrawable(layoutId);
        mDrawable.setBounds(0, 0, mDrawable.getIntrinsicWidth(),
                mDrawable.getIntrinsicHeight());
        // Shows the new icon at once, whatever the text or focus. It also changes the tap area,
        // which is measured from mDrawable's width.
        addClearButton();
    }
}
