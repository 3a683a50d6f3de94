/*
 * A title bar that inflates its own layout into itself and hands callers setters for a return
 * button, a close button, a middle title, left and right action areas, a middle progress view, a
 * page progress bar, a divider line and extra right-side menu entries. Construction must finish
 * first: init inflates the layout and runs ViewInjector on it, and every setter after that reads
 * the @ViewMapping fields. addMenu depends on the right layout being visible, so call
 * setRightListener or showRightLayout before adding menus.
 */
package com.evdavan.sdk.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evdavan.sdk.annotation.ViewMapping;
import com.evdavan.sdk.common.LoginHelper;
import com.evdavan.sdk.util.ViewInjector;

public class TitleLayout extends LinearLayout {

    /**
     * Kept from construction so addMenu can inflate menu views and look up resource ids later.
     */
    private Context mContext;

    @ViewMapping(str_ID = "lib_right_layout", type = "id") private ViewGroup mTitleRightLayout;
    @ViewMapping(str_ID = "lib_right_view", type = "id") private TextView mTitleRightTextView;
    @ViewMapping(str_ID = "lib_goback", type = "id") private TextView mTitleReturnTextView;
    @ViewMapping(str_ID = "lib_close", type = "id") private TextView mTitleCloseTextView;
    @ViewMapping(str_ID = "lib_middle", type = "id") private TextView mTitleMiddleTextView;
    @ViewMapping(str_ID = "lib_left_layout", type = "id") private ViewGroup mTitleLeftLayout;
    @ViewMapping(str_ID = "lib_left_view", type = "id") private TextView mTitleLeftTextView;
    @ViewMapping(str_ID = "lib_refresh", type = "id") private ViewProgress mTitleProgressView;
    @ViewMapping(str_ID = "lib_extra_layout", type = "id") private ViewGroup mExtraRightLayout;
    @ViewMapping(str_ID = "lib_webview_progressbar", type = "id") protected ProgressBar mProgressBar;
    @ViewMapping(str_ID = "lib_divider_solid_line", type = "id") protected ImageView mSolidLine;

    /**
     * Describes one extra right-side entry for addMenu; text defaults to empty and drawableId to
     * 0, and addMenu treats both of these as "not set".
     */
    public static class Menu {
        private String text = "";
        private int drawableId;
        private OnClickListener onClickListener;

        public int getDrawableId() {
            return drawableId;
        }

        public void setDrawableId(int drawableId) {
            this.drawableId = drawableId;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public OnClickListener getOnClickListener() {
            return onClickListener;
        }

        public void setOnClickListener(OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
        }
    }

    public TitleLayout(Context context) {
        super(context);
        init(context);
    }

    public TitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Both constructors call this. The layout is found by name through LoginHelper and attached to
     * this view. ViewInjector then receives this object and the inflated view, and the setters
     * rely on that step.
     */
    private void init(Context context) {
        mContext = context;
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(LoginHelper.getLayoutId(mContext, "lib_top_layout"), this, true);
        ViewInjector.inject(this, view);
    }

    /**
     * A null listener hides the button with INVISIBLE, so it keeps its space in the row. The
     * listener set earlier stays attached.
     */
    public void setReturnListener(OnClickListener onClickListener) {
        if (onClickListener != null) {
            mTitleReturnTextView.setVisibility(View.VISIBLE);
            mTitleReturnTextView.setOnClickListener(onClickListener);
        } else {
            mTitleReturnTextView.setVisibility(View.INVISIBLE);
        }
    }

    public void setCloseListener(OnClickListener onClickListener) {
        if (onClickListener != null) {
            mTitleCloseTextView.setVisibility(View.VISIBLE);
            mTitleCloseTextView.setOnClickListener(onClickListener);
        } else {
            mTitleCloseTextView.setVisibility(View.INVISIBLE);
        }
    }

    public void setTitle(String title) {
        mTitleMiddleTextView.setText(title);
    }

    public TextView getTitleView() {
        return mTitleMiddleTextView;
    }

    public void setTitleMaxWidth(int w) {
        mTitleMiddleTextView.setMaxWidth(w);
    }

    public void setReturnTextViewText(String text) {
        mTitleReturnTextView.setText(text);
    }

    public void setReturnTextViewDrawable(int drawable) {
        mTitleReturnTextView.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);
    }

    /**
     * Only toggles visibility; the text argument plays no part.
     */
    public void showMiddleProgressView(String str) {
        mTitleProgressView.setVisibility(View.VISIBLE);
    }

    public void hiddenMiddleProgressView() {
        mTitleProgressView.setVisibility(View.INVISIBLE);
    }

    /**
     * The listener goes on the whole right layout, not the text view, so the full area takes the
     * click. A null listener still makes the layout visible.
     */
    public void setRightListener(OnClickListener onClickListener) {
        mTitleRightLayout.setVisibility(View.VISIBLE);
        mTitleRightLayout.setOnClickListener(onClickListener);
    }

    public void setRightText(String str) {
        mTitleRightTextView.setText(str);
    }

    public void setRightTextViewDrawable(int drawable) {
        mTitleRightTextView.setBackgroundResource(drawable);
    }

    /**
     * The cast needs the text view's parent to be a LinearLayout; any other parent gives a
     * ClassCastException. Width and height are raw pixels or LayoutParams constants.
     */
    public void setRightTextViewSize(int width, int height) {
        LinearLayout.LayoutParams layoutParams = (LayoutParams) mTitleRightTextView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        mTitleRightTextView.setLayoutParams(layoutParams);
    }

    /**
     * Both views are set because clicks go to the layout while the text view shows the enabled
     * look.
     */
    public void setRightTextViewEnable(boolean enabled) {
        mTitleRightLayout.setEnabled(enabled);
        mTitleRightTextView.setEnabled(enabled);
    }

    public void setRightTextViewColor(int color) {
        mTitleRightTextView.setTextColor(color);
    }

    /**
     * Mirrors setRightListener: the left layout becomes visible even when the listener is null.
     */
    public void setLeftListener(OnClickListener onClickListener) {
        mTitleLeftLayout.setVisibility(View.VISIBLE);
        mTitleLeftLayout.setOnClickListener(onClickListener);
    }

    public void setLeftText(String str) {
        mTitleLeftTextView.setText(str);
    }

    public void setLeftTextViewDrawable(int drawable) {
        mTitleLeftTextView.setBackgroundResource(drawable);
    }

    public void setLeftTextViewSize(int width, int height) {
        LinearLayout.LayoutParams layoutParams = (LayoutParams) mTitleLeftTextView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        mTitleLeftTextView.setLayoutParams(layoutParams);
    }

    public void setLeftTextViewEnable(boolean enabled) {
        mTitleLeftLayout.setEnabled(enabled);
        mTitleLeftTextView.setEnabled(enabled);
    }

    public void setLeftTextViewColor(int color) {
        mTitleLeftTextView.setTextColor(color);
    }

    /**
     * GONE removes the layout from measurement. addMenu then does nothing until showRightLayout or
     * setRightListener makes it visible again.
     */
    public void hideRightLayout() {
        mTitleRightLayout.setVisibility(View.GONE);
    }

    public void showRightLayout() {
        mTitleRightLayout.setVisibility(View.VISIBLE);
    }

    public void hideSolideLine() {
        mSolidLine.setVisibility(View.GONE);
    }

    public void showSolideLine() {
        mSolidLine.setVisibility(View.VISIBLE);
    }

    /**
     * The menu is ignored while the right layout is not visible. Each menu view is inserted at
     * index 0 of the extra layout, so after adding A then B the children are ordered B, A. Empty
     * text keeps the inflated view's own text, and a drawableId of 0 or below leaves its
     * background alone.
     */
    public void addMenu(Menu menu) {
        if (mTitleRightLayout.getVisibility() == View.VISIBLE) {
            mExtraRightLayout.setVisibility(View.VISIBLE);
            View menuView = LayoutInflater.from(mContext).inflate(LoginHelper.getLayoutId(mContext, "lib_top_title_menu"), null);
            TextView menuTextView = (TextView) menuView.findViewById(LoginHelper.getViewId(mContext, "text"));
            if (!TextUtils.isEmpty(menu.getText())) {
                menuTextView.setText(menu.getText());
            }
            if (menu.getDrawableId() > 0) {
                menuTextView.setBackgroundResource(menu.getDrawableId());
            }
            // A null listener from the Menu is passed through as is.
            menuView.setOnClickListener(menu.getOnClickListener());
            mExtraRightLayout.addView(menuView, 0);
        }
    }

    /**
     * The value goes straight to the ProgressBar, which works within its configured max.
     */
    public void setProgress(int progress) {
        mProgressBar.setProgress(progress);
    }

    /**
     * Expects View.VISIBLE, View.INVISIBLE or View.GONE.
     */
    public void setProgressBarVisibility(int visibility) {
        mProgressBar.setVisibility(visibility);
    }

}
