/*
 * Gates page loads on network state. With no connection the WebView load is stopped and consumed;
 * otherwise a subclass's urlIntercept decides. On API 14 and later (above HONEYCOMB_MR2, level 13)
 * the check runs in shouldOverrideUrlLoading. On older levels it runs in onPageStarted, which is
 * also where the first offline load is let through once.
 */
package com.brimemex.userterm.ui;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brimemex.fatigue.util.NetworkUtil;

/**
 * 自定义的WebViewClient
 */

public abstract class BaseWebViewClient extends WebViewClient {
    private static final String TAG = "BaseWebViewClient";
    /**
     * This flag is cleared only in onPageStarted's first-offline branch, so it stays set until
     * some page starts while offline.
     */
    private boolean mIsFirstStart = true;

    protected BaseWebViewClient() {
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (mIsFirstStart && !NetworkUtil.getInstance(view.getContext()).checkNetworkState()) {
            //第一次加载网页且无网络时不做检查
            mIsFirstStart = false;
        } else if (!apiLevel()) {
            // On levels where apiLevel is false, this is the only place check runs.
            check(view, url);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.v(TAG, "shouldOverrideUrlLoading old");
        if (apiLevel()) {
            return check(view, url);
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Log.v(TAG, "shouldOverrideUrlLoading new");
        if (apiLevel()) {
            return check(view, request.getUrl().toString());
        }
        return super.shouldOverrideUrlLoading(view, request.getUrl().toString());
    }

    private boolean check(WebView webView, String url) {
        if (!NetworkUtil.getInstance(webView.getContext()).checkNetworkState()) {
            webView.stopLoading();
            // Returning true tells the WebView this URL is handled, so nothing further loads for
            // it.
            return true;
        }
        return urlIntercept(webView, url);
    }

    private boolean apiLevel() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2;
    }

    /**
     * 有网络时决定是否拦截该url的加载
     *
     * @param webView 当前WebView
     * @param url     要加载的url
     * @return true表示拦截
     */
    public abstract boolean urlIntercept(WebView webView, String url);
}
