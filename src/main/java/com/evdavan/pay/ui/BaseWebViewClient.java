/*
 * Checks network availability before web pages load and passes reachable URLs to the subclass's
 * urlIntercept. On API levels above 13 the check runs in shouldOverrideUrlLoading, whose true
 * result tells the WebView not to load the URL. On older levels it runs in onPageStarted instead.
 * When no network is available, loading is stopped.
 */
package com.evdavan.pay.ui;

import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evdavan.sdk.util.NetworkManager;

/**
 * Base WebViewClient
 * 处理网络状况，及部分加载不完全的问题
 */
public abstract class BaseWebViewClient extends WebViewClient{

    private boolean mIsFirstStart = true;

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // The first page start while offline skips the check and clears the flag. Later starts, or
        // a first start with a network, continue to the API level test.
        if(!mIsFirstStart || NetworkManager.getInstance(view.getContext()).isNetworkAvailable()){
            if(!apiLevel()){
                check(view, url);
            }
        }else{
            mIsFirstStart = false;
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean ret = false;
        if(apiLevel()){
            ret = check(view, url);
        }else{
            ret = super.shouldOverrideUrlLoading(view, url);
        }
        return ret;
    }

    private boolean check(WebView view, String url){
        boolean ret = false;

        if(!NetworkManager.getInstance(view.getContext()).isNetworkAvailable()){
            view.stopLoading();
            ret = true;
        }else{
            ret = urlIntercept(view, url);
        }

        return ret;
    }

    private boolean apiLevel(){
        return  Build.VERSION.SDK_INT > 13;
    }

    public abstract boolean urlIntercept(WebView view, String url);

}
