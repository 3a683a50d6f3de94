/*
 * Sends analytics events for the terms dialog through DfgaPlatform under one task id. init
 * registers the app info once, and it is skipped when FatigueDfgaApi has already initialized the
 * platform. Each upload method then sends one named event with a one-entry map, such as a result
 * flag, a page number or a subpage URL.
 */
package com.brimemex.userterm;

import android.content.Context;

import com.brimemex.fatigue.core.FatigueDfgaApi;
import com.wanmei.dfga.sdk.DfgaPlatform;

import java.util.HashMap;
import java.util.Map;

public enum UserTermDfgaApi {
    INSTANCE;
    /**
     * Every event sent from this enum is tagged with this task id.
     */
    private static final int TASK_ID = 12;
    private boolean mHasInit;

    public void init(Context context, int appId, int channelId) {
        // mHasInit turns repeat calls into no-ops, since UserTerm calls init each time its dialog
        // shows.
        if (FatigueDfgaApi.INSTANCE.isHasInit() || mHasInit) {
            return;
        }
        DfgaPlatform.getInstance().initAppInfo(context, TASK_ID, appId, channelId, "1.8.2");
        mHasInit = true;
    }

    /**
     * 打开UAPP用户协议弹窗
     */
    public void uploadOpenUAPPTipsViewEvent(Context context) {
        Map<String, String> info = new HashMap<>(1);
        info.put("result", "success");
        DfgaPlatform.getInstance().uploadEvent(context, TASK_ID, "openUAPPTipsView", info);
    }

    /**
     * 打开UAPP用户协议子页
     *
     * @param url 子页地址
     */
    public void uploadOpenUAPPTipsSubpageViewEvent(Context context, String url) {
        Map<String, String> info = new HashMap<>(1);
        info.put("url", url);
        DfgaPlatform.getInstance().uploadEvent(context, TASK_ID, "openUAPPTipsSubpageView", info);
    }

    /**
     * 打开UAPP用户协议子页出错
     *
     * @param url 子页地址
     */
    public void uploadOpenUAPPTipsSubpageErrorEvent(Context context, String url) {
        Map<String, String> info = new HashMap<>(1);
        info.put("url", url);
        DfgaPlatform.getInstance().uploadEvent(context, TASK_ID, "openUAPPTipsSubpageError", info);
    }

    /**
     * 点击UAPP用户协议“同意”
     *
     * @param pageType 1 第一页, 2 二次弹窗
     */
    public void uploadClickUAPPTipsAgreeButtonEvent(Context context, int pageType) {
        Map<String, String> info = new HashMap<>(1);
        // The page number is sent as a string: "1" or "2" from UserTerm.
        info.put("page", String.valueOf(pageType));
        DfgaPlatform.getInstance().uploadEvent(context, TASK_ID, "clickUAPPTipsAgreeButton", info);
    }
    /**
     * 点击UAPP用户协议“不同意”
     *
     * @param pageType 1 第一页, 2 二次弹窗
     */
    public void uploadClickUAPPTipsDisagreeButtonEvent(Context context, int pageType) {
        Map<String, String> info = new HashMap<>(1);
        info.put("page", String.valueOf(pageType));
        DfgaPlatform.getInstance().uploadEvent(context, TASK_ID, "clickUAPPTipsDisagreeButton", info);
    }
    /**
     * 二次打开UAPP用户协议弹框（玩家本次选择不同意后）
     */
    public void uploadOpenSecondUAPPTipsViewEvent(Context context) {
        Map<String, String> info = new HashMap<>(1);
        info.put("result", "success");
        DfgaPlatform.getInstance().uploadEvent(context, TASK_ID, "openSecondUAPPTipsView", info);
    }
}
