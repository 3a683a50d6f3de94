/*
 * WebViewClient base that checks connectivity before the WebView follows a URL. With no network it
 * stops loading and reports the URL as handled; otherwise the subclass's urlIntercept decides. The
 * check runs in shouldOverrideUrlLoading when apiLevel is true, and in onPageStarted otherwise.
 */
package com.evdavan.sdk.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evdavan.sdk.util.NetworkManager;

/**
 * webview拦截处理
 */
public abstract class BaseWebViewClient extends WebViewClient {

    private static final String TAG = "BaseWebViewClient";

    private Context mContext;

    /**
     * While this is still true, a page start with no network skips check once and clears the flag.
     * A start with network available leaves it set.
     */
    private boolean mIsFirstStart = true;

    protected BaseWebViewClient(Context context) {
        this.mContext = context;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (mIsFirstStart && !NetworkManager.getInstance(view.getContext()).isNetworkAvailable()) {
            mIsFirstStart = false;
        } else {
            if (!apiLevel()) {
                check(view, url);
            }
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.v(TAG, "shouldOverrideUrlLoading old");
        // A true result means the WebView does not load the URL itself; check returns true when
        // there is no network, or when urlIntercept returns true.
        return apiLevel() ? check(view, url) : super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Log.v(TAG, "shouldOverrideUrlLoading new");
        return apiLevel() ? check(view, request.getUrl().toString()) : super.shouldOverrideUrlLoading(view, request.getUrl().toString());
    }

    private boolean check(WebView view, String url) {
        boolean bool;
        if (!NetworkManager.getInstance(view.getContext()).isNetworkAvailable()) {
            view.stopLoading();
            bool = true;
        } else {
            bool = urlIntercept(view, url);
        }
        return bool;
    }

    private boolean apiLevel() {
        return Build.VERSION.SDK_INT > 13;
    }

    public abstract boolean urlIntercept(WebView view, String url);
}
