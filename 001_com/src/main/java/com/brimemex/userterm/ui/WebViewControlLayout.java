package com.brimemex.userterm.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.brimemex.userterm.Constant;

/**
 * Back, forward and refresh/stop bar under the user-terms WebView, with only what WebViewDialog
 * uses. (com.evdavan.sdk.ui.view.WebViewControlLayout is the full bar of the account SDK.)
 */
public class WebViewControlLayout extends LinearLayout {

    private final View mGoBackLayout;
    private final View mGoForwardLayout;
    private final View mRefreshLayout;
    private final View mStopLayout;

    public WebViewControlLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(Constant.getResId(context, "lib_tip_webview_control_layout", "layout"), this, true);
        mGoBackLayout = findViewById(Constant.getResId(context, "lib_go_back_layout", "id"));
        mGoForwardLayout = findViewById(Constant.getResId(context, "lib_go_forward_layout", "id"));
        mRefreshLayout = findViewById(Constant.getResId(context, "lib_refresh_layout", "id"));
        mStopLayout = findViewById(Constant.getResId(context, "lib_stop_layout", "id"));
    }

    public void setGoBackListener(OnClickListener onClickListener) {
        mGoBackLayout.setOnClickListener(onClickListener);
    }

    public void setGoForwardListener(OnClickListener onClickListener) {
        mGoForwardLayout.setOnClickListener(onClickListener);
    }

    public void setGoBackEnableState(boolean enableState) {
        mGoBackLayout.setEnabled(enableState);
    }

    public void setGoForwardEnableState(boolean enableState) {
        mGoForwardLayout.setEnabled(enableState);
    }

    /**
     * While a page loads, stop shows; otherwise refresh.
     */
    public void setRefreshImageViewState(boolean isRefreshing) {
        mRefreshLayout.setVisibility(isRefreshing ? GONE : VISIBLE);
        mStopLayout.setVisibility(isRefreshing ? VISIBLE : GONE);
    }
}
