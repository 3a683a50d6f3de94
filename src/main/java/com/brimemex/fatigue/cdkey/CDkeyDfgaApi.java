/*
 * Sends analytics events about the activation-code dialog through DfgaPlatform.uploadEvent. Every
 * method first writes a debug line under the "FatiguePlatform" tag, then uploads under task id 12
 * with a fixed event name, a string map and the application context of the given Context. The
 * single INSTANCE keeps no state besides the constant, so the methods can be called in any order.
 * Events without arguments send an empty map.
 */
package com.brimemex.fatigue.cdkey;

import android.content.Context;

import com.brimemex.fatigue.util.LogUtil;
import com.wanmei.dfga.sdk.DfgaPlatform;

import java.util.HashMap;
import java.util.Map;

/**
 * 激活码页面相关统计埋点
 */
public enum CDkeyDfgaApi {

    INSTANCE;


    /**
     * Task id passed with every event, so all activation-code events share one id and differ only
     * by event name.
     */
    private static final int TASK_ID = 12;


    public void uploadOpenCdKeyView(final Context context) {
        LogUtil.d("FatiguePlatform", "uploadOpenCdKeyView ");

        Map<String, String> map = new HashMap<>(1);
        DfgaPlatform.getInstance().uploadEvent(context.getApplicationContext(), TASK_ID, "openCDKeyView", map);
    }

    public void uploadClickCDKeySubmitButton(final Context context) {
        LogUtil.d("FatiguePlatform", "uploadClickCDKeySubmitButton ");

        Map<String, String> map = new HashMap<>(1);
        DfgaPlatform.getInstance().uploadEvent(context.getApplicationContext(), TASK_ID, "clickCDKeySubmitButton", map);
    }

    public void uploadOpenCDKeyRetryView(final Context context, String msg) {
        LogUtil.d("FatiguePlatform", "uploadOpenCDKeyRetryView " + msg);

        Map<String, String> map = new HashMap<>(1);
        // The retry reason goes out as given, so a null or empty msg is uploaded as-is under
        // "reason".
        map.put("reason", msg);
        DfgaPlatform.getInstance().uploadEvent(context.getApplicationContext(), TASK_ID, "openCDKeyRetryView", map);
    }

    public void uploadClickCDKeyRetryButton(final Context context) {
        LogUtil.d("FatiguePlatform", "uploadClickCDKeyRetryButton ");

        Map<String, String> map = new HashMap<>(1);
        DfgaPlatform.getInstance().uploadEvent(context.getApplicationContext(), TASK_ID, "clickCDKeyRetryButton", map);
    }

    public void uploadClickCDKeyCloseButton(final Context context) {
        LogUtil.d("FatiguePlatform", "uploadClickCDKeyCloseButton");
        Map<String, String> map = new HashMap<>(1);
        DfgaPlatform.getInstance().uploadEvent(context.getApplicationContext(), TASK_ID, "clickCDKeyCloseButton", map);
    }

    public void uploadVerifyCDKeySuccess(final Context context, String uid, String cdkey) {
        // uid and the typed code are both written to the debug log and sent in the event map.
        LogUtil.d("FatiguePlatform", "uploadVerifyCDKeySuccess uid=" + uid + " CDKey=" + cdkey);
        // A capacity of 2 fits the two entries put below.
        Map<String, String> map = new HashMap<>(2);
        map.put("uid", uid);
        map.put("cdkey", cdkey);
        DfgaPlatform.getInstance().uploadEvent(context.getApplicationContext(), TASK_ID, "verifyCDKeySuccess", map);
    }

    public void uploadVerifyCDKeyFail(final Context context, String uid, String cdkey) {
        LogUtil.d("FatiguePlatform", "uploadVerifyCDKeyFail uid=" + uid + " CDKey=" + cdkey);
        Map<String, String> map = new HashMap<>(2);
        map.put("uid", uid);
        map.put("cdkey", cdkey);
        DfgaPlatform.getInstance().uploadEvent(context.getApplicationContext(), TASK_ID, "verifyCDKeyFail", map);
    }


}
