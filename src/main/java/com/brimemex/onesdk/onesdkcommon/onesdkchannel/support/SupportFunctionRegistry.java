/*
 * Routes support calls by name to handlers held in a static map that only the static initializer
 * fills. Keys come from each handler's getFunctionName, so a later registration with the same name
 * replaces the earlier one.
 */
package com.brimemex.onesdk.onesdkcommon.onesdkchannel.support;

import android.app.Activity;
import android.util.Log;

import com.brimemex.onesdk.onesdkcore.openonesdk.IOneSDKListener;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKParam;

import java.util.HashMap;
import java.util.Map;

//支持函数注册器, 注册支持函数到registry中（可视作全局变量store）
// supportedFunction注册时的map的key为功能名，value为对应的SupportFunction实现类
// 类加载时即注册以下支持函数：
// 1，实名认证信息获取接口
// 2，弹出实名认证界面
// 3，LoadBigRState
// 4，ShowBigRService
public class SupportFunctionRegistry {
    private static final String TAG = "SupportFunction";
    // function构造的map
    private static final Map<String, SupportFunction> sFunctionMap = new HashMap<>();

    static {
        Log.i(TAG, "static initializer: ");
        addSupportFunction(new GetCertificationInfo());
        addSupportFunction(new GetCertificationIntent());
        addSupportFunction(new LoadBigRState());
        addSupportFunction(new ShowBigRService());
    }

    private static void addSupportFunction(SupportFunction supportFunction) {
        sFunctionMap.put(supportFunction.getFunctionName(), supportFunction);
    }

    // 按功能名调用已注册的支持函数，未注册时不做处理
    public static void invokeFunction(Activity activity, String funName, OneSDKParam onesdkParam, IOneSDKListener... oneSDKListeners) {
        // An unregistered name falls through silently with no listener callback. Callers can use
        // isSupportFunction beforehand to tell the two cases apart.
        SupportFunction supportFunction = sFunctionMap.get(funName);
        if (supportFunction != null) {
            supportFunction.callFunction(activity, onesdkParam, oneSDKListeners);
        }
    }

    /**
     * Reflects only the names registered in the static block, because nothing else in this class
     * changes the map.
     */
    public static boolean isSupportFunction(String functionName) {
        if (sFunctionMap.containsKey(functionName)) {
            return true;
        } else {
            return false;
        }
    }
}
