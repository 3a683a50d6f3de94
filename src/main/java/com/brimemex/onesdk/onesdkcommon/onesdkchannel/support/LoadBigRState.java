/*
 * A channel function, named funLoadBigRState, that asks the evdavan platform for the player's BigR
 * state and reports it back as JSON. The platform calls onQueryComplete with a level and role id
 * when the query completes.
 */
package com.brimemex.onesdk.onesdkcommon.onesdkchannel.support;

import android.app.Activity;

import com.evdavan.sdk.EvdavanPlatform;
import com.brimemex.onesdk.onesdkcore.openonesdk.IOneSDKListener;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKParam;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadBigRState implements SupportFunction {
    @Override
    public String getFunctionName() {
        return "funLoadBigRState";
    }

    @Override
    public void callFunction(Activity activity, OneSDKParam onesdkParam, final IOneSDKListener... listeners) {
        // The query result goes to the first listener, if any, as code 0 with
        // {"level":0|1,"roleId":...}; without one the query still runs, so that showBigRService
        // finds its result.
        EvdavanPlatform.getInstance().loadBigRState(activity, new EvdavanPlatform.OnBigRQueryStateListener() {
            @Override
            public void onQueryComplete(int level, String roleId) {
                if (listeners == null || listeners.length == 0) {
                    return;
                }
                JSONObject result = new JSONObject();
                try {
                    result.put("level", level);
                    result.put("roleId", roleId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Further listeners are ignored. For level 1 and role "r9" the text is
                // {"level":1,"roleId":"r9"}; a null roleId leaves that key out, because put with a
                // null value removes the mapping.
                listeners[0].onOneSDKListenerCallBack(0, result.toString());
            }
        });
    }
}
