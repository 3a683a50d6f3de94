/*
 * Shows a small dropdown menu in a PopupWindow anchored to a view; by default it has one item,
 * which closes the host Activity with RESULT_OK. Public setters only store the list layout,
 * adapter, background, size, item texts and listeners in fields. When a showAndHide method finds
 * the menu hidden, a private show method runs popupWindowSetting to create or refresh the list and
 * window from those fields, then positions the window under the anchor. Setters therefore take
 * effect on the next show, and calling showAndHide on a visible menu dismisses it.
 */
package com.evdavan.sdk.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evdavan.sdk.common.LoginHelper;
import com.evdavan.sdk.util.DensityUtil;

import java.lang.reflect.Field;

public class HiddenPopUp {

    public static final int RETURNGAME_ID = 0;
    /**
     * Static and overwritten by every constructor with the localized label, so all instances share
     * the label loaded last.
     */
    public static String RETURNGAME_TEXT = "返回游戏";
    public static final int[] POPUP_ITEM_IDS = {RETURNGAME_ID};
    /**
     * Item labels read by position by the default adapter; setItems replaces the whole array.
     */
    public String[] POPUP_ITEM_TEXTS;
    /**
     * Width in pixels; the right and middle placements also use it to compute their offsets.
     */
    private int mPopupWindowWidth;
    private int mPopupWindowHeight;// 悬浮菜单窗口的高度
    private PopupWindow.OnDismissListener mOnDismissListener;// 当窗口不可见时的回掉方法
    private int mBackgroundDrawableId;// 背景图片
    private ListView mListView;// 展示内容的ListView
    private BaseAdapter mAdapter;// 内容适配器
    private Context mContext;
    private PopupWindow mUserPopWindow;
    private DisplayMetrics mDisplayMetrics;

    private int getResId(String name, String type) {
        return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
    }

    public HiddenPopUp(Context context) {
        mContext = context;
        mDisplayMetrics = mContext.getResources().getDisplayMetrics();
        // Both cases take a third of the screen's shorter side: a 1080 x 1920 screen gives 360 px
        // in portrait and, as 1920 x 1080, 360 px in landscape. Any other orientation value leaves
        // the width at 0 until setPopupWindowWidth is called.
        switch (mContext.getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                mPopupWindowWidth = mDisplayMetrics.widthPixels / 3;
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                mPopupWindowWidth = mDisplayMetrics.heightPixels / 3;
                break;
        }

        RETURNGAME_TEXT = LoginHelper.getString2(mContext, "lib_back_game");
        POPUP_ITEM_TEXTS = new String[]{
                RETURNGAME_TEXT};
    }

    /**
     * 展示窗口,创建ListView,为ListView设置相关属性
     */
    private void popupWindowSetting() {
        // The list is inflated only once; a list given earlier through setListView skips this
        // block and so gets no key listener.
        if (mListView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mListView = (ListView) inflater.inflate(getResId("lib_menu_hiddenpop_list", "layout"), null);
            mListView.setOnKeyListener(new View.OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    // The window is created focusable, so key events reach the list, and MENU or
                    // BACK is consumed here to close the menu.
                    if ((event.getAction() == KeyEvent.ACTION_DOWN)
                            && ((keyCode == KeyEvent.KEYCODE_MENU) || (keyCode == KeyEvent.KEYCODE_BACK))) {
                        hide();
                        return true;
                    }

                    return false;
                }

            });
        }

        // A background id of 0 means none was set, so the bundled drawable is used.
        if (mBackgroundDrawableId == 0) {
            mListView.setBackgroundResource(LoginHelper.getResourceId(mContext, "lib_menu_hiddenpop_bg", "drawable"));
        } else {
            mListView.setBackgroundResource(mBackgroundDrawableId);
        }

        // Set on each show, so a listener from setOnItemClickListener replaces the default one.
        mListView.setOnItemClickListener(mItemClickListener);

        if (mAdapter == null) {
            mAdapter = new PopUpItemAdapter();
            mListView.setAdapter(mAdapter);
        } else {
            mListView.setAdapter(mAdapter);
        }

        // Refreshing on every show picks up an array swapped in by setItems.
        mAdapter.notifyDataSetChanged();

        if (mUserPopWindow == null) {
            // The window is created once. Later shows update its content, width and height.
            mUserPopWindow = new PopupWindow(mListView, mPopupWindowWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // Has an effect only below API level 14.
            fixPopupWindowSystemBug(mUserPopWindow);
            // 需要设置一下此参数，点击外边可消失
            mUserPopWindow.setBackgroundDrawable(new BitmapDrawable());
            mUserPopWindow.setOutsideTouchable(false);
            mUserPopWindow.setAnimationStyle(getResId("lib_pop_to_left_top", "anim"));
        } else {
            // The content view is set again in case setListView replaced the list after the window
            // was built.
            mUserPopWindow.setContentView(mListView);
            mUserPopWindow.setWidth(mPopupWindowWidth);
        }

        // A height of 0 means unset and falls back to wrapping the list's content.
        if (mPopupWindowHeight != 0) {
            mUserPopWindow.setHeight(mPopupWindowHeight);
        } else {
            mUserPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // A null listener is not passed on, so an earlier listener stays attached.
        if (mOnDismissListener != null) {
            mUserPopWindow.setOnDismissListener(mOnDismissListener);
        }
    }

    public void setListView(int layoutId) {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Replaces the list used on the next show. It gets the background, item listener and
        // adapter, but not the MENU/BACK key listener.
        mListView = (ListView) inflater.inflate(layoutId, null);
    }

    public void setAdapter(BaseAdapter adapter) {
        mAdapter = adapter;
    }

    public void setBackground(int drawableId) {
        mBackgroundDrawableId = drawableId;
    }

    /**
     * 在指定view下展示ListView,并设置其位置在View的左下方
     */
    private void show(View v) {
        popupWindowSetting();
        mUserPopWindow.showAsDropDown(v);
    }

    private void showAtRight(View v) {
        showAtRight(v, 0);
    }

    /**
     * 在指定view下面右侧展示ListView
     *
     * @param right 距离右边的距离
     */
    private void showAtRight(View v, int right) {
        popupWindowSetting();

        // The offset lines up the menu's right edge with the anchor's right edge plus right. With
        // a 360 px menu, a 100 px anchor and right 20, diff is 240, so the menu starts 240 px left
        // of the anchor and ends 20 px past its right side.
        int diff = getPopWindowWidth() - v.getWidth() - right;

        // The menu also sits 5 dp below the anchor.
        mUserPopWindow.showAsDropDown(v, -diff, DensityUtil.dpToPx(mContext, 5));
    }

    /**
     * window显示在view的中间
     */
    private void showInMiddle(View v) {
        popupWindowSetting();

        // Half the width difference centres the menu: a 360 px menu over a 100 px anchor gives
        // diff 130, so each side sticks out 130 px.
        int diff = (getPopWindowWidth() - v.getWidth()) / 2;

        mUserPopWindow.showAsDropDown(v, -diff, DensityUtil.dpToPx(mContext, 0));
    }

    /**
     * window显示在view的中间
     */
    private void showInMiddle(View v, int height) {
        popupWindowSetting();

        int diff = (getPopWindowWidth() - v.getWidth()) / 2;

        // height is a vertical gap in dp below the anchor, converted to pixels.
        mUserPopWindow.showAsDropDown(v, -diff, DensityUtil.dpToPx(mContext, height));
    }

    /**
     * 设置展示条目的内容文字
     */
    public void setItems(String[] texts) {
        POPUP_ITEM_TEXTS = texts;
    }

    /**
     * item点击监听
     */
    public void setOnItemClickListener(
            AdapterView.OnItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    /**
     * 不显示回调
     */
    public void setOnDismissListener(
            final PopupWindow.OnDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;
    }

    /**
     * 不显示浮动菜单
     */
    public void hidePopupWindow() {
        if (mUserPopWindow != null && mUserPopWindow.isShowing()) {
            hide();
        }
    }

    /**
     * 获得浮动菜单的宽度，不一定是mUserPopWindow的宽度，由于在显示前设置了宽度，def=1/3screen width
     */
    private int getPopWindowWidth() {
        return mPopupWindowWidth;
    }

    /**
     * 在调用前，先计算好手机宽度，设定浮动菜单的合适宽度
     */
    public void setPopupWindowWidth(int width) {
        this.mPopupWindowWidth = width;
    }

    public int getPopupWindowHeight() {
        return mPopupWindowHeight;
    }

    public void setPopupWindowHeight(int height) {
        this.mPopupWindowHeight = height;
    }

    /**
     * Default click handler: position 0 dismisses the menu and finishes the context as an Activity
     * with RESULT_OK, so the context must be an Activity; any other position only dismisses.
     */
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            switch (position) {
                case RETURNGAME_ID:
                    hide();
                    ((Activity) mContext).setResult(Activity.RESULT_OK);
                    ((Activity) mContext).finish();
                    break;
                default:
                    hide();
                    break;
            }
        }
    };

    private class PopUpItemAdapter extends BaseAdapter {
        /**
         * Taken as sp, the unit TextView.setTextSize uses for a plain number.
         */
        int textSize = 16;

        @Override
        public int getCount() {
            return POPUP_ITEM_TEXTS.length;
        }

        @Override
        public Object getItem(int position) {
            return POPUP_ITEM_TEXTS[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // convertView is not reused; each call builds a fresh TextView.
            TextView tv = new TextView(mContext);
            tv.setText(POPUP_ITEM_TEXTS[position]);
            tv.setTextColor(mContext.getResources().getColor(getResId("lib_white", "color")));
            tv.setTextSize(textSize);
            tv.setGravity(Gravity.CENTER);
            InputFilter[] inputFilterArray = new InputFilter[1];
            InputFilter inputFilter = new InputFilter.LengthFilter(8);// 最大显示长度
            inputFilterArray[0] = inputFilter;
            // TextView applies its filters in setText too, so labels longer than 8 characters are
            // cut to 8.
            tv.setFilters(inputFilterArray);
            tv.setEllipsize(TextUtils.TruncateAt.END);
            tv.setSingleLine(true);
            tv.setPadding(0, 20, 0, 20);
            tv.setBackgroundResource(getResId("lib_select_dialog_item_selector", "drawable"));

            return tv;
        }
    }

    private void hide() {
        // Reached only once the window exists: from the key listener, from the click handler, from
        // the showAndHide methods when isShowing is true, and from hidePopupWindow after its own
        // check.
        mUserPopWindow.dismiss();
    }

    /**
     * 展示/隐藏菜单,非静态方法
     */
    public void showAndHide(View view) {
        if (this.isShowing()) {
            hide();
        } else {
            show(view);
        }
    }

    /**
     * 在中间显示菜单
     */
    public void showAndHideInMiddle(View view) {
        if (this.isShowing()) {
            hide();
        } else {
            showInMiddle(view);
        }
    }

    /**
     * 在中间显示菜单
     */
    public void showAndHideInMiddle(View view, int height) {
        if (this.isShowing()) {
            hide();
        } else {
            showInMiddle(view, height);
        }
    }

    /**
     * 在右侧显示菜单
     */
    public void showAndHideAtRight(View view) {
        showAndHideAtRight(view, 0);
    }

    /**
     * 在右侧显示菜单
     *
     * @param right 距离边框的距离
     */
    public void showAndHideAtRight(View view, int right) {
        if (this.isShowing()) {
            hide();
        } else {
            showAtRight(view, right);
        }
    }

    /**
     * @return 返回菜单是否显示
     */
    public boolean isShowing() {
        // False before the first show, because the window is created lazily.
        return (mUserPopWindow != null) && mUserPopWindow.isShowing();
    }

    /**
     * fix popopwindow system bug
     */
    private void fixPopupWindowSystemBug(PopupWindow window) {

        // Below API level 14, reflection wraps the window's scroll listener so the original runs
        // only while the private anchor field is set. Reflection failures are printed and leave
        // the window unchanged.
        if (Build.VERSION.SDK_INT < 14) {
            try {
                final Field anchor = PopupWindow.class.getDeclaredField("mAnchor");
                anchor.setAccessible(true);
                final Field listener = PopupWindow.class
                        .getDeclaredField("mOnScrollChangedListener");
                listener.setAccessible(true);
                final ViewTreeObserver.OnScrollChangedListener originalListener = (ViewTreeObserver.OnScrollChangedListener) listener
                        .get(window);
                listener.set(window, new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        try {
                            View mAnchor = (View) anchor.get(window);
                            if (mAnchor != null) {
                                originalListener.onScrollChanged();
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
