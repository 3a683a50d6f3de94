package com.evdavan.sdk.impl;

import android.app.Activity;
import android.content.Context;

import com.evdavan.sdk.EvdavanPlatform;

/**
 * 平台接口
 */
public interface PlatformApi {
    /**
     * 初始化方法
     *
     * @param activity
     * @param appId        应用Id
     * @param appKey       应用Key
     * @param initListener 初始化回调
     */
    void initAppInfo(Activity activity, int appId, String appKey, EvdavanPlatform.OnInitListener initListener);

    /**
     * 获取平台渠道号
     *
     * @return 渠道号
     */
    int getChannelId(Context context);

    /**
     * 打开用户协议页面
     *
     * @param onUserTermsActionListener 回调接口
     */
    void openUserTerms(Context context, EvdavanPlatform.OnUserTermsActionListener onUserTermsActionListener);


}
