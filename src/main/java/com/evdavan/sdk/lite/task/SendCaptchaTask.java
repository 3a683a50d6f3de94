/*
 * Asks the server to send a captcha by email, SMS or voice, choosing the route from the content
 * and the captcha type. The request runs in doInBackground, and BaseResponseTask routes the result
 * to onSucceed or onFailed, which forward it to the optional OnSendCaptchaStateListener.
 */
package com.evdavan.sdk.lite.task;

import android.content.Context;

import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.common.CaptchaType;
import com.evdavan.sdk.lite.OnSendCaptchaStateListener;
import com.evdavan.sdk.api.ApiClient;
import com.evdavan.sdk.ui.BaseResponseTask;
import com.evdavan.sdk.util.ResourceUtil;
import com.evdavan.sdk.util.ValidatorUtil;

public class SendCaptchaTask extends BaseResponseTask {

    private OnSendCaptchaStateListener listener;
    private String content;
    private String countryId;
    /**
     * The SMS default is always replaced by the constructor argument, even when that argument is
     * null.
     */
    private CaptchaType captchaType = CaptchaType.SMS;

    @Override
    protected Object doInBackground(Object[] params) {
        return requestCaptcha(params);
    }

    public SendCaptchaTask(Context context, String countryId, String content, CaptchaType type, OnSendCaptchaStateListener listener) {
        super(context, ResourceUtil.getString3(context, "lib_sending"));
        this.content = content;
        this.countryId = countryId;
        this.captchaType = type;
        this.listener = listener;
    }

    protected ApiResult requestCaptcha(Object... params) {
        ApiClient apiClient = new ApiClient(mContextRef.get());
        // The checks run in order. Content that passes isEmail always goes by email, whatever the
        // type. Otherwise VOICE sends 17, an empty or null countryId sends 18, and everything else
        // sends 16. For example, a phone number with type SMS and a non-empty countryId is sent
        // with 16.
        if (ValidatorUtil.isEmail(content)) {
            return apiClient.sendEmailCaptcha(content);
        } else if (captchaType == CaptchaType.VOICE) {
            return apiClient.sendPhoneCaptcha(countryId, content, 17);
        } else if (ValidatorUtil.isEmptyOrNull(countryId)) {
            return apiClient.sendPhoneCaptcha(countryId, content, 18);
        } else {
            return apiClient.sendPhoneCaptcha(countryId, content, 16);
        }
    }

    @Override
    protected void onSucceed(ApiResult respJson) {
        // The base handling runs before the listener is told of success. onFailed below follows
        // the same order.
        super.onSucceed(respJson);
        if (listener != null) {
            listener.onSuccess();
        }
    }

    @Override
    protected void onFailed(ApiResult<?> respJson) {
        super.onFailed(respJson);
        if (listener != null) {
            listener.onFail(respJson.getCode(), respJson.getMessage());
        }
    }


}
