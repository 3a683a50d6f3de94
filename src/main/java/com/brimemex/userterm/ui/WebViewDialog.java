/*
 * Shows a URL in a fixed-size dialog holding a WebView, a title, a progress bar, a back button and
 * a network error panel. setData must supply the URL before the first show, because onCreate
 * inflates the layout and loads that URL straight away. A WebViewClient subclass swaps between the
 * page and the error panel on page start, page finish and load errors, and can report errors
 * through UserTermDfgaApi. A WebChromeClient feeds the title and progress views.
 */
package com.brimemex.userterm.ui;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brimemex.fatigue.util.LogUtil;
import com.brimemex.userterm.Constant;
import com.brimemex.userterm.UserTermDfgaApi;
import com.brimemex.userterm.util.LayoutUtil;
import com.brimemex.fatigue.util.NetworkUtil;
import com.evdavan.sdk.ui.view.WebViewControlLayout;

public class WebViewDialog extends Dialog {
    private static final String TAG = "WebViewDialog";
    private View mNetErrorLayout;
    private TextView mErrorTipsTextView;
    private Button mErrorTryAgainButton;
    private WebView mWebView;
    private TextView mTitleText;
    private TextView mReturnText;
    private ProgressBar mProgressBar;
    private WebViewControlLayout mControlLayout;
    private String mUrl;
    /**
     * Controls whether page errors are reported to UserTermDfgaApi; it is true unless setData says
     * otherwise.
     */
    private boolean mDfga = true;

    public WebViewDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This call must come before setContentView, which initView calls.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initView();
        initListener();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(
                Constant.getResId(getContext(), "lib_tip_fragment_webview", "layout"), null);
        mWebView = view.findViewById(Constant.getResId(getContext(), "lib_tip_webview", "id"));
        mControlLayout = view.findViewById(Constant.getResId(getContext(), "lib_tip_webview_control", "id"));
        mProgressBar = view.findViewById(Constant.getResId(getContext(), "lib_tip_webview_progressbar", "id"));
        mNetErrorLayout = view.findViewById(Constant.getResId(getContext(), "Lib_tip_net_error_layout", "id"));
        mTitleText = view.findViewById(Constant.getResId(getContext(), "lib_tip_webview_title", "id"));
        mReturnText = view.findViewById(Constant.getResId(getContext(), "lib_tip_webview_goback", "id"));
        mErrorTipsTextView = view.findViewById(Constant.getResId(getContext(), "Lib_tip_net_error_tip", "id"));
        mErrorTryAgainButton = view.findViewById(Constant.getResId(getContext(), "Lib_tip_net_error_try_again", "id"));

        mErrorTipsTextView.setText(Constant.getResString(getContext(), "Lib_tip_net_error_tip"));
        mErrorTryAgainButton.setText(Constant.getResString(getContext(), "Lib_tip_net_error_try_again"));
        // The back/forward control bar stays hidden, although initListener still wires its
        // listeners.
        mControlLayout.setVisibility(View.GONE);
        // The client is installed before loadUrl so that the first page's start and errors go
        // through it.
        initWebView();
        setContentView(view);
        // mUrl comes from setData, and onCreate runs on the first show, so setData must be called
        // before that.
        mWebView.loadUrl(mUrl);
    }

    private void initWebView() {
        // Text zoom is pinned at 100 percent so the page ignores the system font scale.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setTextZoom(100);
        // This subclass overrides onErrorException without calling super; it repeats the
        // visibility swap and adds the optional error report.
        mWebView.setWebViewClient(new MyBaseWebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mNetErrorLayout.setVisibility(View.GONE);
                mWebView.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean urlIntercept(WebView webView, String url) {
                // Returning false lets every URL load in this WebView once BaseWebViewClient's
                // network check passes.
                return false;
            }

            @Override
            protected void onErrorException() {
                mNetErrorLayout.setVisibility(View.VISIBLE);
                mWebView.setVisibility(View.GONE);
                if (mDfga)
                    UserTermDfgaApi.INSTANCE.uploadOpenUAPPTipsSubpageErrorEvent(getContext(), mUrl);
            }
        });
        mWebView.setWebChromeClient(new MyBaseWebChromeClient());
    }

    private void initListener() {
        mReturnText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back moves through the WebView history first and closes the dialog only when
                // there is nothing to go back to.
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    dismiss();
                }
            }
        });
        mErrorTryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onErrorRetry();
            }
        });
        mControlLayout.setGoBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    dismiss();
                }
            }
        });
        mControlLayout.setGoForwardListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mWebView.canGoForward()) {
                    mWebView.goForward();
                }
            }
        });
    }

    private void onErrorRetry() {
        mNetErrorLayout.setVisibility(View.GONE);
        mWebView.setVisibility(View.VISIBLE);
        // Visibility is reset to the page before reloading and then corrected by the network
        // check. An offline retry therefore shows the error panel again without waiting for a load
        // error.
        mWebView.reload();
        if (!NetworkUtil.getInstance(getContext()).checkNetworkState()) {
            mNetErrorLayout.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.GONE);
        } else {
            mNetErrorLayout.setVisibility(View.GONE);
            mWebView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void show() {
        super.show();
        setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = getWindow();
        if (window != null) {
            // The window exists once super.show has run, so its current attributes are copied and
            // only the size changes. Landscape gets a 540 dp width and full height; portrait gets
            // full width and a 540 dp height.
            lp.copyFrom(window.getAttributes());
            if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                lp.width = LayoutUtil.getPixelByDIP(getContext(), 540);
                lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            } else {
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = LayoutUtil.getPixelByDIP(getContext(), 540);
            }
            window.setAttributes(lp);
            // Fullscreen hides the status bar while the dialog is up.
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.setWindowAnimations(Constant.getResId(getContext(), "LibTipDialog_NoAnimationDialog", "style"));
        }
    }

    public void setData(String url, boolean dfga) {
        mUrl = url;
        mDfga = dfga;
    }

    /**
     * 根据WebView的状态设置ControlLayout的EnableState.
     */
    private void setWebViewControlLayout() {
        if (mWebView.canGoBack()) {
            mControlLayout.setGoBackEnableState(true);
        } else {
            mControlLayout.setGoBackEnableState(false);
        }
        if (mWebView.canGoForward()) {
            mControlLayout.setGoForwardEnableState(true);
        } else {
            mControlLayout.setGoForwardEnableState(false);
        }
    }

    protected abstract class MyBaseWebViewClient extends BaseWebViewClient {
        /**
         * Any error callback sets this flag, and nothing in this class clears it. Once it is set,
         * onPageFinished no longer forces the page visible.
         */
        private boolean isError = false;

        MyBaseWebViewClient() {
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            LogUtil.d(TAG, "onPageStarted: " + url);
            // Only the control layout is null-checked; mProgressBar is assumed present whenever
            // the control layout is.
            if (mControlLayout != null) {
                mControlLayout.setRefreshImageViewState(true);
                mProgressBar.setVisibility(View.VISIBLE);
            }
            mNetErrorLayout.setVisibility(View.GONE);
            mWebView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            LogUtil.d(TAG, "onPageFinished: " + url);
            if (mControlLayout != null) {
                mControlLayout.setRefreshImageViewState(false);
                mProgressBar.setVisibility(View.GONE);
            }
            if (!isError) {
                mNetErrorLayout.setVisibility(View.GONE);
                mWebView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // From API 23, errors arrive through the request-based overload, whose super call
            // forwards main-frame errors back here. Returning early avoids handling the same error
            // twice.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return;
            }
            onErrorException();
            isError = true;
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // This fires for subresource failures too, but only a main-frame failure shows the
            // error layout.
            if (!request.isForMainFrame()) {
                return;
            }
            onErrorException();
            isError = true;
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            // Any main-frame HTTP error, or a subresource error other than a favicon request,
            // shows the error panel. A 404 for a subresource "/favicon.ico" only sets isError.
            if (request.isForMainFrame() || !request.getUrl().getPath().endsWith("/favicon.ico")) {
                onErrorException();
            }
            // The flag is set even when the panel stays hidden, so a failed favicon still stops
            // onPageFinished from forcing the page visible.
            isError = true;
        }

        /**
         * This is the default swap to the error panel; the dialog's own client overrides it to add
         * the report.
         */
        protected void onErrorException() {
            mNetErrorLayout.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.GONE);
        }
    }

    protected final class MyBaseWebChromeClient extends WebChromeClient {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            LogUtil.d("GameWebviewFragment", "TITLE=" + title);
            // The page's title replaces the dialog's title text each time the WebView reports one.
            mTitleText.setText(title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // The WebView reports progress from 0 to 100, and the value is copied to the bar
            // unchanged.
            mProgressBar.setProgress(newProgress);
        }
    }
}
