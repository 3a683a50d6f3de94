/*
 * Verifies a captcha that was sent to an email address or phone number. doInBackground chooses the
 * email or phone verify call by the account's format. BaseResponseTask then routes the result to
 * onSucceed or onFailed. Both paths call the optional callback first and then record a statistics
 * event with result 1 or 0. LoginHandlerRegistry uses the success callback to start the actual
 * cellphone login.
 */
package com.evdavan.sdk.lite.task;

import android.content.Context;
import android.text.TextUtils;

import com.evdavan.pay.util.StatisticsManager;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.common.LoginHelper;
import com.evdavan.sdk.api.ApiClient;
import com.evdavan.sdk.ui.BaseResponseTask;
import com.evdavan.sdk.util.ResourceUtil;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ValidatorUtil;

import java.util.HashMap;

public class SendAuthCodeTask extends BaseResponseTask {

    private final String countryCode;
    private final String account;
    private final String code;
    private final SendAuthCodeCallback callback;

    public interface SendAuthCodeCallback {
        void onSuccess(String countryCode, String account);

        void onFailure(int errorCode, String errorMessage);


    }

    public SendAuthCodeTask(Context context, String countryCode, String account, String code, SendAuthCodeCallback callback) {
        // Hands the base task the lib_send_auth_code_verifying string along with the context.
        super(context, ResourceUtil.getString3(context, "lib_send_auth_code_verifying"));
        this.countryCode = countryCode;
        this.account = account;
        this.code = code;
        this.callback = callback;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return requestAuthCode(params);
    }

    protected ApiResult<?> requestAuthCode(Object... params) {
        ApiClient apiClient = new ApiClient(mContextRef.get());
        // An account that passes isEmail uses email verification, and anything else is treated as
        // a phone number. countryCode is not sent in either request. It is only passed back to the
        // callback and the statistics.
        if (ValidatorUtil.isEmail(account)) {
            return apiClient.verifyEmailCaptcha(account, code);
        } else {
            return apiClient.verifyPhoneCaptcha(account, code);
        }
    }

    @Override
    protected void onSucceed(ApiResult<?> respJson) {
        // The callback runs before the statistics, so the follow-up login starts even if the
        // context has since been collected.
        if (callback != null) {
            callback.onSuccess(countryCode, account);
        }
        Context context = mContextRef.get();
        if (context != null) {
            // Email results are tracked as emailCodeResult with type findpwd. Phone results are
            // tracked as smsCodeResult with the area code and type 16. In both, cellphone holds
            // the account.
            HashMap<String, String> params = LoginHelper.uidParams(context);
            params.put("cellphone", account);
            params.put("result", "1");
            if (ValidatorUtil.isEmail(account)) {
                params.put("type", "findpwd");
                StatisticsManager.getInstance().trackEvent(context, "emailCodeResult", params);
            } else {
                params.put("areaCode", countryCode);
                params.put("type", String.valueOf(16));
                StatisticsManager.getInstance().trackEvent(context, "smsCodeResult", params);
            }
        }
    }

    @Override
    protected void showResponseError(ApiResult<?> resultVo) {
        Context context = mContextRef.get();
        if (context != null) {
            // Uses the lib_send_auth_code_verify_failed string when the server message is empty or
            // null.
            if (TextUtils.isEmpty(resultVo.getMessage())) {
                ToastUtil.show(context, ResourceUtil.getString3(context, "lib_send_auth_code_verify_failed"));
            } else {
                ToastUtil.show(context, "" + resultVo.getMessage());
            }
        }

    }

    @Override
    protected void onFailed(ApiResult<?> respJson) {
        // super.onFailed runs before the callback. The statistics match onSucceed, except that
        // result is 0.
        super.onFailed(respJson);
        if (callback != null) {
            callback.onFailure(respJson.getCode(), respJson.getMessage());
        }
        Context context = mContextRef.get();
        if (context != null) {
            HashMap<String, String> params = LoginHelper.uidParams(context);
            params.put("cellphone", account);
            params.put("result", "0");
            if (ValidatorUtil.isEmail(account)) {
                params.put("type", "findpwd");
                StatisticsManager.getInstance().trackEvent(context, "emailCodeResult", params);
            } else {
                params.put("areaCode", countryCode);
                params.put("type", String.valueOf(16));
                StatisticsManager.getInstance().trackEvent(context, "smsCodeResult", params);
            }
        }

    }
}
