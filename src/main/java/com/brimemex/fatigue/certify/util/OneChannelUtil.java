/*
 * Wraps two optional OneSDK channel functions, looked up by name through the advanced API, and
 * turns their results into this module's codes. getCertificationInfo asks whether the user is
 * verified and reports a status and a message. It reports NOT_SUPPORT_CODE when the function is
 * unavailable and status 0 for SDK errors, parse failures and exceptions. setCertificationIntent
 * asks the channel to run its own verification and forwards the returned code, or FAIL_CODE when
 * the function is unsupported or throws. Neither method keeps any state between calls.
 */
package com.brimemex.fatigue.certify.util;

import com.brimemex.fatigue.certify.CertifyUtil;
import com.brimemex.fatigue.certify.open.IGetCertifyInfoCallback;
import com.brimemex.fatigue.certify.open.ISetCertifyIntentCallback;
import com.brimemex.fatigue.util.LogUtil;
import com.brimemex.onesdk.onesdkcore.onesdk.IOneSDKAPIAdvanced;
import com.brimemex.onesdk.onesdkcore.onesdk.OneSDKManagerAPI;
import com.brimemex.onesdk.onesdkcore.openonesdk.IOneSDKListener;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKParam;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OneChannelUtil {
    private static final String TAG = "FatiguePlatform OneChannelUtil";
    /**
     * Channel ids compared with the channelId argument of setCertificationIntent; only the Huawei
     * and Evdavan values change its behaviour.
     */
    public static final int HUAWEI_CHANNEL_ID = 7; // 华为渠道的ID号
    public static final int OPPO_CHANNEL_ID = 8;   // OPPO渠道的ID号
    public static final int EVDAVAN_CHANNEL_ID = 9;  // 老虎渠道的ID号
    /////////////////////////////////////////////////////////////////////////////////////
    private static final String FUN_GET_CERTIFICATION_INTENT = "funGetCertificationIntent"; // 强制实名
    private static final String FUN_GET_CERTIFICATION_STATUS = "funGetCertificationInfo";    // 查询实名状态
    private static final int HUAWEI_HAS_CERTIFY = 7016; // 华为渠道返回该错误码时视为实名成功

    /**
     * 获取用户实名状态
     */
    public static void getCertificationInfo(final IGetCertifyInfoCallback iGetCertifyInfoCallback) {
        // Any exception thrown while getting the API or starting the call is reported as not
        // certified (status 0) and is not propagated.
        try {
            IOneSDKAPIAdvanced oneSDKAPIAdvanced = OneSDKManagerAPI.INSTANCE.getOneSDKAPIAdvanced();
            // A null advanced API and an unsupported function are treated alike and both count as
            // not supported.
            if (oneSDKAPIAdvanced != null && oneSDKAPIAdvanced.onesdkCommonIsSupportFunction(FUN_GET_CERTIFICATION_STATUS)) {
                LogUtil.d(TAG, "getCertificationInfo is support");
                oneSDKAPIAdvanced.onesdkCommonCallFunction(FUN_GET_CERTIFICATION_STATUS, null, new IOneSDKListener() {
                    @Override
                    public void onOneSDKListenerCallBack(int code, String data) {
                        LogUtil.d(TAG, "getCertificationInfo code=" + code + " data=" + data);
                        // Any non-zero SDK code is reported as status 0, the same as an unverified
                        // user, so callers cannot tell an SDK error from a user without
                        // certification.
                        if (code == 0) {
                            // Records that the callback already ran, so a later parse failure,
                            // such as a missing age key, does not trigger a second callback with
                            // status 0.
                            boolean delivered = false;
                            try {
                                // Unparseable data throws here before any callback, and the catch
                                // below reports not certified.
                                JSONObject body = new JSONObject(data);
                                int certifyStatus = 0;
                                int age = 0;
                                int citizenType = 0;
                                // realNameStatus is passed through as given, and only 0 gets the
                                // not-certified message. Without it, hasCertificated maps to
                                // IS_CERTIFY or NOT_CERTIFY. If that key is missing too,
                                // getBoolean throws and the catch reports not certified.
                                if (body.has("realNameStatus")) {
                                    // Example: a body of {"realNameStatus":2} passes status 2 with
                                    // IS_CERTIFY_MSG, while {"realNameStatus":0} passes 0 with
                                    // NOT_CERTIFY_MSG.
                                    certifyStatus = body.getInt("realNameStatus");
                                    if (iGetCertifyInfoCallback != null) {
                                        iGetCertifyInfoCallback.getCertifyInfo(certifyStatus,
                                                certifyStatus == 0 ? CertifyUtil.NOT_CERTIFY_MSG : CertifyUtil.IS_CERTIFY_MSG);
                                    }
                                }
                                else {
                                    // Example: {"hasCertificated":true} passes IS_CERTIFY (1) with
                                    // IS_CERTIFY_MSG.
                                    certifyStatus = body.getBoolean("hasCertificated") ? CertifyUtil.IS_CERTIFY : CertifyUtil.NOT_CERTIFY;
                                    if (iGetCertifyInfoCallback != null) {
                                        iGetCertifyInfoCallback.getCertifyInfo(certifyStatus,
                                                certifyStatus == 0 ? CertifyUtil.NOT_CERTIFY_MSG : CertifyUtil.IS_CERTIFY_MSG);
                                    }
                                }
                                delivered = true;
                                age = body.getInt("age");
                                if (body.has("citizenType")) {
                                    citizenType = body.getInt("citizenType");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                if (!delivered && iGetCertifyInfoCallback != null) {
                                    iGetCertifyInfoCallback.getCertifyInfo(0, CertifyUtil.NOT_CERTIFY_MSG);
                                }
                            }
                        }
                        else {
                            if (iGetCertifyInfoCallback != null) {
                                iGetCertifyInfoCallback.getCertifyInfo(0, CertifyUtil.NOT_CERTIFY_MSG);
                            }
                        }
                    }
                });
            }
            else {/// 不支持
                // Unsupported is reported as -1 with its own message, which keeps it distinct from
                // not certified (0).
                if (iGetCertifyInfoCallback != null) {
                    iGetCertifyInfoCallback.getCertifyInfo(CertifyUtil.NOT_SUPPORT_CODE, CertifyUtil.NOT_SUPPORT_MSG);
                }
                LogUtil.d(TAG, "getCertificationInfo not support");
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d(TAG, "getCertificationInfo Exception");
            if (iGetCertifyInfoCallback != null) {
                iGetCertifyInfoCallback.getCertifyInfo(0, CertifyUtil.NOT_CERTIFY_MSG);
            }
        }
    }

    /**
     * 强制实名
     */
    public static void setCertificationIntent(final int channelId, final ISetCertifyIntentCallback iSetCertifyIntentCallback) {
        // Any exception thrown while getting the API or starting the call reaches the callback as
        // FAIL_CODE.
        try {
            IOneSDKAPIAdvanced oneSDKAPIAdvanced = OneSDKManagerAPI.INSTANCE.getOneSDKAPIAdvanced();
            if (oneSDKAPIAdvanced != null && oneSDKAPIAdvanced.onesdkCommonIsSupportFunction(FUN_GET_CERTIFICATION_INTENT)) {
                LogUtil.d(TAG, "setCertificationIntent is support");
                OneSDKParam params = null;
                // Only the Evdavan channel gets the forceRealName parameter. Other channels are
                // called with null params.
                if (channelId == EVDAVAN_CHANNEL_ID) {
                    LogUtil.d(TAG, "setCertificationIntent EVDAVAN_CHANNEL_ID");
                    HashMap<String, Object> paramsMap = new HashMap<>();
                    paramsMap.put("forceRealName", true);
                    params = new OneSDKParam(paramsMap);
                }
                oneSDKAPIAdvanced.onesdkCommonCallFunction(FUN_GET_CERTIFICATION_INTENT, params, new IOneSDKListener() {
                    @Override
                    public void onOneSDKListenerCallBack(int code, String data) {
                        LogUtil.d(TAG, "setCertificationIntent code=" + code + " data=" + data);
                        // Huawei's already-certified code is changed to 0 before it is forwarded:
                        // channel 7 with code 7016 reaches the callback as 0, while 7016 on any
                        // other channel passes through unchanged.
                        if (channelId == HUAWEI_CHANNEL_ID && code == HUAWEI_HAS_CERTIFY) {
                            code = CertifyUtil.SUCCEED_CODE;
                            LogUtil.d(TAG, "setCertificationIntent HUAWEI_HAS_CERTIFY code=" +
                                    CertifyUtil.SUCCEED_CODE + " data=" + data);
                        }
                        // Every other code, including non-zero SDK errors, is forwarded exactly as
                        // received.
                        if (iSetCertifyIntentCallback != null) {
                            iSetCertifyIntentCallback.setCertifyIntent(code);
                        }
                    }
                });
            }
            else { /// 不支持
                if (iSetCertifyIntentCallback != null) {
                    // Unsupported and exception cases both report FAIL_CODE (1), so the caller
                    // sees them as a failed attempt.
                    iSetCertifyIntentCallback.setCertifyIntent(CertifyUtil.FAIL_CODE);
                }
                LogUtil.d(TAG, "setCertificationIntent not support");
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d(TAG, "setCertificationIntent Exception");
            if (iSetCertifyIntentCallback != null) {
                iSetCertifyIntentCallback.setCertifyIntent(CertifyUtil.FAIL_CODE);
            }
        }
    }
}
