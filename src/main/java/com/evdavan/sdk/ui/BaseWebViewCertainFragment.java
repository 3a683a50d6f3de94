/*
 * Base fragment that hosts a WebView with a toolbar (back, forward, stop, refresh, close, open in
 * browser), a progress bar, and a network error panel with a retry button. onInitView inflates the
 * layout, injects the annotated view fields, wires the toolbar and focus handling, and then calls
 * the subclass hook onInitViewDataAndAction. Subclasses extend the inner MyBaseWebViewClient and
 * MyBaseWebChromeClient, which work on the fragment's views. The client flags errors for each page
 * load, swaps the page for the error panel, and updates the progress bar and toolbar state. The
 * chrome client feeds load progress to the bar and shows JavaScript alert and confirm prompts in
 * the SDK's own dialogs.
 */
package com.evdavan.sdk.ui;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evdavan.sdk.annotation.ViewMapping;
import com.evdavan.sdk.bean.SdkUpdateInfo;
import com.evdavan.sdk.ui.view.WebViewControlLayout;
import com.evdavan.sdk.util.LogUtil2;
import com.evdavan.sdk.util.ViewInjector;

public abstract class BaseWebViewCertainFragment extends BaseFragment {

    public static final String TAG = "BaseWebViewCertainFragment";

    protected SdkUpdateInfo mWebViewUrl;

    /**
     * The ViewMapping fields are filled in onInitView by ViewInjector.inject. Most of the code
     * below uses them without null checks, so nothing may touch them before that call.
     */
    @ViewMapping(str_ID = "lib_webview_control", type = "id")
    protected WebViewControlLayout mControlLayout;

    @ViewMapping(str_ID = "Lib_net_error_tip", type = "id")
    protected TextView mErrorTipsTextView;

    @ViewMapping(str_ID = "Lib_net_error_try_again", type = "id")
    protected Button mErrorTryAgainButton;

    @ViewMapping(str_ID = "Lib_net_error_layout", type = "id")
    public View mNetErrorLayout;

    @ViewMapping(str_ID = "lib_webview", type = "id")
    public WebView mWebView;

    @ViewMapping(str_ID = "lib_webview_progressbar", type = "id")
    protected ProgressBar mProgressBar;

    @ViewMapping(str_ID = "lib_serveTerms_layout", type = "id")
    protected LinearLayout mServeTermsLayout;

    protected static final String PWRD_OFFICAL_URL = "http://kf.example/";

    /**
     * Passed as the third argument to ViewInjector.inject in onInitView. It is static, so changing
     * it affects every instance of every subclass.
     */
    protected static int sReflectLayer = 2;

    @Override
    protected void onInitData() {
        setIsSameLayoutBetweenLandAndPort(false);
        setFragmentSize(0);
    }

    @Override
    protected View onInitView(View rootView) {
        setBackgroundTransparent();
        // Inflated with a null parent, so this call does not apply the layout params on the root
        // of lib_fragment_webview.
        View view = this.mActivity.getLayoutInflater().inflate(
                this.getResLayoutId("lib_fragment_webview"), null);
        // Injection must come before initViewDataAndAction, which dereferences the injected views
        // right away.
        ViewInjector.inject(this, view, sReflectLayer);
        this.initViewDataAndAction();
        return view;
    }

    private void initViewDataAndAction() {
        mErrorTipsTextView.setText(getResString("Lib_net_error_tip"));
        mErrorTryAgainButton.setText(getResString("Lib_net_error_try_again"));
        mErrorTryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onErrorRetry();
            }
        });

        WebSettings settings = mWebView.getSettings();
        // 如果当前页面需要支持js行为需要webview配置如下信息
        settings.setJavaScriptEnabled(true);
        // 获取焦点
        mWebView.requestFocus(View.FOCUS_DOWN);
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        // 触摸滚动的时候判断如果没有获取焦点就获取焦点
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                }
                // Returning false leaves the touch for the WebView to handle as usual; the
                // listener only makes sure the view holds focus on press and release.
                return false;
            }
        });

        mControlLayout.setGoBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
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
        mControlLayout.setStopListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebView.stopLoading();
            }
        });
        mControlLayout.setRefreshListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebView.reload();
            }
        });
        // The close button calls the fragment's goBack rather than stepping back through page
        // history like the back button does.
        mControlLayout.setDeleteListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        mControlLayout.setOpenBrowserListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Always opens the fixed PWRD_OFFICAL_URL, not the page currently shown in
                // mWebView.
                openOpenBrowser(PWRD_OFFICAL_URL);
            }
        });
        // Sets the starting enabled state of the back and forward buttons. onPageFinished calls it
        // again after each load, so the buttons keep up with the history.
        setWebViewControlLayout();

        // The subclass hook runs last, so overrides can rely on the views, settings and toolbar
        // listeners already being in place.
        onInitViewDataAndAction();
    }

    protected abstract void onInitViewDataAndAction();

    /**
     * Hands the URL to whatever app handles ACTION_VIEW. If no app does, startActivity throws
     * ActivityNotFoundException.
     */
    protected void openOpenBrowser(String url) {
        //这里的网址为网页的超链接
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        startActivity(intent);
    }

    protected void setWebViewControlLayout() {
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

    @Override
    public void onBackPressed() {
        // System back first steps back through page history, and falls through to the base
        // fragment's handling only when there is none.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Called by the retry button. The default does nothing, so the error panel stays up unless a
     * subclass overrides this.
     */
    protected void onErrorRetry() {
    }

    /**
     * Inner, not static, so it can reach the fragment's views and mContext. Create it only after
     * onInitView, because onPageFinished and onErrorException use mNetErrorLayout and mWebView
     * without null checks.
     */
    public abstract class MyBaseWebViewClient extends BaseWebViewClient {

        /**
         * Set by any error callback during the current load and cleared in onPageStarted.
         * onPageFinished reads it to decide whether the page should replace the error panel.
         */
        private boolean isError = false;

        protected MyBaseWebViewClient() {
            super(mContext);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Cleared before anything else, so a new load such as a retry starts with no error
            // carried over from the last one.
            isError = false;
            super.onPageStarted(view, url, favicon);
            LogUtil2.debug(TAG, "onPageStarted: " + url);
            if (mControlLayout != null) {
                // Only mControlLayout is null-checked here; mProgressBar is used whenever the
                // toolbar exists.
                mControlLayout.setRefreshImageViewState(true);
                mProgressBar.setVisibility(View.VISIBLE);
            }
        }

        // 页面加载完成后的回调函数
        @Override
        public void onPageFinished(WebView view, String url) {
            LogUtil2.debug(TAG, "onPageFinished: " + url);
            if (mControlLayout != null) {
                mControlLayout.setRefreshImageViewState(false);
                mProgressBar.setVisibility(View.GONE);
            }

            // If an error was flagged during this load, the error panel stays up. Otherwise the
            // page is shown, which also hides a panel left from an earlier failed load.
            if (!isError) {
                mNetErrorLayout.setVisibility(View.GONE);
                mWebView.setVisibility(View.VISIBLE);
            }
            setWebViewControlLayout();
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            super.onReceivedError(webView, errorCode, description, failingUrl);
            // Acts only below API 23. From API 23 the request-based overload below handles
            // main-frame failures, so the same error is not handled twice.
            if (Build.VERSION.SDK_INT < 23) {
                onErrorException();
                isError = true;
            }
        }

        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
            super.onReceivedError(webView, webResourceRequest, webResourceError);
            // From API 23 this is called for subresources too, but only a main-frame failure
            // swaps the page for the error panel.
            if (!webResourceRequest.isForMainFrame()) {
                return;
            }
            onErrorException();
            isError = true;
        }

        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public void onReceivedHttpError(final WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            // 非 main frame 的 favicon 请求失败时不显示错误页
            if (!request.isForMainFrame() && request.getUrl().getPath().endsWith("/favicon.ico")) {
            } else {
                onErrorException();
            }

            isError = true;
        }

        /**
         * All three error callbacks go through this method. Subclasses can override it to change
         * what an error shows.
         */
        protected void onErrorException() {
            mNetErrorLayout.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.GONE);
        }
    }

    /**
     * Create this only after onInitView, because onProgressChanged writes to mProgressBar without
     * a null check.
     */
    public abstract class MyBaseWebChromeClient extends WebChromeClient {
        protected MyBaseWebChromeClient() {
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // WebView reports progress from 0 to 100, which matches a ProgressBar's default
            // maximum of 100 unless the layout sets another.
            mProgressBar.setProgress(newProgress);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            showAlertDialog(message, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    result.confirm();
                }
            }, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    result.cancel();
                }
            });
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            // In the page's confirm() call, the confirm button yields true, while both the cancel
            // button and dismissing the dialog yield false.
            showConfirmDialog(message, getResString("lib_dialog_confirm"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    result.confirm();
                }
            }, getResString("lib_dialog_cancel"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    result.cancel();
                }
            }, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    result.cancel();
                }
            });
            return true;
        }
    }
}
