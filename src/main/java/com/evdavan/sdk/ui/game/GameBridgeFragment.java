/*
 * Hosts a game web page that can call native code: it styles the title bar, enables JavaScript and
 * exposes a JsCallHandler to the page under the name "evdavanCallNative". Replies flow back the
 * other way: when the handler finishes a request it calls invokeScript, which builds a
 * "javascript:name(data)" call and runs it in the same WebView through evaluateScript. The
 * interface is registered before the base class's view-data setup runs, so it is in place before
 * that setup continues.
 */
package com.evdavan.sdk.ui.game;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;

public class GameBridgeFragment extends GameSupportWebviewFragment {

    @Override
    protected void onInitTitle(final boolean isUseNotch) {
        super.onInitTitle(isUseNotch);
        hideTitleLeftArrow();
        mTitleLayout.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Dark gray title text (51, 51, 51) at 15 scaled pixels.
        int titleColor = Color.rgb(51, 51, 51);
        mTitleLayout.getTitleView().setTextColor(titleColor);
        mTitleLayout.getTitleView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
    }

    @Override
    protected View onInitView(View view) {
        // Set to 3 before delegating to the base view setup.
        sReflectLayer = 3;
        return super.onInitView(view);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onInitViewDataAndAction() {
        mWebView.getSettings().setJavaScriptEnabled(true);

        JsCallHandler handler = new JsCallHandler(mContext, new JsCallHandler.JsCallback() {

            @Override
            public void invokeScript(String name, String data) {
                // For example, name "cb1" and data "{\"ok\":1}" become
                // "javascript:cb1({\"ok\":1})"; data is inserted unquoted, so it must already be a
                // valid JavaScript expression.
                evaluateScript(String.format("javascript:%s(%s)", name, data));
            }
        });
        mWebView.addJavascriptInterface(handler, "evdavanCallNative");
        super.onInitViewDataAndAction();
    }

    /**
     * 执行JS脚本
     *
     * @param script 脚本内容
     */
    private void evaluateScript(final String script) {
        // Below API 19 the script is run by loading it as a javascript: URL; from 19 on,
        // evaluateJavascript is used with a null callback, so the script's return value is
        // dropped.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // 仅使用于android4.4之前的应用
            mWebView.loadUrl(script);
        } else {
            // 支持4.4及以上版本, 不会产生页面刷新
            mWebView.evaluateJavascript(script, null);
        }
    }
}
