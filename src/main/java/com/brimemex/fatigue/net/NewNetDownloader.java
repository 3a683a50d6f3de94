/*
 * Works like its parent downloader with three differences. It puts the time in the t field instead
 * of timestamp, signs with NewSignUtil, and sends device details as one JSON string in a device
 * field instead of separate ndid, udid and name fields. post still calls addParams before
 * signParams, so the signature covers the device JSON.
 */
package com.brimemex.fatigue.net;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.brimemex.fatigue.bean.Device;
import com.brimemex.fatigue.bean.RequestCommon;
import com.brimemex.fatigue.util.JsonUtil;
import com.brimemex.fatigue.util.LogUtil;
import com.brimemex.fatigue.util.NewSignUtil;
import com.brimemex.fatigue.util.SystemUtil;
import com.brimemex.framework.base.device.DeviceUtils;

public class NewNetDownloader extends NetDownloader {

    public NewNetDownloader(Context context) {
        super(context);
    }

    @Override
    public <T> void post(String url, RequestCommon requestCommon, String signTemp,
                         Class<T> responseType, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        requestCommon.setT(String.valueOf(System.currentTimeMillis()));
        addParams(requestCommon);
        String sign = signParams(requestCommon, signTemp);
        NetRequest<T> request = new NetRequest.Builder<T>()
                .setUrl(url)
                .setRequestBody(requestCommon)
                .setSign(sign)
                .setSuccessListener(listener)
                .setErrorListener(errorListener)
                .setResponseType(responseType)
                .create();

        // Uses the fixed DEFAULT_TIMEOUT_MS of 10000 ms, so a value given to setTimeoutMs does not
        // apply to requests posted here.
        request.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULTIPLIER));
        this.mRequestQueue.add(request);
        this.mRequestQueue.start();
    }

    @Override
    protected String signParams(RequestCommon requestCommon, String temp) {
        return NewSignUtil.getSign(temp, requestCommon.getMap());
    }

    @Override
    protected void addParams(RequestCommon params) {
        params.setPlatformId(1);
        // The same device UUID fills both deviceId and ndid.
        String mUdid = DeviceUtils.getDeviceUUID(mContext);
        Device device = new Device();
        // If any SystemUtil call throws, the later setters are skipped and only a log line records
        // it. The partly filled device is still serialized and sent.
        try {
            device.setDeviceId(mUdid);
            device.setDeviceModel(SystemUtil.getModel());
            device.setDeviceSys(SystemUtil.getSystemVersion());
            device.setNdid(mUdid);
            device.setUdid(SystemUtil.getDfgaUdid(mContext));
            device.setIdfa(SystemUtil.getMiitOAID(mContext));
            device.setDeviceType(SystemUtil.getDeviceTpe());
            // Joins the version name and code with a dash; for example, name 2.3 and code 23 give
            // 2.3-23.
            device.setAppVersion(SystemUtil.getVersionName(mContext) + "-" + SystemUtil.getVersionCode(mContext));
            device.setSdkVersion("1.8.2");
            device.setPackageName(mContext.getPackageName());
        } catch (Exception e) {
            LogUtil.d("FatiguePlatform", e.getMessage());
        }
        String deviceJson = JsonUtil.toJson(device, Device.class);
        LogUtil.d("FatiguePlatform", "deiceJson=" + deviceJson);
        params.setDevice(deviceJson);
    }
}
