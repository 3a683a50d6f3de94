/*
 * Loads the page named by the URL argument in the base class's web view, hides the control bar and
 * sets up the title full-screen.
 */
package com.evdavan.sdk.ui.person;

import android.view.View;
import android.webkit.WebView;

import com.evdavan.sdk.ui.BaseWebViewCertainFragment;

/**
 * Shows the web page given as URL.
 */
public class UrlFragment extends BaseWebViewCertainFragment {

    @Override
    protected void onInitTitle(boolean isUseNotch) {
        super.onInitTitle(true);
    }

    @Override
    protected void onInitViewDataAndAction() {
        mControlLayout.setVisibility(View.GONE);
        mWebView.setWebViewClient(new MyBaseWebViewClient() {
            @Override
            public boolean urlIntercept(WebView view, String url) {
                return false;
            }
        });
        // Without arguments or a URL entry, the view loads an empty string.
        mWebView.loadUrl(getArguments() != null ? getArguments().getString("URL", "") : "");
    }
}
