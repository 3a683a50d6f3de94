package com.evdavan.pay.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.evdavan.pay.PayManager;
import com.evdavan.pay.UserInfo;
import com.evdavan.pay.alipay.AlipayHelper;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.pay.bean.PayResult;
import com.evdavan.pay.helper.PayUtil;
import com.evdavan.pay.helper.ResourceUtil;
import com.evdavan.pay.request.PayApi;
import com.evdavan.pay.request.PayTask;
import com.evdavan.pay.request.PayTaskHelper;
import com.evdavan.pay.request.ResultParser;
import com.evdavan.pay.util.StatisticsManager;
import com.evdavan.sdk.util.ValidatorUtil;
import com.evdavan.sdk.util.LogUtil2;
import com.evdavan.sdk.util.RsaDecryptor;
import com.evdavan.sdk.util.ToastUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 承载支付/充值网页的Fragment
 */
public class PaymentFragment extends BaseFragment {

    /** WebView **/
    private WebView webView;

    /** 支付平台标题 **/
    private String titleText;

    /** 页面URL **/
    private String pageUrl;

    /** 订单号 **/
    private long orderId;

    /** 充值/支付工具 webview中的公钥 **/
    private final String rsaPublicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCXTAkqUPzu0iaMsL24ILRw3DMAPTT7sE68SVxRPcnpR4evM362BQU2oVUrSosME+rjNM0FGoM8Kcd5yOYPiWKp4qgkc5peE3kHLD/fC6GmvQTYp/6ALdUzplbtMn2xxndBWAOfV0w9CvBFaNtYUUTE66A630FEEnvTSw19Qw8VywIDAQAB";

    /** pay type: 1 支付, 2 充值 **/
    private int payType = 1;

    /** 是否新支付/充值流程 **/
    private boolean isNewChargeFlow = false;

    /** 充值/支付的结果状态 **/
    private int payStatus = 0;

    /**
     * Set just before a native Alipay or WeChat payment starts and cleared when its result
     * arrives; while it is true, the JavaScript calls that start a payment return at once.
     */
    private boolean payInProgress;

    /**
     * Created and registered in initData with the PayManager token as the app id; used for the
     * WeChat version check and for sending the PayReq.
     */
    private IWXAPI wxApi;

    /**
     * Created in createContentView; showLoading and dismissLoading check for null, so calls made
     * before it exists do nothing.
     */
    private ProgressDialog loadingDialog;

    /**
     * Registered for a single WeChat payment result and unregistered by itself on receipt, which
     * is why onDestroy must tolerate a second unregister.
     */
    private BroadcastReceiver payResultReceiver;

    private AlipayHelper alipayHelper = new AlipayHelper();

    /**
     * 处理支付宝支付结果
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only message 1000, the code passed to alipayHelper.pay, is handled; its obj is the
            // raw Alipay result string. A null parse result is dropped, but only after the loading
            // dialog and the in-progress flag have been cleared.
            switch (msg.what) {
                case 1000: {
                    dismissLoading();
                    PaymentFragment.this.payInProgress = false;
                    LogUtil2.debug("PaymentFragment", msg.obj.toString());
                    PayResult payResult = ResultParser.parseAliPayResult(msg.obj.toString());
                    if (null == payResult) {
                        return;
                    }
                    if (payResult.isSuccess()) {
                        reportPayEventSimple("alipay", "thirdPaySuccess");
                        ToastUtil.show(context, "" + getText("lib_pay_success"));
                        // On success a top-up (payType 2) closes at once. A payment in the new
                        // charge flow steps the WebView back with its cache cleared. Any other
                        // payment sets payStatus to 2, which onDestroy reports, and then closes.
                        if (payType == 2) {
                            goBack();
                        } else {
                            if (webView.canGoBack() && isNewChargeFlow) {
                                webView.clearCache(true);
                                webView.goBack();
                            } else {
                                payStatus = 2;
                                goBack();
                            }
                        }

                    } else if (payResult.isCanceled()) {
                        reportPayEventSimple("alipay", "thirdPayCancel");
                        if (!TextUtils.isEmpty(payResult.getMemo())) {
                            ToastUtil.show(context, "" + payResult.getMemo());
                        }
                    } else {
                        // The failure event carries the Alipay result code and memo, added through
                        // an anonymous HashMap subclass that is filled inline.
                        reportPayEvent("alipay", "thirdPayFailed",
                                new HashMap<String, String>() {
                            {
                                put("code", String.valueOf(payResult.getResultCode()));
                                put("msg", payResult.getMemo());
                            }
                        });
                        if (!TextUtils.isEmpty(payResult.getMemo())) {
                            ToastUtil.show(context, "" + payResult.getMemo());
                        }
                    }
                }
                break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void initData() {
        // Without arguments the defaults remain: payType 1, a null URL, order 0 and a null title.
        if (null != getArguments()) {
            payType = getArguments().getInt("payType");
            pageUrl = getArguments().getString("url");
            orderId = getArguments().getLong("evdavanOrderId");
            PayManager.getInstance(context).setConfirmSkip(true);
            // Only types 1 and 2 get a title; type 2 also switches on auto-close in PayManager.
            switch (payType) {
                case 1:
                    titleText = getText("lib_pay_pay");
                    break;
                case 2:
                    PayManager.getInstance(context).setAutoClose(true);
                    titleText = getText("lib_pay_charge");
                    break;
                default:
                    break;
            }
        }
        // The PayManager token also serves as the WeChat app id for createWXAPI and registerApp;
        // this runs even when the arguments are missing.
        String token = PayManager.getInstance(context).getToken();
        wxApi = WXAPIFactory.createWXAPI(context, token, true);
        wxApi.registerApp(token);
    }

    @Override
    protected View createContentView(View titleView) {
        View view = getActivity().getLayoutInflater().inflate(
                getResourceId("pay_webview", "layout"), null);
        loadingDialog = new ProgressDialog(getActivity());
        loadingDialog.setMessage(getText("lib_pay_loading"));
        loadingDialog.setCanceledOnTouchOutside(false);
        webView = (WebView) view.findViewById(getResourceId("lib_pay_webview", "id"));
        webView.setWebViewClient(new PayWebViewClient());
        webView.setWebChromeClient(new PayChromeClient());
        // JavaScript must be on before loadUrl so that the window.pay bridge and the state probe
        // in onPageFinished can run.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new ObjectForJS(), "pay");
        webView.loadUrl(pageUrl);

        // Tracks an openPayView event with the current price.
        HashMap<String, String> params = PayUtil.buildParams(context);
        params.put("money", String.valueOf(PayManager.getInstance(context).getPrice()));
        StatisticsManager.getInstance().trackEvent(context, "openPayView", params);
        return view;
    }

    @Override
    protected void setTitleVisible(boolean isVisible) {
        // The passed flag is ignored and the title bar is always shown; its return button goes
        // through initTitle, so the leave confirmation still applies.
        super.setTitleVisible(true);
        titleLayout.setTitle(titleText);
        titleLayout.setReturnTextViewText(getText("lib_pay_return_game"));
        titleLayout.setReturnTextViewDrawable(0);
        titleLayout.setReturnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initTitle();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the loading dialog whenever the fragment pauses, for example when the user
        // switches to the payment app.
        dismissLoading();
    }

    /**
     * titlebar的返回事件
     */
    @Override
    public void onTitleBack() {
        // Back first walks the WebView history; only on the first page does it ask to leave.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            initTitle();
        }
    }

    private void initTitle() {
        // Unless the payment already succeeded (payStatus 2), the user must confirm leaving, and a
        // clickCancelPayView event is tracked before closing.
        if (this.payStatus != 2) {
            showConfirmDialog(titleText + getText("lib_pay_return_game_warn"),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            StatisticsManager.getInstance().trackEvent(context,
                                    "clickCancelPayView",
                                    PayUtil.buildParams(context));
                            goBack();
                        }
                    });
        } else {
            goBack();
        }
    }

    @Override
    protected void goBack() {
        // When PayManager has verification enabled, closing passes through a two-button dialog:
        // the first button closes and also calls notifyFailure, the second only closes. Both call
        // the base goBack directly, so this dialog is not shown again.
        if (PayManager.getInstance(context).isVerifyEnabled()) {
            showDialog(getText("lib_pay_warn_tips"),
                    getText("lib_pay_complete_account"), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PaymentFragment.super.goBack();
                            PayManager.getInstance(context).notifyFailure();
                        }
                    }, getText("lib_pay_next_complete"), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PaymentFragment.super.goBack();
                        }
                    });
        } else {
            super.goBack();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil2.debug("PaymentFragment", "onDestroy");
        // onReceive may already have unregistered the receiver, and the catch absorbs the
        // resulting IllegalArgumentException.
        if (null != payResultReceiver) {
            try {
                context.unregisterReceiver(payResultReceiver);
            } catch (IllegalArgumentException e) {
                // already unregistered after receiving the result
            }
            payResultReceiver = null;
        }
        webView.destroy();
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        // Only payments (type 1) report through notifyResult: 0 if nothing happened, 2 on success,
        // 3 when the result redirect carried a non-zero or unreadable code.
        if (payType == 1) {
            PayManager.getInstance(context).notifyResult(payStatus);
        }
    }

    private void queryPayResult() {
        PayTask payTask = new PayTask.Builder().setSource(new PayTaskHelper.PayResultSource() {
            @Override
            public ApiResult<Void> request() {
                PayApi payApi = new PayApi(context);
                return payApi.reportOrder(orderId);
            }
        }).setCallback(new PayTaskHelper.EmptyPayCallback<Void>() {
            @Override
            public void onSuccess(ApiResult<Void> result) {
                super.onSuccess(result);
                payStatus = 2;
                getActivity().setResult(Activity.RESULT_OK);
                goBack();
            }

            @Override
            public void onFailure(ApiResult<Void> result) {
                super.onFailure(result);
                String msg = result.getMessage();
                if (!ValidatorUtil.isEmptyOrNull(msg)) {
                    showAlertDialog(msg, null);
                }
            }

            @Override
            public boolean isShowLoading() {
                return false;
            }
        }).build();
        PayTaskHelper.getInstance().startPay(context, payTask);
    }

    private class PayWebViewClient extends BaseWebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // After each page loads, passes the class attribute of the page's first section
            // element to readEvdavanPayState. On a page without a section element the script
            // throws, and nothing is passed.
            view.loadUrl("javascript:"
                    + "window.pay.readEvdavanPayState(document.getElementsByTagName('section')[0].getAttribute('class'));");

            dismissLoading();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            LogUtil2.debug("PaymentFragment", url);
            // Loading is shown at each page start and dismissed in onPageFinished.
            showLoading();
        }

        @Override
        public boolean urlIntercept(WebView view, String url) {
            boolean intercept = false;
            // For the result redirect, the query string is URL-decoded and the first parameter
            // containing "code=" supplies the code. For example, "...?code=0&x=1" gives 0, so a
            // payment gets payStatus 2; any other code, or a parse failure that leaves -1, gives
            // 3. Top-ups leave payStatus unchanged. In every case loading stops, RESULT_OK is set
            // and the fragment closes.
            if (url.contains("/m/charge/ret")) {
                int code = -1;
                try {
                    url = URLDecoder.decode(url);
                    url = url.substring(url.indexOf("?") + 1);
                    String[] params = url.split("\\&");
                    if (null != params && params.length > 0) {
                        for (String param : params) {
                            if (param.contains("code=")) {
                                code = Integer.parseInt(param.substring(param.indexOf("=") + 1));
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (payType == 1) {
                    if (code == 0) {
                        payStatus = 2;
                    } else {
                        payStatus = 3;
                    }
                }
                view.stopLoading();
                getActivity().setResult(Activity.RESULT_OK);
                goBack();
                intercept = true;
            } else if (url.startsWith("weixin://")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    ToastUtil.show(context,
                            ResourceUtil.getStringResource(context, "lib_pay_please_install_new_version_weixin"));
                    return true;
                }
                Dialog dialog = createDialog(
                        getText("lib_pay_wechat_web_completed_tips"),
                        getText("lib_pay_confirm_dialog_positive"), null,
                        getText("lib_pay_confirm_dialog_negative"), null);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        queryPayResult();
                    }
                });
                dialog.show();
                intercept = true;
            } else {
                // Any other URL only updates isNewChargeFlow, which decides in the Alipay success
                // path whether to step back in the WebView or close; the URL is reported as not
                // intercepted.
                isNewChargeFlow = url.contains("/m/newCharge/dut/evdavan");
            }
            return intercept;
        }

    }

    private class PayChromeClient extends WebChromeClient {

        /**
         * A JS alert is shown natively and confirmed at once so the page script continues; a
         * confirm waits for the user's button to confirm or cancel the JsResult.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                final JsResult result) {
            showAlertDialog(message, null);
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message,
                final JsResult result) {
            showDialog(message, getText("pay_alert_dialog_positive_text_blank"),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            result.confirm();
                        }
                    }, getText("pay_alert_dialog_negative_text_blank"), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            result.cancel();
                        }
                    });
            return true;
        }

    }

    /**
     * Methods exposed to page script as window.pay. They run on the JavaScript bridge thread, so
     * work that touches the WebView, dialogs or payment SDKs is posted to handler.
     */
    private class ObjectForJS {

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void callAlipayPlugin(String data) {
            if (payInProgress) {
                return;
            }
            // The page passes an RSA-encrypted string. After decryption it must end with
            // "&LH_UID=<current user id>", and everything before the last "&" is the Alipay order
            // string. A failed decryption yields "", which fails both checks and shows the problem
            // toast.
            data = decryptPayParam(data);
            final String payload = getPayPayload(data);
            if (!isCurrentUserOrder(data) || ValidatorUtil.isEmptyOrNull(payload)) {
                ToastUtil.show(getActivity(), getText("lib_pay_meet_problem"));
                Log.e("PaymentFragment", "It is not current user's order!");
                return;
            }
            // The flag is set before posting, so a second call that arrives before the post runs
            // is rejected. The result returns as message 1000 on handler.
            payInProgress = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showLoading();
                    alipayHelper.pay(payload, handler,
                            1000, getActivity());
                }
            });
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void readEvdavanPayState(String status) {
            LogUtil2.info("PaymentFragment", "readEvdavanPayState : " + status);
            // Only the exact class "notice success" counts; it sets payStatus 2 and reports
            // success but does not close the fragment.
            if ("notice success".equals(status)) {
                payStatus = 2;
                reportPayEventSimple("evdavan", "thirdPaySuccess");
            }
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void callbackOnTokenInvalid() {
            LogUtil2.info("PaymentFragment", "callbackOnTokenInvalid");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    PayManager.getInstance(context).logout();
                }
            });
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void callFastPaySettings(String url) {
            LogUtil2.info("PaymentFragment", "callFastPaySettings");
            // Opens the page-supplied URL with a browsable VIEW intent; with component and
            // selector cleared, normal intent matching picks the target.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            context.startActivity(intent);
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void callGoBack() {
            LogUtil2.info("PaymentFragment", "callGoBack");
            // Lets the page close the fragment through the same goBack path, including the
            // verification dialog.
            goBack();
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void checkWXPayPluginStatus() {
            LogUtil2.info("PaymentFragment", "checkWXPayPluginStatus");
            // Answers the page by calling its continuePay(), or cancelWxPay() after a toast,
            // depending on whether the installed WeChat reports at least the fixed minimum support
            // level.
            if (!isWxPaySupported()) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        ToastUtil.show(context,
                                ResourceUtil.getStringResource(context, "lib_pay_please_install_new_version_weixin"));
                        webView.loadUrl("javascript:cancelWxPay()");
                    }
                });
            } else {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        webView.loadUrl("javascript:continuePay()");
                    }
                });
            }
        }

        @JavascriptInterface
        public void callWeiXinPayPlugin(String data) {
            LogUtil2.info("PaymentFragment", "callWeiXinPayPlugin: " + data);
            if (payInProgress) {
                return;
            }
            // Applies the same decryption and LH_UID check as the Alipay bridge.
            data = decryptPayParam(data);
            final String payload = getPayPayload(data);
            if (!isCurrentUserOrder(data) || ValidatorUtil.isEmptyOrNull(payload)) {
                ToastUtil.show(getActivity(), getText("lib_pay_meet_problem"));
                Log.e("PaymentFragment", "It is not current user's order!");
                return;
            }
            // An http(s) payload is loaded as a page in the same WebView, with the current URL
            // sent as Referer; payInProgress is not set and no receiver is registered.
            if (payload.startsWith("https://") || payload.startsWith("http://")) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, String> extraHeaders = new HashMap<String, String>();
                        extraHeaders.put("Referer", webView.getUrl());
                        webView.loadUrl(payload, extraHeaders);
                    }
                });
                return;
            }
            payInProgress = true;
            handler.post(new Runnable() {

                @Override
                public void run() {
                    try {
                        showLoading();
                        // Listens on the action from ResourceUtil.getPayResultAction. Result 0 is
                        // success, 1 is cancel, and anything else is a failure reported with its
                        // code and message extras; a missing result extra reads as -1, a failure.
                        // The receiver is registered before startWxPay so that a quick result is
                        // not missed.
                        payResultReceiver = new BroadcastReceiver() {
                            @Override
                            public void onReceive(Context context, Intent intent) {
                                int result = intent.getIntExtra("pay_result_param", -1);
                                // Unregisters itself on the first result, so each registration
                                // serves one payment.
                                PaymentFragment.this.context.unregisterReceiver(this);
                                payInProgress = false;
                                dismissLoading();
                                switch (result) {
                                    case 0:
                                        if (payType == 1) {
                                            payStatus = 2;
                                        }
                                        reportPayEventSimple("wechat", "thirdPaySuccess");
                                        // Only success closes the fragment; cancel and failure
                                        // leave the page open.
                                        goBack();
                                        break;
                                    case 1:
                                        reportPayEventSimple("wechat", "thirdPayCancel");
                                        break;
                                    default:
                                        int code = intent.getIntExtra("pay_result_code", -1);
                                        String msg = intent.getStringExtra("pay_result_msg");
                                        HashMap<String, String> params = new HashMap<String, String>();
                                        params.put("code", String.valueOf(code));
                                        params.put("msg", msg);
                                        reportPayEvent("wechat", "thirdPayFailed", params);
                                        break;
                                }
                            }
                        };
                        context.registerReceiver(payResultReceiver, new IntentFilter(ResourceUtil.getPayResultAction(context)));
                        startWxPay(payload);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    /**
     * 根据LH_UID判断是否当前用户的订单
     */
    private boolean isCurrentUserOrder(String data) {
        // Requires a signed-in user and a last "&"-separated parameter that starts with LH_UID;
        // the id after its "=" is compared with the user id as text, ignoring case. For example,
        // "a=1&b=2&LH_UID=42" passes for user 42. A string ending in "&" fails; with no "&" the
        // index is -1, so the whole string is treated as the suffix.
        if (data.contains("LH_UID")) {
            final UserInfo userInfo = PayManager.getInstance(getActivity().getApplicationContext()).getUserInfo();
            if (null == userInfo) {
                return false;
            }
            int index = data.lastIndexOf("&");
            if (index >= data.length() - 1) {
                return false;
            }
            String suffix = data.substring(index + 1);
            if (suffix.startsWith("LH_UID")) {
                String uid = suffix.substring(suffix.indexOf("=") + 1);
                return uid.equalsIgnoreCase(userInfo.getUserId() + "");
            }
        }
        return false;
    }

    /**
     * 剔除解密后真正的支付参数
     */
    private String getPayPayload(String data) {
        // Takes everything before the last "&", which drops the LH_UID parameter:
        // "a=1&b=2&LH_UID=42" gives "a=1&b=2". With no "&", or with "&" only at index 0, the
        // payload is empty and callers reject it.
        int index = data.lastIndexOf("&");
        String payload = "";
        if (index > 0 && index < data.length()) {
            payload = data.substring(0, index);
        }
        return payload;
    }

    /**
     * 解密支付参数
     */
    private String decryptPayParam(String data) {
        // Decrypts with the embedded public key; any exception is printed and an empty string is
        // returned.
        String result = "";
        try {
            result = RsaDecryptor.decryptWithPublicKey(data, rsaPublicKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 上报充值/支付事件
     *
     * @param eventId   事件ID
     * @param channel   充值/支付渠道
     *                  微信（wechat）
     *                  支付宝（alipay）
     */
    private void reportPayEventSimple(String channel, String eventId) {
        reportPayEvent(channel, eventId, null);
    }

    /**
     * 上报充值/支付事件
     *
     * @param eventId   事件ID
     * @param channel   充值/支付渠道
     *                  微信（wechat）
     *                  支付宝（alipay）
     * @param extra 扩展字段
     */
    private void reportPayEvent(String channel, String eventId, HashMap<String, String> extra) {
        // Each event carries the base parameters from PayUtil, the current price and the channel;
        // extra entries are added last, so they can override those keys.
        HashMap<String, String> params = PayUtil.buildParams(context);
        params.put("money", String.valueOf(PayManager.getInstance(context).getPrice()));
        params.put("type", channel);
        if (extra != null) {
            params.putAll(extra);
        }
        StatisticsManager.getInstance().trackEvent(context, eventId, params);
    }

    private boolean isWxPaySupported() {
        // Compares the support level reported by WeChat with a fixed minimum.
        return wxApi.getWXAppSupportAPI() >= 570425345;
    }

    public void startWxPay(String data) {
        PayReq req = null;
        // Exceptions from parsing or sending are printed and not passed on to the caller.
        try {
            req = parsePayReq(data);
            wxApi.sendReq(req);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits on "&" and matches keys to PayReq fields ignoring case; "appid=wx1&prepayId=p9&sign="
     * sets appId "wx1", prepayId "p9" and sign "". Unknown keys and parts without "=" are skipped,
     * and a later duplicate key overwrites an earlier one.
     */
    private PayReq parsePayReq(String data) {
        PayReq req = new PayReq();
        String[] params = data.split("&");
        for (String param : params) {
            int index = param.indexOf("=");
            if (index >= 0) {
                String key = param.substring(0, index);
                String value = "";
                if (index + 1 < param.length()) {
                    value = param.substring(index + 1, param.length());
                }
                if ("appid".equalsIgnoreCase(key)) {
                    req.appId = value;
                } else if ("partnerId".equalsIgnoreCase(key)) {
                    req.partnerId = value;
                } else if ("prepayId".equalsIgnoreCase(key)) {
                    req.prepayId = value;
                } else if ("nonceStr".equalsIgnoreCase(key)) {
                    req.nonceStr = value;
                } else if ("timeStamp".equalsIgnoreCase(key)) {
                    req.timeStamp = value;
                } else if ("sign".equalsIgnoreCase(key)) {
                    req.sign = value;
                } else if ("package".equalsIgnoreCase(key)) {
                    req.packageValue = value;
                }
            }
        }
        req.extData = "app data";
        return req;
    }

    /**
     * Checks isShowing, so repeated calls from page events and payment callbacks never dismiss a
     * hidden dialog.
     */
    private void dismissLoading() {
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void showLoading() {
        // Likewise never shows the dialog twice when several page starts or payment calls overlap.
        if (null != loadingDialog && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }
}
