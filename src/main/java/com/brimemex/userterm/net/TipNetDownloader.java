package com.brimemex.userterm.net;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.brimemex.fatigue.bean.Device;
import com.brimemex.fatigue.net.NetRequest;
import com.brimemex.framework.base.device.DeviceUtils;
import com.brimemex.userterm.JsonHelper;
import com.brimemex.userterm.net.bean.TipRequestCommon;

import javax.net.ssl.SSLSocketFactory;

class TipNetDownloader {
    /**
     * Each request gets one attempt with a 2000 ms timeout; with zero retries the backoff
     * multiplier has no effect.
     */
    private static final int DEFAULT_TIMEOUT_MS = 2000;
    private static final int DEFAULT_MAX_RETRIES = 0;
    private static final float DEFAULT_BACKOFF_MULTIPLIER = 1f;
    private Context mContext;
    private RequestQueue mRequestQueue;

    TipNetDownloader(Context c) {
        // Holds the application context so the downloader does not keep the Activity alive.
        mContext = c.getApplicationContext();
        // Every downloader builds a new queue over HurlStack with the default SSL socket factory.
        mRequestQueue = Volley.newRequestQueue(mContext, new HurlStack(null, (SSLSocketFactory) SSLSocketFactory.getDefault()));
    }

    /**
     * Sends an asynchronous HTTP POST request with parameters.
     * <p>
     * sign签名规则：access_key取第2-4位+第11-16位+第19-20位+第26-30位
     *
     * @param url           HTTP URL
     * @param requestBean   Request params
     * @param signAccessKey sign access key
     * @param responseType  The java type of the parsed response. e.g. Response.class
     * @param listener      The listener to call with the result
     * @param errorListener The listener to call if the request fails
     * @param <T>           T is the java type of the parsed response.
     */
    <T> void post(String url, TipRequestCommon requestBean, String signAccessKey, Class<T> responseType,
                  Response.Listener<T> listener,
                  Response.ErrorListener errorListener) {
        // Timestamp and device are written into the bean before signParams reads getMap(), so the
        // map used for signing reflects them. Moving these after signing would sign stale values.
        requestBean.setTimestamp(String.valueOf(System.currentTimeMillis()));
        addParams(requestBean);
        // Null when the bean's map is empty.
        String sign = signParams(requestBean, signAccessKey);
        NetRequest<T> request = new NetRequest.Builder<T>()
                .setUrl(url)
                .setRequestBody(requestBean)
                .setSign(sign)
                .setSuccessListener(listener)
                .setErrorListener(errorListener)
                .setResponseType(responseType)
                .create();
        request.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS,
                DEFAULT_MAX_RETRIES,
                DEFAULT_BACKOFF_MULTIPLIER));
        mRequestQueue.add(request);
    }

    /**
     * The key slicing is done in SignUtil.getSign.
     */
    private String signParams(TipRequestCommon request, String signAccessKey) {
        return SignUtil.getSign(signAccessKey, request.getMap());
    }

    private void addParams(TipRequestCommon requestCommon) {
        // Sent as the ndid field of a JSON-encoded Device.
        String udid = DeviceUtils.getDeviceUUID(mContext);
        Device device = new Device();
        device.setNdid(udid);
        requestCommon.setDevice(JsonHelper.toJson(device, Device.class));
    }

    /**
     * 停止队列中所有的request
     */
    public void stopAll() {
        // Stops every request in this queue, not just the last one added.
        if (mRequestQueue != null) {
            mRequestQueue.stop();
        }
    }
}
