/* Stand-in for part of the OneSDK framework (com.brimemex.onesdk, not served by any registry). */
package com.brimemex.onesdk.onesdkcore.openonesdk;

import java.util.HashMap;
import java.util.Map;

/** The arguments of a channel function call. */
public class OneSDKParam {
    private final HashMap<String, Object> mParam;

    public OneSDKParam(HashMap<String, Object> param) {
        mParam = param;
    }

    public Map<String, Object> getOneSDKParam() {
        return mParam;
    }

    @Override
    public String toString() {
        return String.valueOf(mParam);
    }
}
