/*
 * Stand-in for the DFGA analytics SDK (com.wanmei.dfga.sdk.DfgaPlatform), which no registry serves:
 * it logs each call and sends nothing anywhere.
 */
package com.wanmei.dfga.sdk;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Logs each init, event and network-error call under the DfgaPlatform tag through one shared
 * instance, and uploads nothing.
 */
public final class DfgaPlatform {

    private static final DfgaPlatform INSTANCE = new DfgaPlatform();

    private DfgaPlatform() {
    }

    public static DfgaPlatform getInstance() {
        return INSTANCE;
    }

    public void initAppInfo(Context context, int taskId, int appId, int channelId, String sdkVersion) {
        record("init " + taskId + " appId=" + appId + " channelId=" + channelId + " sdkVersion=" + sdkVersion);
    }

    public void uploadEvent(Context context, int taskId, String eventName, Map<String, String> params) {
        record("event " + taskId + " " + eventName + " " + params);
    }

    public void uploadNetError(Context context, int taskId, String api, String httpCode, String elapsedMs,
                               String netLib, String extra, Map<String, String> params) {
        record("netError " + taskId + " " + api + " code=" + httpCode + " ms=" + elapsedMs + " " + netLib + " " + params);
    }

    private void record(String line) {
        Log.i("DfgaPlatform", line);
    }
}
