/*
 * Answers the "funGetCertificationIntent" support call by starting the SDK's real-name
 * verification flow and reporting the outcome to the first listener once the flow finishes. The
 * optional "forceRealName" flag from the parameter map is passed into the flow. The callback then
 * maps SDK code 0 to the same JSON that the info call builds, and code 1 to a failure. Only the
 * first listener is ever called, and only if at least one was passed.
 */
package com.brimemex.onesdk.onesdkcommon.onesdkchannel.support;

import android.app.Activity;

import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.bean.Account;
import com.brimemex.onesdk.onesdkcore.openonesdk.IOneSDKListener;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKParam;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCertificationIntent implements SupportFunction {
    @Override
    public String getFunctionName() {
        return "funGetCertificationIntent";
    }

    @Override
    public void callFunction(Activity activity, OneSDKParam onesdkParam, IOneSDKListener... listeners) {
        // Defaults to false when the param object is null or has no "forceRealName" entry. A value
        // that is present must be a Boolean, since the cast throws otherwise.
        boolean forceRealName = false;
        if (onesdkParam != null) {
            Boolean forceRealNameRef = (Boolean) onesdkParam.getOneSDKParam().get("forceRealName");
            if (forceRealNameRef != null) {
                forceRealName = forceRealNameRef;
            }
        }

        EvdavanPlatform.getInstance().identification(activity, forceRealName, new EvdavanPlatform.OnIdentificationStateListener() {

            @Override
            public void onIdentificationFinished(int code) {
                // Results arrive asynchronously here. Code 0 reports the account JSON, or code 1
                // with an empty string if no account exists at that point. Code 1 reports code 1
                // with an empty string. Any other code sends no callback at all, so the listener
                // never hears back.
                switch (code) {
                    case 0:
                        if (listeners != null && listeners.length > 0) {
                            String result = getCertificatedInfo(activity);
                            if (result != null) {
                                listeners[0].onOneSDKListenerCallBack(0, result);
                            } else {
                                listeners[0].onOneSDKListenerCallBack(1, "");
                            }
                        }
                        break;
                    case 1:
                        if (listeners != null && listeners.length > 0) {
                            listeners[0].onOneSDKListenerCallBack(1, "");
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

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
