/*
 * Maps numeric platform codes to string keys and builds "uid" request-parameter maps.
 * getPlatformKey returns LoginHelper's key fields and handles codes 0, 1, 2, 3 and 13.
 * getPlatformKeyById uses this class's own three values and handles only codes 1 to 3. The uid
 * builders mirror LoginHelper.uidParams, except that on first login the uid comes from
 * LoginManager's temporary login info.
 */
package com.evdavan.sdk.common;

import android.content.Context;

import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.util.LogUtil2;
import com.evdavan.sdk.util.ValidatorUtil;

import java.util.HashMap;

public class PlatformParams {
    public static String qqValue = "qq";
    public static String weiboValue = "weibo";
    public static String wanmeiValue = "wanmei";

    /**
     * Code 0 splits into evdavanEmail or phone depending on whether a phone number is set. Unknown
     * codes are logged and give null, as does a null account.
     */
    public static String getPlatformKey(Account account) {
        String platform = null;
        if (account != null) {
            switch (account.getPlatform()) {
                case 0:
                    platform = ValidatorUtil.isEmptyOrNull(account.getPhone()) ? LoginHelper.evdavanEmail : LoginHelper.phone;
                    break;
                case 1:
                    platform = LoginHelper.qq;
                    break;
                case 2:
                    platform = LoginHelper.weibo;
                    break;
                case 3:
                    platform = LoginHelper.wanmei;
                    break;
                case 13:
                    platform = LoginHelper.wechat;
                    break;
                default:
                    LogUtil2.error("DfgaParams", "platform ERROR is " + account.getPlatform());
                    break;
            }
        }
        return platform;
    }

    /**
     * Only codes 1, 2 and 3 map to a key, e.g. 2 gives "weibo"; any other code, including 0 and
     * 13, is logged and gives null.
     */
    public static String getPlatformKeyById(int p) {
        String platformStr = null;
        switch (p) {
            case 1:
                platformStr = qqValue;
                break;
            case 2:
                platformStr = weiboValue;
                break;
            case 3:
                platformStr = wanmeiValue;
                break;
            default:
                LogUtil2.error("DfgaParams", "platformStr ERROR is " + p);
        }
        return platformStr;
    }

    /**
     * Same rule as LoginHelper.uidParams: empty uid when the context or current account is null,
     * otherwise the user id as text.
     */
    public static HashMap<String, String> getUidParams(Context context) {
        HashMap<String, String> params = new HashMap<String, String>();
        if (context == null || CorePlatform.getInstance().getCurrentAccount(context) == null) {
            params.put("uid", "");
        } else {
            params.put("uid", "" + CorePlatform.getInstance().getCurrentAccount(context).getUserId());
        }
        return params;
    }

    /**
     * On first login the uid is taken from the temporary login info, which already yields a
     * String; otherwise the new map is discarded and replaced by getUidParams's map.
     */
    public static HashMap<String, String> getUidParamsWithLogin(Context context, boolean isFirsLogin) {
        HashMap<String, String> params = new HashMap<String, String>();
        if (isFirsLogin) {
            params.put("uid", LoginManager.getInstance().getLoginTempInfo(context).getUserId());
        } else {
            params = getUidParams(context);
        }
        return params;
    }

    /**
     * Returns a new mutable map on each call, so callers can fill it without affecting one
     * another.
     */
    public static HashMap<String, String> newEmptyParams() {
        HashMap<String, String> params = new HashMap<String, String>();
        return params;
    }
}
