/*
 * Provides a base for SDK screens hosted in a BaseActivity. It wraps each subclass's content in a
 * shared frame: a root LinearLayout holding a sized ResizeLayout (chosen by mFragmentFlag), which
 * holds a title bar and a content FrameLayout. The lifecycle runs onCreate → onInitData, then
 * onCreateView → initView → onInitView and onInitViewData, then onActivityCreated → onInitRequest.
 * Because onCreate clears the same-layout flag, a configuration change rebuilds the frame between
 * saveDataBeforeConfigurationChanged and restoreDataFromLastConfiguration, unless a subclass sets
 * the flag back. It also tracks the dialogs, pop-ups, keyboard, navigation into BaseActivity and
 * name-based resource lookups that these screens share.
 */
package com.evdavan.sdk.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.SdkSettings;
import com.evdavan.sdk.common.LoginHelper;
import com.evdavan.sdk.ui.helper.PhotoSelector;
import com.evdavan.sdk.ui.view.AlertDialog;
import com.evdavan.sdk.ui.view.HiddenPopUp;
import com.evdavan.sdk.ui.view.ResizeLayout;
import com.evdavan.sdk.ui.view.TitleLayout;
import com.evdavan.sdk.util.display.ActivityHelper;
import com.evdavan.sdk.util.DensityUtil;
import com.evdavan.sdk.util.LogUtil2;
import com.evdavan.sdk.util.SystemUtil2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Subclasses must implement onInitView; every other hook has an empty or default body and is
 * overridden only as needed.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Holds the same object as mActivity, assigned in onCreate; the resource helpers below all
     * read it, so they work only after onCreate.
     */
    public Context mContext;
    private static final String TAG = "BaseFragment";
    /**
     * Updated in onConfigurationChanged and read by updateTitleWidth to pick the title's maximum
     * width.
     */
    protected int mOrientation;
    protected Activity mActivity;
    protected HiddenPopUp mHiddenSectionPopUp;
    protected ProgressDialog mDialog;

    protected CorePlatform mCorePlatform;

    protected InputMethodManager mInputMethodManager;
    protected static final int SOFT_KEYBOARD_SHOW = 0;
    protected static final int SOFT_KEYBOARD_HIDDEN = 1;

    protected static final int BIG_FRAGMENT_DIALOG = 0;
    protected static final int SMALL_FRAGMENT_DIALOG = 1;
    protected static final int FULL_FRAGMENT_DIALOG = 2;
    protected static final int SMALL_FRAGMENT_DIALOG_SHARE = 3;
    /**
     * Defaults to 0, which is BIG_FRAGMENT_DIALOG, when setFragmentSize is never called.
     */
    protected int mFragmentFlag;

    protected FrameLayout mContentView;
    protected TitleLayout mTitleLayout;

    protected PhotoSelector mPhotoSelector;
    /**
     * Stays the view returned to the framework for the fragment's whole view life; on rotation
     * only its single child, mFragmentBaseView, is swapped.
     */
    protected LinearLayout mFragmentRootView;
    protected ResizeLayout mFragmentBaseView;
    /**
     * Kept from onCreateView so onConfigurationChanged can inflate a new frame into the same
     * container.
     */
    protected LayoutInflater mInflater;
    protected ViewGroup mContainer;
    /**
     * Starts true, but onCreate sets it to false, so the rebuild on configuration change is on by
     * default.
     */
    private boolean mIsSameLayoutBetweenLandAndPort = true;

    protected AlertDialog mConfirmDialog;
    protected AlertDialog mAlertDialog;
    protected HiddenPopUp mHiddenMorePopUp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil2.info(TAG, "onCreate");
        mContext = getActivity();
        mActivity = getActivity();
        mCorePlatform = CorePlatform.getInstance();

        mInputMethodManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        mOrientation = getResources().getConfiguration().orientation;
        // Runs before any view exists, so subclass code here must not touch the title or content
        // views.
        onInitData();
        // Because this runs at the end of onCreate, a subclass that keeps one layout across
        // orientations must call setIsSameLayoutBetweenLandAndPort(true) after super.onCreate.
        setIsSameLayoutBetweenLandAndPort(false);
    }

    protected void onInitData() {
    }

    protected abstract View onInitView(View rootView);

    protected void onInitViewData() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LogUtil2.info(TAG, "onCreateView");
        this.mInflater = inflater;
        this.mContainer = container;
        return initView(inflater, container);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        LogUtil2.info(TAG, "onSaveInstanceState");
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        LogUtil2.info(TAG, "onViewStateRestored");
    }

    /**
     * Only read when the frame is inflated, so it must be called before onCreateView, for example
     * in onInitData; setFragmentSize(FULL_FRAGMENT_DIALOG) makes selectFragmentXml return
     * "lib_fragment_full".
     */
    protected void setFragmentSize(int fragmentFlag) {
        mFragmentFlag = fragmentFlag;
    }

    /**
     * Clears the return listener that initTitle installs, so the title's back action no longer
     * reaches onBackPressed.
     */
    protected void hideTitleLeftArrow() {
        mTitleLayout.setReturnListener(null);
    }

    protected void showSolideLine() {
        mTitleLayout.showSolideLine();
    }

    protected void hideSolideLine() {
        mTitleLayout.hideSolideLine();
    }

    /**
     * Maps mFragmentFlag to a layout name. An unknown flag, for example 7, is logged and falls
     * back to "lib_fragment_small", so inflation always gets a name.
     */
    private String selectFragmentXml() {
        String fragmentXml = null;
        switch (mFragmentFlag) {
            case BIG_FRAGMENT_DIALOG:
                fragmentXml = "lib_fragment_big";
                break;
            case SMALL_FRAGMENT_DIALOG:
                fragmentXml = "lib_fragment_small";
                break;
            case FULL_FRAGMENT_DIALOG:
                fragmentXml = "lib_fragment_full";
                break;
            case SMALL_FRAGMENT_DIALOG_SHARE:
                fragmentXml = "lib_fragment_small_share";
                break;
            default:
                Log.e(TAG, "initView: setFragmentSize error, mFragmentFlag is " + mFragmentFlag);
                break;
        }
        return fragmentXml == null ? "lib_fragment_small" : fragmentXml;
    }

    private View initView(LayoutInflater inflater, ViewGroup container) {
        // Both layouts are inflated without attaching to the container; the framework attaches the
        // returned root view itself.
        mFragmentRootView = (LinearLayout) inflater.inflate(getResLayoutId("lib_fragment_base"), container, false);
        mFragmentBaseView = (ResizeLayout) inflater.inflate(getResLayoutId(selectFragmentXml()), container, false);
        // Consuming every touch on the frame stops taps on its empty areas from falling through to
        // views behind the fragment.
        mFragmentBaseView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mContentView = (FrameLayout) mFragmentBaseView.findViewById(LoginHelper.getResourceId(mContext, "content_layout", "id"));
        mTitleLayout = (TitleLayout) mFragmentBaseView.findViewById(getResViewId("lib_title_layout"));
        // The title is set up before onInitView, so subclasses can already change its visibility
        // or text there.
        initTitle();
        // This overload passes true, which casts the host activity to BaseActivity without a
        // check, so the fragment must live in a BaseActivity.
        setBackgroundTransparent();
        // A non-null view returned by the subclass replaces whatever the layout put in
        // content_layout; null keeps the layout's own content.
        View content = onInitView(mFragmentBaseView);
        if (content != null) {
            mContentView.removeAllViews();
            mContentView.addView(content);
        }
        if (mFragmentRootView != null) {
            mFragmentRootView.removeAllViews();
            mFragmentRootView.addView(mFragmentBaseView);
        }
        // Runs after the content is in place, so subclasses can fill the views they just created.
        onInitViewData();
        return mFragmentRootView;
    }

    private void initTitle() {
        // The back arrow routes through onBackPressed, so a subclass that overrides it changes
        // both the arrow and any back press the activity forwards.
        mTitleLayout.setReturnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        updateTitleWidth();
        showSolideLine();
        // The title starts hidden; a subclass shows it by overriding onInitTitle or calling it
        // with true.
        onInitTitle(false);
    }

    /**
     * Example: in portrait the title is capped at 160 dp converted to pixels; in any other
     * orientation value the cap is 240 dp.
     */
    private void updateTitleWidth() {
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            mTitleLayout.setTitleMaxWidth(DensityUtil.dpToPx(mContext, 160));
        } else {
            mTitleLayout.setTitleMaxWidth(DensityUtil.dpToPx(mContext, 240));
        }
    }

    protected void onInitTitle(boolean isSupportFullScreenStatusBar) {
        mTitleLayout.setVisibility(isSupportFullScreenStatusBar ? View.VISIBLE : View.GONE);
    }

    /**
     * Switches the fragment and the status bar to white. The title is pushed down by the status
     * bar offset unless full screen is on and the device is not a tablet in portrait.
     */
    protected void setSupportFullScreenStatusBar() {
        setBackgroundWhite();
        if (!SdkSettings.getInstance().loadFullScreen(mActivity)) {
            ActivityHelper.setTitleBarOffset(mTitleLayout);
        } else if (DensityUtil.isTablet(mActivity) && SystemUtil2.isPortrait(mActivity)) { //平板竖屏时刻留出空位
            ActivityHelper.setTitleBarOffset(mTitleLayout);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtil2.info(TAG, "onActivityCreated");
        // onInitRequest runs only once the activity exists, which makes it the place for
        // subclasses to start loading data.
        onInitRequest();
    }

    protected void onInitRequest() {
    }

    protected void saveDataBeforeConfigurationChanged() {
    }

    protected void restoreDataFromLastConfiguration() {
    }

    public void onSaveTempData() {
    }

    public boolean onRestoreTempData() {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The progress dialog is closed before temporary data is saved and images are released.
        dismissProgressDialog();
        onSaveTempData();
        releaseImages();
    }


    /**
     * mPhotoSelector is never created in this class; only subclasses that assign it get their
     * images released here.
     */
    private void releaseImages() {
        if (mPhotoSelector != null) {
            mPhotoSelector.release();
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtil2.debug("ConfigurationChange", "BaseFragment onConfigurationChanged() newConfig=" + newConfig);
        mOrientation = newConfig.orientation;
        updateTitleWidth();
        // Any open pop-up or dialog is closed before the layout can be replaced, so none stays
        // over views that no longer exist.
        if (mHiddenSectionPopUp != null && mHiddenSectionPopUp.isShowing()) {
            mHiddenSectionPopUp.hidePopupWindow();
        }
        if (mHiddenMorePopUp != null && mHiddenMorePopUp.isShowing()) {
            mHiddenMorePopUp.hidePopupWindow();
        }
        if (mConfirmDialog != null && mConfirmDialog.isShowing()) {
            mConfirmDialog.dismiss();
        }
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
        // The keyboard is hidden even when the layout is kept.
        hiddenInputKeyboard();
        if (!mIsSameLayoutBetweenLandAndPort) {
            //保存横竖屏切换之前的数据，并重新加载布局，部分界面例外
            saveDataBeforeConfigurationChanged();
            // The new frame is inflated with the inflater and container kept from onCreateView.
            // Unlike initView, this rebuild does not call setBackgroundTransparent, so the new
            // frame starts with its layout's own background unless the subclass sets one again.
            mFragmentBaseView = (ResizeLayout) mInflater.inflate(getResLayoutId(selectFragmentXml()), mContainer, false);
            mFragmentBaseView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            mContentView = (FrameLayout) mFragmentBaseView.findViewById(LoginHelper.getResourceId(mContext, "content_layout", "id"));
            mTitleLayout = (TitleLayout) mFragmentBaseView.findViewById(getResViewId("lib_title_layout"));
            initTitle();
            View content = onInitView(mFragmentBaseView);
            if (content != null) {
                mContentView.removeAllViews();
                mContentView.addView(content);
            }
            if (mFragmentRootView != null) {
                mFragmentRootView.removeAllViews();
                mFragmentRootView.addView(mFragmentBaseView);
            }
            onInitViewData();
            //根据保存的数据进行初始化，部分界面例外
            restoreDataFromLastConfiguration();
        }
    }

    /**
     * Each call replaces mAlertDialog, so only the latest alert is dismissed on a configuration
     * change.
     */
    protected void showAlertDialog(String message, View.OnClickListener okOnClickListener) {
        showAlertDialog(message, okOnClickListener, null);
    }

    protected void showAlertDialog(String message, View.OnClickListener okOnClickListener,
                                   DialogInterface.OnCancelListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, getResStyleId("LibDialog"));
        builder.setAlertMessage(message);
        builder.setTypeValue(AlertDialog.TypeValue.ALERT);
        builder.setPositiveButton(getResString("lib_dialog_confirm"), okOnClickListener);
        mAlertDialog = builder.create();
        mAlertDialog.setOnCancelListener(cancelListener);
        mAlertDialog.show();
    }

    /**
     * Unlike the overload above, this one sets no cancel listener and takes the button text as
     * given instead of from resources.
     */
    protected void showAlertDialog(CharSequence message, String okButtonText,
                                   View.OnClickListener okOnClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, getResStyleId("LibDialog"));
        builder.setAlertMessage(message);
        builder.setTypeValue(AlertDialog.TypeValue.ALERT);
        builder.setPositiveButton(okButtonText, okOnClickListener);
        mAlertDialog = builder.create();
        mAlertDialog.show();
    }


    /**
     * With no listener given, confirming sends the fragment back through goBack.
     */
    protected void showConfirmDialog(String message) {
        showConfirmDialog(message, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goBack();
            }
        });
    }

    protected void showConfirmDialog(String message,
                                     View.OnClickListener okOnClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, getResStyleId("LibDialog"));
        builder.setAlertMessage(message);
        builder.setPositiveButton(getResString("lib_dialog_confirm"), okOnClickListener);
        // The cancel button gets a listener that does nothing itself.
        builder.setNegativeButton(getResString("lib_dialog_cancel"), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        mConfirmDialog = builder.create();
        mConfirmDialog.show();
    }

    protected void showConfirmDialog(CharSequence message,
                                     String okButtonText,
                                     View.OnClickListener okOnClickListener,
                                     String cancelButtonText,
                                     View.OnClickListener cancelOnClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, getResStyleId("LibDialog"));
        builder.setAlertMessage(message);
        builder.setPositiveButton(okButtonText, okOnClickListener);
        builder.setNegativeButton(cancelButtonText, cancelOnClickListener);
        mConfirmDialog = builder.create();
        mConfirmDialog.show();
    }


    protected void showConfirmDialog(CharSequence message,
                                     String okButtonText,
                                     View.OnClickListener okOnClickListener,
                                     String cancelButtonText,
                                     View.OnClickListener cancelOnClickListener,
                                     DialogInterface.OnCancelListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, getResStyleId("LibDialog"));
        builder.setAlertMessage(message);
        builder.setPositiveButton(okButtonText, okOnClickListener);
        builder.setNegativeButton(cancelButtonText, cancelOnClickListener);
        mConfirmDialog = builder.create();
        mConfirmDialog.setOnCancelListener(cancelListener);
        mConfirmDialog.show();
    }

    /**
     * Public so the host activity can forward back presses; the default simply goes back with no
     * result bundle.
     */
    public void onBackPressed() {
        goBack();
    }

    protected void goBack() {
        goBack(null);
    }

    /**
     * Does nothing when the host is not a BaseActivity.
     */
    protected void goBack(Bundle bundle) {
        if (((mActivity) instanceof BaseActivity)) {
            ((BaseActivity) mActivity).goBack(bundle);
        }
    }

    protected void finishSelf() {
        if (((mActivity) instanceof BaseActivity)) {
            ((BaseActivity) mActivity).finishSelf();
        }
    }

    protected void finishActivity() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    protected void onFragmentResult(Bundle data) {
    }

    /**
     * Both pop-ups are created on first use and then toggled together on the same anchor view.
     */
    protected void showMenuPopUp(View v) {
        if (mHiddenSectionPopUp == null) {
            mHiddenSectionPopUp = new HiddenPopUp(mContext);
        }
        if (mHiddenMorePopUp == null) {
            mHiddenMorePopUp = new HiddenPopUp(mContext);
        }
        mHiddenSectionPopUp.showAndHide(v);
        mHiddenMorePopUp.showAndHide(v);
    }


    /**
     * Unlike goBack, both switchFragment overloads cast to BaseActivity without checking first.
     */
    protected void switchFragment(Class<? extends Fragment> newFragment, Bundle data) {
        ((BaseActivity) mActivity).switchFragment(newFragment, data);
    }

    protected void switchFragment(Class<? extends Fragment> newFragment, Bundle data, int index) {
        ((BaseActivity) mActivity).switchFragment(newFragment, data, index);
    }

    /**
     * Uses the decor view's window token, so it works whichever view holds focus;
     * mInputMethodManager comes from onCreate.
     */
    protected void hiddenInputKeyboard() {
        if (getActivity() != null
                && mInputMethodManager.isActive()) {
            mInputMethodManager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    /**
     * getIdentifier returns 0 for an unknown name, so every lookup below yields 0 for a missing
     * resource rather than failing.
     */
    protected int getResId(String resName, String defType) {
        return mContext.getResources().getIdentifier(resName, defType, mContext.getPackageName());
    }

    protected int getResStyleId(String resName) {
        return mContext.getResources().getIdentifier(resName, "style", mContext.getPackageName());
    }

    /**
     * Returns the dimension value in pixels, not an id; for an unknown name the 0 id makes
     * getDimension throw Resources.NotFoundException.
     */
    protected float getResDimenId(String resName) {
        return mContext.getResources()
                .getDimension(mContext.getResources().getIdentifier(resName, "dimen", mContext.getPackageName()));
    }

    protected int getResLayoutId(String resName) {
        return mContext.getResources().getIdentifier(resName, "layout", mContext.getPackageName());
    }

    protected int getResDrawableId(String resName) {
        return mContext.getResources().getIdentifier(resName, "drawable", mContext.getPackageName());
    }


    protected int getResViewId(String resName) {
        return mContext.getResources().getIdentifier(resName, "id", mContext.getPackageName());
    }

    /**
     * Returns the resolved color value, not an id; an unknown name throws in getColor, as in
     * getResDimenId.
     */
    protected int getResColorId(String resName) {
        return mContext.getResources()
                .getColor(mContext.getResources().getIdentifier(resName, "color", mContext.getPackageName()));
    }


    protected int getResAnimId(String resName) {
        return mContext.getResources().getIdentifier(resName, "anim", mContext.getPackageName());
    }

    protected String getResString(String resName) {
        return LoginHelper.getString2(mContext, resName);
    }

    /**
     * 滚动到顶端位置
     *
     */
    protected void scrollToTop(final ScrollView scrollView) {
        // The scroll runs 500 ms later, so it acts on the layout as it is then rather than at call
        // time.
        scrollView.postDelayed(new Runnable() {

            @Override
            public void run() {
                scrollView.smoothScrollTo(0, 0);
            }
        }, 500);
    }

    /**
     * The list screen's content: a list of rows, each a text and a line below it, and emptyText
     * shown while the list has none. showRows fills it.
     */
    protected View inflateRowList(String emptyText) {
        // Inflated with no parent, so the layout root's own layout params are not applied; the
        // view is meant to be returned from onInitView as content.
        View view = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_list"), null);
        TextView emptyView = (TextView) view.findViewById(getResViewId("lib_list_empty_text"));
        emptyView.setText(emptyText);
        ((ListView) view.findViewById(getResViewId("lib_list_view"))).setEmptyView(emptyView);
        return view;
    }

    /** Shows the rows (texts[i] above infos[i]) in the list of inflateRowList, once the view is there. */
    protected void showRows(List<String> texts, List<String> infos) {
        // getView is null before onCreateView and after the view is destroyed; the call is then
        // dropped, not queued.
        if (getView() == null) {
            return;
        }
        // infos must be at least as long as texts; extra infos are ignored. Example: texts [A, B]
        // and infos [x, y] give two rows, A over x and B over y.
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (int i = 0; i < texts.size(); i++) {
            Map<String, String> row = new HashMap<String, String>();
            row.put("text", texts.get(i));
            row.put("info", infos.get(i));
            rows.add(row);
        }
        ListView listView = (ListView) getView().findViewById(getResViewId("lib_list_view"));
        // Each call builds a new adapter, replacing the previous rows rather than appending to
        // them.
        listView.setAdapter(new SimpleAdapter(mContext, rows, getResLayoutId("lib_item_list"), new String[] {"text", "info"},
                new int[] {getResViewId("lib_item_text"), getResViewId("lib_item_info")}));
    }

    protected void setIsSameLayoutBetweenLandAndPort(boolean isSameLayoutBetweenLandAndPort) {
        this.mIsSameLayoutBetweenLandAndPort = isSameLayoutBetweenLandAndPort;
    }

    protected void setBackgroundTransparent() {
        setBackgroundTransparent(true);
    }

    protected void setBackgroundNotTransparent() {
        setBackgroundNotTransparent(true);
    }

    protected void setBackgroundHalfTransparent() {
        setBackgroundHalfTransparent(true);
    }

    protected void setBackgroundWhite() {
        setBackgroundWhite(true);
        ActivityHelper.setStatusBarWhite(mActivity, true);
    }

    /**
     * "#00555555" has alpha 00, so the frame is fully transparent. With true, the host
     * BaseActivity is also told to make its background transparent.
     */
    protected void setBackgroundTransparent(boolean isSettingActivity) {
        mFragmentRootView.setBackgroundColor(Color.parseColor("#00555555"));
        mFragmentBaseView.setBackgroundColor(Color.parseColor("#00555555"));
        if (isSettingActivity) {
            ((BaseActivity) getActivity()).setBackgroundTransparent();
        }
    }

    /**
     * Alpha AA is 170 of 255, so the frame is black at about 67 percent opacity; true still calls
     * the activity's setBackgroundTransparent.
     */
    protected void setBackgroundNotTransparent(boolean isSettingActivity) {
        mFragmentRootView.setBackgroundColor(Color.parseColor("#AA000000"));
        mFragmentBaseView.setBackgroundColor(Color.parseColor("#AA000000"));
        if (isSettingActivity) {
            ((BaseActivity) getActivity()).setBackgroundTransparent();
        }
    }

    /**
     * Alpha 80 is 128 of 255, so the frame is black at about 50 percent opacity.
     */
    protected void setBackgroundHalfTransparent(boolean isSettingActivity) {
        mFragmentRootView.setBackgroundColor(Color.parseColor("#80000000"));
        mFragmentBaseView.setBackgroundColor(Color.parseColor("#80000000"));
        if (isSettingActivity) {
            ((BaseActivity) getActivity()).setBackgroundTransparent();
        }
    }

    /**
     * The frame is opaque white; true still calls the activity's setBackgroundTransparent.
     */
    protected void setBackgroundWhite(boolean isSettingActivity) {
        mFragmentRootView.setBackgroundColor(Color.parseColor("#FFFFFF"));
        mFragmentBaseView.setBackgroundColor(Color.parseColor("#FFFFFF"));
        if (isSettingActivity) {
            ((BaseActivity) getActivity()).setBackgroundTransparent();
        }
    }

    protected void dismissProgressDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * One dialog is created on first use and reused, so later calls only change its message and
     * show it if it is hidden.
     */
    protected void showProgressDialog(String msg) {
        if (mDialog == null) {
            mDialog = new ProgressDialog(mContext);
        }
        mDialog.setMessage(msg);
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }
    }
}
