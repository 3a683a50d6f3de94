/*
 * Extends EditText with a clear icon in the right compound-drawable slot and an emoji filter on
 * inserted text. Each constructor stores mContext and then calls init, which loads the icon,
 * installs a touch listener that clears the text when the icon is tapped, and adds two text
 * watchers and a focus listener. Text and focus changes both go through manageClearButton, so the
 * icon shows only while the field is focused and non-empty. The emoji watcher compares the cursor
 * position before and after each edit to find just the inserted span.
 */
package com.brimemex.fatigue.certify.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.brimemex.fatigue.certify.util.EmojiFilter;
import com.brimemex.fatigue.certify.util.ToastManager;

/**
 * Shows a clear icon in the right compound-drawable slot while the field is focused and non-empty,
 * and removes typed or pasted emoji unless filtering is turned off.
 */
public class EditTextWithClearButton extends EditText {

    /**
     * Icon shared by addClearButton and the touch hit test; its intrinsic width sets the width of
     * the tappable area.
     */
    private Drawable mDrawable;
    private Context mContext;

    /**
     * Read on every edit by the emoji watcher; true by default.
     */
    private boolean isFilterEmoji = true;

    public EditTextWithClearButton(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public EditTextWithClearButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    public EditTextWithClearButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();
    }

    /**
     * Resolves a resource by name against the package of mContext, so it must not run before
     * mContext is set.
     */
    protected int getResId(String resName, String resType){
        Resources resources = getResources();
        return resources.getIdentifier(resName, resType, mContext.getPackageName());
    }

    private void init() {
        mDrawable = getResources().getDrawable(getResId("lib_fatigue_certify_edit_clear_delete", "drawable"));
        // Bounds are needed because setCompoundDrawables, unlike its intrinsic-bounds variant,
        // draws with the drawable's existing bounds.
        mDrawable.setBounds(0, 0, mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight());
        manageClearButton();

        this.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                EditTextWithClearButton et = EditTextWithClearButton.this;
                if (et.getCompoundDrawables()[2] == null) {
                    return false;
                } else if (motionEvent.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                } else if (motionEvent.getX() > et.getWidth() - et.getPaddingRight() - mDrawable.getIntrinsicWidth()) {
                    et.setText("");
                    removeClearButton();
                }
                // Returns false in every branch, so EditText still gets the event and handles
                // cursor placement and focus itself.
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
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                manageClearButton();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Always added; isFilterEmoji is read on each change, so setFilterEmoji takes effect at
        // once.
        {
            this.addTextChangedListener(new TextWatcher() {
                // Cursor position captured before each change; the span from it to the new cursor
                // is treated as the inserted text.
                int pre_cursor = 0;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    pre_cursor = getSelectionStart();
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    int cursor = getSelectionStart();
                    // Only forward cursor moves are checked: pasting 4 characters at position 3
                    // moves the cursor to 7, so characters 3 to 7 are tested. The delete below
                    // fires this watcher again with the cursor going from 7 back to 3, which fails
                    // this test and ends the cycle.
                    if (isFilterEmoji && cursor > pre_cursor) {
                        CharSequence inputStr = editable.subSequence(pre_cursor, cursor);
                        if (EmojiFilter.containsEmoji(inputStr.toString())){
                            editable.delete(pre_cursor, cursor);
                            ToastManager.makeToast(mContext, "不能输入特殊表情");
                        }
                    }
                }
            });
        }
    }

    public void setFilterEmoji(boolean isFilterEmoji) {
        this.isFilterEmoji = isFilterEmoji;
    }

    /**
     * Called from init, on every text change and on every focus change.
     */
    private void manageClearButton() {
        if (this.getText().toString().equals("") || !this.isFocused()) {
            removeClearButton();
        } else {
            addClearButton();
        }
    }

    protected void addClearButton() {
        // Reads the current left, top and bottom drawables so that only the right slot changes.
        this.setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1], mDrawable, getCompoundDrawables()[3]);
    }

    protected void removeClearButton() {
        this.setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1], null, getCompoundDrawables()[3]);
    }

    /**
     * Shows the new icon whatever the focus or text, until the next text or focus change runs
     * manageClearButton again.
     */
    public void updateClearDrawable(int drawableRes) {
        mDrawable = mContext.getResources().getDrawable(drawableRes);
        mDrawable.setBounds(0, 0, mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight());
        addClearButton();
    }
}
