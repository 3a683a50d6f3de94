/*
 * Answers the "funGetCertificationInfo" support call by reporting the current account's real-name
 * verification data to the first listener as a JSON string, without showing any UI. callFunction
 * does nothing when no listener is passed. Otherwise it builds the JSON through
 * getCertificatedInfo and reports code 0 with it, or code 1 with an empty string when there is no
 * current account.
 */
package com.brimemex.onesdk.onesdkcommon.onesdkchannel.support;

import android.app.Activity;

import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.bean.Account;
import com.brimemex.onesdk.onesdkcore.openonesdk.IOneSDKListener;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKParam;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCertificationInfo implements SupportFunction {
    @Override
    public String getFunctionName() {
        return "funGetCertificationInfo";
    }

    @Override
    public void callFunction(Activity activity, OneSDKParam onesdkParam, IOneSDKListener... listeners) {
        if (listeners != null && listeners.length > 0) {
            String result = getCertificatedInfo(activity);
            if (result != null) {
                listeners[0].onOneSDKListenerCallBack(0, result);
            } else {
                listeners[0].onOneSDKListenerCallBack(1, "");
            }
        }
    }


    /**
     * Returns null only when the SDK has no current account. If a JSONException occurs, the stack
     * trace is printed and the keys added before the failure are still serialized and returned.
     */
    private String getCertificatedInfo(Activity activity) {
        Account account = EvdavanPlatform.getInstance().getCurrentAccount(activity);
        String results = null;
        if (account != null) {
            JSONObject baseObject = new JSONObject();
            try {
                baseObject.put("statusCode", 0);
                baseObject.put("hasCertificated", EvdavanPlatform.getInstance().isHasIdentification(activity));
                // 已实名认证则实名状态为1，否则为0
                baseObject.put("realNameStatus", EvdavanPlatform.getInstance().isHasIdentification(activity) ? 1 : 0);
                baseObject.put("age", account.getRealNameAge());
                baseObject.put("citizenType", account.getRealNameCivicType());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            results = baseObject.toString();
        }
        return results;
    }
}
