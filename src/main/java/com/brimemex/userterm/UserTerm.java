/*
 * Shows a terms-of-service dialog and reports the user's choice through IUserTermCallback. After
 * init stores the app id, key and channel, openUserTerm either reports agree at once or calls
 * getUserTerm. getUserTerm reuses the cached TipsConfigBean or asks the server through
 * CheckTipTask; a usable config shows the dialog, and any other reply counts as agree. The dialog
 * loads the first content part into a WebView using an HTML asset template. The first disagree
 * click swaps in the second part, and the second click closes the dialog, whose dismiss listener
 * then reports disagree; the static mAgree flag set by saveAgree makes later calls report agree
 * without asking again.
 */
package com.brimemex.userterm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;

import com.brimemex.fatigue.util.LogUtil;
import com.brimemex.framework.base.device.DeviceUtils;
import com.brimemex.userterm.net.AgreeTipTask;
import com.brimemex.userterm.net.CheckTipTask;
import com.brimemex.userterm.net.TipResponseCommon;
import com.brimemex.userterm.net.bean.WhetherAgreeTips;
import com.brimemex.userterm.net.callback.IUserTermCallback;
import com.brimemex.userterm.net.callback.TipCheckCallback;
import com.brimemex.userterm.net.callback.TipIResponseCallback;
import com.brimemex.userterm.ui.BaseWebViewClient;
import com.brimemex.userterm.ui.WebViewDialog;
import com.brimemex.userterm.util.EncodingUtils;
import com.brimemex.userterm.util.LayoutUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 描述：负责用户公约弹框
 */
class UserTerm {
    private static final String TAG = "UserTerm";
    /**
     * Static, so an agreement recorded by one instance makes every later openUserTerm call in the
     * process report agree at once, until saveDisAgree clears it.
     */
    private static boolean mAgree = false;
    private Context mContext;

    private Dialog mDialog;
    /**
     * True only while an open dialog is being replaced, so its dismiss listener does not treat
     * that close as a refusal.
     */
    private boolean mAutoDismiss;
    private String mNdid;

    private IUserTermCallback mUserTermCallback;
    /**
     * Server config cached after a successful check; getUserTerm reuses it only when both content
     * parts are non-empty.
     */
    private WhetherAgreeTips.WhetherAgreeTipsBean.TipsConfigBean mTipsConfigBean;
    private int mAppId;
    private String mAppKey;
    private int mChannelId;

    private static final String TIP_TEMPLATE_PATH = "lib_tip_serviceTerms.html";
    /**
     * Template text read by initWebView; the disagree handler formats the second content part into
     * it, so it must be loaded before that click.
     */
    private String mServiceTermsFormat;

    /**
     * False on the dialog's first page and true once disagree has been pressed once and the second
     * content part is showing; it picks the page number, 1 or 2, sent with click events.
     */
    private boolean isDisagree = false;

    private final static int EVDAVAN_CHANNEL_ID = 9;
    /**
     * The host comes from the sdk.host system property when that is set, otherwise from the
     * default shown.
     */
    private final static String PROTOCOL_LIST_URL = System.getProperty("sdk.host", "https://terms.example") + "/www/protocolList.html";

    /**
     * Must run before openUserTerm: until appId is non-zero, appKey non-empty and channelId at
     * least 0, isInitSuccess fails and openUserTerm just reports agree.
     */
    void init(int appId, String appKey, int channelId) {
        this.mAppId = appId;
        this.mAppKey = appKey;
        this.mChannelId = channelId;
    }

    private boolean isInitSuccess() {
        // Also needs a context, which openUserTerm stores just before calling this; for example, a
        // channelId of -1 makes this false, and the caller then reports agree without a dialog.
        if (mContext != null
                && mAppId != 0
                && !TextUtils.isEmpty(mAppKey)
                && mChannelId >= 0) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Throws on a null callback. EVDAVAN_CHANNEL_ID, an earlier agreement or an incomplete init all
     * report agree at once without a dialog. The context is only stored when the dialog may be
     * needed.
     */
    void openUserTerm(Context context, IUserTermCallback userTermCallback) {
        if (userTermCallback == null) {
            throw new RuntimeException("IUserTermCallback can't be NULL!!!!");
        }
        // Channel 9 skips the terms entirely, whatever mAgree holds.
        if (mChannelId == EVDAVAN_CHANNEL_ID) {
            userTermCallback.agree();
            return;
        }

        if (!mAgree) {
            // Stored before the init check because isInitSuccess also requires a non-null context.
            mContext = context;
            //初始化未成功，回调AGREE
            if (!isInitSuccess()) {
                userTermCallback.agree();
                return;
            }
            // The callback is kept only on this path, so saveAgree and saveDisAgree can report
            // later from the network reply or dialog events.
            this.mUserTermCallback = userTermCallback;
            getUserTerm();

        } else {
            userTermCallback.agree();
        }

    }

    /**
     * The given context replaces the stored one; the stored context is used only when none is given.
     */
    void openComplianceOnWebView(Context context) {
        // The protocol list opens in a separate WebViewDialog, not as a subpage, and needs either
        // this context or one stored earlier.
        if (context != null){
            mContext = context;
        }
        openUrlOnWebView(PROTOCOL_LIST_URL, false);
    }

    private void getUserTerm() {
        if (mTipsConfigBean != null
                && !TextUtils.isEmpty(mTipsConfigBean.getContentPart1())
                && !TextUtils.isEmpty(mTipsConfigBean.getContentPart2())) {
            showUserTermDialog(mTipsConfigBean);
        } else {
            doGetUserTermRequest();
        }
    }

    private void doGetUserTermRequest() {

        // mContext is cast to Activity here, so openUserTerm must have been given an Activity; a
        // null reply or a null result counts as agree.
        CheckTipTask.newTask((Activity) mContext, mAppId, mAppKey, mChannelId, new TipCheckCallback() {

            @Override
            public void getWhetherAgreeTips(WhetherAgreeTips agreeTips) {
                if (agreeTips == null || agreeTips.getResult() == null) {
                    saveAgree();
                    return;
                }
                WhetherAgreeTips.WhetherAgreeTipsBean infoBean = agreeTips.getResult();
                int status = infoBean.getStatus();
                status += 0;
                // Only status 0 with a config whose two content parts are both non-empty shows the
                // dialog and caches the config; any other status or missing text falls through to
                // saveAgree.
                if (status == 0 && infoBean.getTipsConfig() != null) {   //如果照旧显示弹窗
                    WhetherAgreeTips.WhetherAgreeTipsBean.TipsConfigBean bean = infoBean.getTipsConfig();
                    if (!TextUtils.isEmpty(bean.getContentPart1()) && !TextUtils.isEmpty(bean.getContentPart2())) {
                        mTipsConfigBean = bean;
                        showUserTermDialog(mTipsConfigBean);
                        return;
                    }
                }
                saveAgree();
            }

        }).execute();
    }

    private void saveAgree() {
        mNdid = DeviceUtils.getDeviceUUID(mContext);
        LogUtil.d(TAG, "mNdid= " + mNdid);
        // Set before the callback fires, so when the agree click then dismisses the dialog, the
        // dismiss listener sees mAgree true and does not also report disagree.
        mAgree = true;
        this.isDisagree = false;

        if (mUserTermCallback != null) {
            mUserTermCallback.agree();
        }


    }

    private void saveDisAgree() {
        // Clearing isDisagree makes a later dialog start again at the first page.
        mAgree = false;
        this.isDisagree = false;

        if (mUserTermCallback != null) {
            mUserTermCallback.disagree();
        }
    }

    private void showUserTermDialog(WhetherAgreeTips.WhetherAgreeTipsBean.TipsConfigBean bean) {
        try {
            // Setting mAutoDismiss before cancelling tells the old dialog's dismiss listener that
            // this close is a replacement, so it does not report disagree; the listener clears the
            // flag again.
            if (mDialog != null && mDialog.isShowing()) {
                mAutoDismiss = true;
                mDialog.cancel();
                mDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        mDialog = new Dialog(mContext);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = LayoutInflater.from(mContext);

        View view = inflater.inflate(Constant.getResId(mContext, "lib_tip_fragment_webview_serve_terms", "layout"), null);
        Button buttonNegative = (Button) view.findViewById(Constant.getResId(mContext, "lib_tip_serveTerms_disagreeButton", "id"));
        Button buttonPositive = (Button) view.findViewById(Constant.getResId(mContext, "lib_tip_serveTerms_agreeButton", "id"));
        WebView mWebView = (WebView) view.findViewById(Constant.getResId(mContext, "lib_tip_webview", "id"));

        initWebView(mWebView, bean);
        initDialogListener(buttonPositive, buttonNegative, mWebView, mDialog, bean);

        mDialog.setContentView(view);
        mDialog.setCanceledOnTouchOutside(false);
        // Any close that is neither an agreement nor a replacement reports disagree, including the
        // second disagree click and the back key, since only outside touches are blocked.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!mAgree && !mAutoDismiss) {
                    saveDisAgree();
                }
                mAutoDismiss = false;
            }
        });

        mDialog.show();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = mDialog.getWindow();
        if (window != null) {
            lp.copyFrom(window.getAttributes());
            //这里应该只要考虑横竖屏宽度不同就可以了
            if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) { //横屏
                lp.width = LayoutUtil.getPixelByDIP(mContext, 540);
                lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            } else {
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = LayoutUtil.getPixelByDIP(mContext, 540);
            }

            window.setAttributes(lp);
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.setWindowAnimations(Constant.getResId(mContext, "LibTipDialog_EnterAnimationDialog", "style"));
        }

        // Analytics init runs each time the dialog shows but takes effect only once; the open
        // event is sent after it.
        UserTermDfgaApi.INSTANCE.init(mContext, mAppId, mChannelId);
        UserTermDfgaApi.INSTANCE.uploadOpenUAPPTipsViewEvent(mContext);
    }

    private void initWebView(WebView WebView, WhetherAgreeTips.WhetherAgreeTipsBean.TipsConfigBean bean) {
        // JavaScript is enabled because onPageFinished runs a script in the page; text zoom is
        // fixed at 100 percent.
        WebView.getSettings().setJavaScriptEnabled(true);
        WebView.getSettings().setTextZoom(100);
        WebView.setWebViewClient(new MyWebViewClient());

        mServiceTermsFormat = openHtmlTemplate(TIP_TEMPLATE_PATH);
        loadRequestData(WebView, getBodySubString(mServiceTermsFormat, bean.getContentPart1()));
    }

    private void initDialogListener(View buttonPositive, View buttonNegative, WebView mWebView, Dialog mDialog, WhetherAgreeTips.WhetherAgreeTipsBean.TipsConfigBean tipsConfig) {
        buttonPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Page 2 means disagree had already been pressed once; the agree is posted to the
                // server and recorded locally before dismiss, so the dismiss listener sees mAgree
                // true.
                int page = isDisagree ? 2 : 1;
                UserTermDfgaApi.INSTANCE.uploadClickUAPPTipsAgreeButtonEvent(mContext, page);
                doPostAgree();
                saveAgree();
                mDialog.dismiss();
            }
        });

        buttonNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int page;
                // The first disagree keeps the dialog open and loads the second content part into
                // the same WebView; the second press closes it, and the dismiss listener reports
                // disagree.
                if (!isDisagree) {
                    page = 1;

                    isDisagree = true;
                    UserTermDfgaApi.INSTANCE.uploadOpenSecondUAPPTipsViewEvent(mContext);
                    loadRequestData(mWebView, getBodySubString(mServiceTermsFormat, tipsConfig.getContentPart2()));
                } else {
                    page = 2;
                    mDialog.dismiss();
                }
                UserTermDfgaApi.INSTANCE.uploadClickUAPPTipsDisagreeButtonEvent(mContext, page);
            }
        });
    }

    private class MyWebViewClient extends BaseWebViewClient {
        @Override
        public boolean urlIntercept(WebView view, String url) {
            LogUtil.v(TAG, "url:" + url);
            if (url.contains("contract.html")) {
                LogUtil.v(TAG, "?contract:" + url);
                openUrlOnWebView(url, true);
                UserTermDfgaApi.INSTANCE.uploadOpenUAPPTipsSubpageViewEvent(mContext, url);
            } else if (url.contains("privacy.html")) {
                LogUtil.v(TAG, "?privacy:" + url);
                openUrlOnWebView(url, true);
                UserTermDfgaApi.INSTANCE.uploadOpenUAPPTipsSubpageViewEvent(mContext, url);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Reads the content attribute of the page's meta tag named disagreeAlert and passes it
            // to showDescription on the page-side object java_obj.
            view.loadUrl("javascript:window.java_obj.showDescription(" + "document.querySelector('meta[name=\"disagreeAlert\"]').getAttribute('content')" + ");");
        }
    }

    private void loadRequestData(WebView WebView, String data) {
        if (data != null) {
            WebView.loadData(data, "text/html", "UTF-8");
        }
    }

    private String getBodySubString(String html, String body) {
        // Html.fromHtml turns the server's HTML into plain text, String.format puts that text into
        // the template's format slot, and the result then goes through fixContent.
        String fromHtml = Html.fromHtml(body).toString();
        String format = String.format(html, fromHtml);
        return fixContent(format);
    }

    private String fixContent(String s) {
        String result = "";
        if (TextUtils.isEmpty(s)) {
            return result;
        }
        String oldStr = "=http://";
        try {
            result = s.replaceAll(oldStr, URLEncoder.encode(oldStr, "utf-8"));
            return result;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return s;
    }

    private void doPostAgree() {
        // Success and failure are only logged; the local agree in saveAgree does not wait for this
        // request.
        AgreeTipTask.newTask((Activity) mContext, mAppId, mAppKey, mChannelId, new TipIResponseCallback<TipResponseCommon>() {
            @Override
            public void onSuccess(TipResponseCommon data) {
                LogUtil.d(TAG, "doPostAgree onSuccess");
            }

            @Override
            public void onFail(int errorCode, String message) {
                LogUtil.d(TAG, "doPostAgree onFail code: " + errorCode + ", message: " + message);
            }

            @Override
            public void onError(int errorCode, String message) {
                LogUtil.d(TAG, "doPostAgree onFail code: " + errorCode + ", message: " + message);
            }
        }).execute();
    }

    private void openUrlOnWebView(String url, boolean isSubpage) {
        // Each call opens a new dialog over the current one; isSubpage is true for contract and
        // privacy links and false for the protocol list.
        WebViewDialog webViewDialog = new WebViewDialog(mContext);
        webViewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        webViewDialog.setData(url, isSubpage);
        webViewDialog.show();

    }

    private String openHtmlTemplate (String fileName){
        InputStream inputStream = null;
        try {
            // Reads the asset into a buffer sized by available() and decodes it as UTF-8; it
            // returns null on an IOException and closes the stream whenever it was opened.
            inputStream = mContext.getAssets().open(fileName);
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            return EncodingUtils.getString(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (inputStream != null){
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
