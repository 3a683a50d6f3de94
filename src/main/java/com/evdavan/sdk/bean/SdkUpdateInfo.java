package com.evdavan.sdk.bean;

import android.content.Context;

import com.evdavan.sdk.db.AccountDbManager;
import com.evdavan.sdk.manager.ConfigManager;

/**
 * The third-party web login pages: login and account-completion (binding) pages of platform 2
 * (Sina) and 3 (pwrd). Each address is handed out with the app id and channel id, and a
 * completion page also with the current account's user id and token.
 */
public class SdkUpdateInfo {

    private String loginUrl2;
    private String loginUrl3;
    private String completeUrl2;
    private String completeUrl3;

    public String getLoginUrl2(Context context) {
        return withParams(context, loginUrl2, null);
    }

    public String getLoginUrl3(Context context) {
        return withParams(context, loginUrl3, null);
    }

    public String getCompleteUrl2(Context context) {
        return withParams(context, completeUrl2, AccountDbManager.getInstance(context).getCurrentAccount());
    }

    public String getCompleteUrl3(Context context) {
        return withParams(context, completeUrl3, AccountDbManager.getInstance(context).getCurrentAccount());
    }

    private static String withParams(Context context, String url, Account account) {
        if (url == null) {
            return null;
        }
        PlatformInfo info = ConfigManager.getInstance().loadPlatformInfo(context);
        StringBuilder sb = new StringBuilder(url).append(url.contains("?") ? '&' : '?');
        sb.append("appId=").append(info == null ? 0 : info.getId());
        sb.append("&channelId=").append(info == null ? 0 : info.getCode());
        if (account != null) {
            sb.append("&userId=").append(account.getUserId()).append("&token=").append(account.getToken());
        }
        return sb.toString();
    }
}
