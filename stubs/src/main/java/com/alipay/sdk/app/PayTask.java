/*
 * Stand-in for the Alipay SDK's payment call (billing, not rebuilt): no payment can be made here,
 * so every order comes back unpaid, as cancelled by the user (status 6001), in the SDK's
 * "resultStatus={..};memo={..};result={..}" form that ResultParser reads.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        return "resultStatus={6001};memo={Alipay is not available: unpaid};result={}";
    }
}
