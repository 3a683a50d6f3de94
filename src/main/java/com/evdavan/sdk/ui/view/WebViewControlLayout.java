/*
 * A white browser-style toolbar holding back, forward, refresh/stop, delete and open-in-browser
 * controls. The owner attaches listeners and sets enabled states from outside. Click listeners and
 * enabled states go on the container layouts, not the image views, so each whole container is the
 * touch target. Refresh and stop share one slot: initView starts with stop showing, and
 * setRefreshImageViewState then swaps which of the two is visible.
 */
package com.evdavan.sdk.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evdavan.sdk.annotation.ViewMapping;
import com.evdavan.sdk.common.LoginHelper;
import com.evdavan.sdk.util.DensityUtil;
import com.evdavan.sdk.util.ViewInjector;

public class WebViewControlLayout extends RelativeLayout {

	private Context mContext;
	/**
	 * Bound during initView; no method of this class reads it.
	 */
	@ViewMapping(str_ID = "lib_control_layout", type = "id") private View mControlBackwardOrForwardLayout;
	@ViewMapping(str_ID = "lib_go_back", type = "id") private ImageView mGoBackImageView;
    @ViewMapping(str_ID = "lib_go_back_layout", type = "id") private View mGoBackLayout;
    @ViewMapping(str_ID = "lib_go_forward", type = "id") private ImageView mGoForwardImageView;
    @ViewMapping(str_ID = "lib_go_forward_layout", type = "id") private View mGoForwardLayout;
    @ViewMapping(str_ID = "lib_refresh", type = "id") private ImageView mRefreshImageView;
    @ViewMapping(str_ID = "lib_refresh_layout", type = "id") private View mRefreshLayout;
    @ViewMapping(str_ID = "lib_stop", type = "id") private ImageView mStopImageView;
    @ViewMapping(str_ID = "lib_stop_layout", type = "id") private View mStopLayout;
    @ViewMapping(str_ID = "lib_top_delete_layout", type = "id") private View mDeleteLayout;
    @ViewMapping(str_ID = "lib_top_open_browser_layout", type = "id") private View mOpenBrowserLayout;

    public WebViewControlLayout(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public WebViewControlLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public WebViewControlLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initView();
    }

    /**
     * Each of the three constructors stores the context before calling this, because the inflation
     * and the dp conversion read mContext. The layout is found by name with the "layout" resource
     * type.
     */
    private void initView() {
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(LoginHelper.getResourceId(mContext, "lib_webview_control_layout", "layout"), this, true);
        ViewInjector.inject(this, view);
        setBackgroundColor(Color.parseColor("#ffffff"));
        // 15 dp becomes pixels at the device density, e.g. 45 px at a density of 3.0, and is
        // applied as left and right padding only.
        final int padding = DensityUtil.dpToPx(mContext, 15);
        setPadding(padding, 0, padding, 0);

        // 默认进入显示停止刷新button
        mRefreshLayout.setVisibility(View.GONE);
        mStopLayout.setVisibility(View.VISIBLE);
    }

    public void setGoBackListener(OnClickListener onClickListener) {
        mGoBackLayout.setOnClickListener(onClickListener);
    }

    /**
     * Disables the container that has the listener, so clicks on it stop while the back image
     * stays as it is.
     */
    public void setGoBackEnableState(boolean enableState) {
        mGoBackLayout.setEnabled(enableState);
    }

    public void setGoForwardListener(OnClickListener onClickListener) {
        mGoForwardLayout.setOnClickListener(onClickListener);
    }

    public void setGoForwardEnableState(boolean enableState) {
        mGoForwardLayout.setEnabled(enableState);
    }

    /**
     * Exactly one of the refresh and stop containers is visible afterwards: true shows stop for a
     * page that is loading, false shows refresh.
     */
    public void setRefreshImageViewState(boolean isRefreshing) {
        if (isRefreshing) {
            mRefreshLayout.setVisibility(View.GONE);
            mStopLayout.setVisibility(View.VISIBLE);
        } else {
            mRefreshLayout.setVisibility(View.VISIBLE);
            mStopLayout.setVisibility(View.GONE);
        }
    }

    public void setRefreshListener(OnClickListener onClickListener) {
        mRefreshLayout.setOnClickListener(onClickListener);
    }

    public void setStopListener(OnClickListener onClickListener) {
        mStopLayout.setOnClickListener(onClickListener);
    }

    public void setDeleteListener(OnClickListener onClickListener) {
        mDeleteLayout.setOnClickListener(onClickListener);
    }

    public void setOpenBrowserListener(OnClickListener onClickListener) {
        mOpenBrowserLayout.setOnClickListener(onClickListener);
    }

    /**
     * Hides the two image views only; the refresh and stop containers keep whatever visibility
     * setRefreshImageViewState last gave them.
     */
    public void setRefreshButtonGone() {
        mRefreshImageView.setVisibility(View.GONE);
        mStopImageView.setVisibility(View.GONE);
    }

    /**
     * Hides the containers themselves, so they drop out of the layout along with their listeners'
     * touch areas.
     */
    public void setNextPreviousButtonGone() {
        mGoBackLayout.setVisibility(View.GONE);
        mGoForwardLayout.setVisibility(View.GONE);
    }

}
