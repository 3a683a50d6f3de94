/*
 * Sends signed POST requests through one Volley queue per instance. post stamps the current time,
 * lets addParams fill in device fields, signs the resulting map through signParams and queues a
 * NetRequest built from all of these. Subclasses override those two protected hooks to change the
 * fields and the signing. stopAll halts the queue until the next post restarts it.
 */
package com.brimemex.fatigue.net;

import android.content.Context;
import android.os.Build;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.brimemex.fatigue.bean.RequestCommon;
import com.brimemex.userterm.net.SignUtil;
import com.brimemex.framework.base.device.DeviceUtils;

import javax.net.ssl.SSLSocketFactory;

public class NetDownloader {

    protected Context mContext;

    protected RequestQueue mRequestQueue;

    protected static final int DEFAULT_MAX_RETRIES = 0;
    protected static final int DEFAULT_TIMEOUT_MS = 10000;

    protected static final float DEFAULT_BACKOFF_MULTIPLIER = 1.0f;

    private int mTimeoutMs = DEFAULT_TIMEOUT_MS;

    public NetDownloader(Context context) {
        this.mContext = context.getApplicationContext();
        // A null rewriter leaves URLs unchanged, and connections use the platform default SSL
        // socket factory.
        HurlStack hurlStack = new HurlStack(null, (SSLSocketFactory) SSLSocketFactory.getDefault());
        this.mRequestQueue = Volley.newRequestQueue(this.mContext, hurlStack);
    }

    public <T> void post(String url, RequestCommon requestCommon, String signTemp, Class<T> responseType, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        requestCommon.setTimestamp(String.valueOf(System.currentTimeMillis()));
        addParams(requestCommon);
        // Signing runs after the timestamp and addParams steps, so the signed map already carries
        // those values.
        String sign = signParams(requestCommon, signTemp);
        NetRequest<T> request = new NetRequest.Builder<T>()
                .setUrl(url)
                .setRequestBody(requestCommon)
                .setSign(sign)
                .setSuccessListener(listener)
                .setErrorListener(errorListener)
                .setResponseType(responseType)
                .create();

        // Zero retries means a single attempt that fails after mTimeoutMs, which is 10000 ms
        // unless setTimeoutMs changed it. The multiplier only matters when there are retries.
        request.setRetryPolicy(new DefaultRetryPolicy(mTimeoutMs, DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULTIPLIER));
        this.mRequestQueue.add(request);
        // Calling start on every post brings the queue back into service after stopAll has stopped
        // it.
        this.mRequestQueue.start();
    }

    protected String signParams(RequestCommon requestCommon, String temp) {
        return SignUtil.getSign(temp, requestCommon.getMap());
    }

    protected void addParams(RequestCommon params) {
        // 默认添加平台id = 1
        params.setPlatformId(1);
        String mUdid = DeviceUtils.getDeviceUUID(mContext);
        params.setNdid(mUdid);
        params.setUdid(mUdid);
        params.setDeviceName(Build.BRAND);
    }

    /**
     * Only requests posted afterwards are affected, because the retry policy is built inside post.
     */
    public void setTimeoutMs(int timeoutMs) {
        this.mTimeoutMs = timeoutMs;
    }

    public void stopAll() {
        if (this.mRequestQueue != null) {
            this.mRequestQueue.stop();
        }
    }
}
