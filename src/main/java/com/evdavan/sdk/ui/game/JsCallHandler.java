/*
 * Receives JSON messages from page JavaScript and answers them asynchronously: postMessage parses
 * a JsCallMessage and, for type "ajax", starts an AjaxTask. The task sends the message's url,
 * method and data through ApiClient.postGameRequest in the background, wraps the response with the
 * message's callback name, and hands it to JsCallback.invokeScript, which runs that callback in
 * the page. The Context is held only weakly.
 */
package com.evdavan.sdk.ui.game;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.evdavan.pay.request.AsyncRequestTask;
import com.evdavan.sdk.api.ApiClient;
import com.evdavan.sdk.api.JsonHelper2;
import com.evdavan.sdk.bean.JsCallMessage;
import com.evdavan.sdk.bean.JsCallResult;
import com.evdavan.sdk.util.LogUtil2;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * <h1>js调用本地</h1>
 */
public class JsCallHandler {

    /**
     * JsCall通知监听器
     */
    public interface JsCallback {
        /**
         * 调用Javascript
         */
        void invokeScript(String name, String data);
    }

    /**
     * Weak so the handler does not keep the Context alive; get() returns null once it has been
     * collected, and that null is then passed to ApiClient.
     */
    private final WeakReference<Context> contextRef;
    private final JsCallback callback;

    public JsCallHandler(Context context, JsCallback callback) {
        contextRef = new WeakReference<>(context);
        this.callback = callback;
    }

    /**
     * 接收js调用本地的方法
     *
     * @param data 数据
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void postMessage(final String data) {
        LogUtil2.debug("SdkCallNative", "postMessage: " + data);
        // Any exception, such as malformed JSON or a missing type, is logged and the message is
        // dropped; the page gets no reply.
        try {
            final JsCallMessage call = JsonHelper2.fromJson(data, JsCallMessage.class);

            final String type = call.getType();
            // Only "ajax" is acted on; any other type is logged as a warning and ignored.
            if (type.equals("ajax")) {
                new AjaxTask().start(new JsCallMessage[]{call});
            } else {
                LogUtil2.warn("SdkCallNative", "jsCall type: " + type);
            }
        } catch (Exception e) {
            LogUtil2.error("SdkCallNative", "jsCall fail: ", e);
        }
    }

    private class AjaxTask extends AsyncRequestTask {

        protected JsCallResult executeRequest(final JsCallMessage... params) {
            final ApiClient apiClient = new ApiClient(contextRef.get());

            // Only the first message in the array is used.
            final JsCallMessage message = params[0];
            final String method = message.getMethod();
            final String url = message.getUrl();
            final Map<String, String> data = message.getData();

            // 0: GET 或未知, 1: POST
            short requestType = 0;
            // Comparison is exact and case-sensitive: "POST" gives 1, while "post", "PUT" or "GET"
            // all leave 0.
            if (method.equals("GET")) {
                requestType = 0;
            } else if (method.equals("POST")) {
                requestType = 1;
            }

            // Blocking network call; it runs here because runInBackground routes to this method.
            final String resultData = apiClient.postGameRequest(url, requestType, data);
            return JsCallResult.create(message.getCallback(), resultData);
        }

        protected void deliverResult(final JsCallResult result) {
            // The base result handling runs first, then the page callback.
            super.onResult(result);

            // Without a callback the response is discarded.
            if (callback != null) {
                callback.invokeScript(result.callback, result.data);
            }
        }

        @Override
        protected void onResult(Object o) {
            // Adapts the untyped task hooks to the typed methods above.
            deliverResult((JsCallResult) o);
        }

        @Override
        protected Object runInBackground(Object[] objects) {
            // The cast holds because postMessage starts the task with a JsCallMessage[].
            return executeRequest((JsCallMessage[]) objects);
        }
    }
}
