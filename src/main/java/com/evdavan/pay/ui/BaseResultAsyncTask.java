/*
 * Runs an AsyncRequestTask that may show a cancelable loading dialog and then routes the ApiResult
 * by its code to the subclass hooks. onPreRequest marks the task canceled when there is no context
 * or no network, and otherwise creates the dialog once and shows it. onResult passes the result to
 * handleResponse, which first dismisses the dialog and then shows toasts and calls onSucceed or
 * onFailed. For the token-expired code it logs the user out through PayManager.
 */
package com.evdavan.pay.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.evdavan.pay.PayManager;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.pay.helper.ResourceUtil;
import com.evdavan.pay.request.AsyncRequestTask;
import com.evdavan.sdk.util.DialogUtils;
import com.evdavan.sdk.util.NetworkManager;
import com.evdavan.sdk.util.LogUtil2;
import com.evdavan.sdk.util.ToastUtil;

public abstract class BaseResultAsyncTask extends AsyncRequestTask {

    public final static String TAG = BaseResultAsyncTask.class.getSimpleName();

    private Context context;
    private Dialog progressDialog;

    private String message;
    private boolean showLoading;

    /**
     * The two-argument form always shows the loading dialog.
     */
    public BaseResultAsyncTask(Context context, String message) {
        this(context, message, true);
    }

    public BaseResultAsyncTask(Context context, String messages, boolean showLoading) {
        this.context = context;
        this.message = messages;
        this.showLoading = showLoading;
    }

    @Override
    protected void onResult(Object result) {
        handleResponse((ApiResult) result);
    }

    @Override
    protected void onPreRequest() {
        if (context == null) {
            // Marking the task canceled does not return here, so the network check below still
            // runs.
            setCanceled(true);
        }
        if (isNetworkUnavailable()) {
            return;
        }

        // The dialog is built only once per task and reused by later calls.
        if (showLoading) {

            if (progressDialog == null) {
                progressDialog = DialogUtils.createLoadingDialog(context, message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap on the dialog's cancel control closes it, cancels the request and
                        // then calls the onDismiss hook.
                        progressDialog.dismiss();
                        setCanceled(true);
                        onDismiss();
                    }
                });

                if (progressDialog != null) {
                    // The owner cast needs context to be an Activity whenever showLoading is true;
                    // dismissProgressDialog reads this owner back later.
                    progressDialog.setOwnerActivity((Activity) context);
                }
            }
            showProgressDialog();
        }
    }

    protected void onDismiss() {

    }

    protected boolean isNetworkUnavailable() {

        if (!NetworkManager.getInstance(context).isNetworkAvailable()) {
            // An unavailable network cancels the task before any dialog is shown.
            setCanceled(true);
            return true;
        }

        return false;
    }

    protected void showProgressDialog() {

        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    protected void dismissProgressDialog() {

        if (progressDialog != null && progressDialog.isShowing()) {
            Activity activity = progressDialog.getOwnerActivity();
            // Only dismiss while the owner activity is still alive.
            if (activity == null || activity.isFinishing()) {
                return;
            }

            progressDialog.dismiss();
        }
    }

    protected void handleResponse(ApiResult<?> response) {

        // Results that arrive without a context are dropped, and the dialog stays as it is.
        if (context == null) {
            return;
        }
        dismissProgressDialog();
        if (null == response) {
            // A null response only shows the generic network message; onFailed is not called.
            showNetworkErrorMessage();
        } else {
            switch (response.getCode()) {
                case 0:
                    LogUtil2.info(TAG, "HttpResponseCode.SUCCEED");
                    onSucceed(response);
                    break;
                case 1:
                    LogUtil2.info(TAG, "HttpResponseCode.FAILED");
                    // On code 1 the server's own message is shown as a toast, if it has one,
                    // before onFailed.
                    showErrorMessage(response);
                    onFailed(response);
                    break;
                case -1:
                    LogUtil2.info(TAG, "HttpResponseCode.NETWORK_ERROR");
                    // Code -1 uses a local network-error string instead of the server message.
                    ToastUtil.show(context, ResourceUtil.getStringResource(context, "BaseResultAsyncTask_netword_error"));
                    onFailed(response);
                    break;
                case 10004:
                    // Token expired
                    if (PayManager.getInstance(context).getUserInfo() != null) {
                        ToastUtil.show(context, ResourceUtil.getStringResource(context,
                                "BaseResultAsyncTask_invalid_token"));
                    }
                    PayManager.getInstance(context).logout();
                    onTokenExpired(response);
                    break;
                default:
                    // Any other code gets the same handling as code 1.
                    LogUtil2.info(TAG, "HttpResponseCode.default");
                    showErrorMessage(response);
                    onFailed(response);
                    break;
            }
        }
    }

    private void onTokenExpired(ApiResult<?> response) {

    }

    protected void showErrorMessage(ApiResult<?> response) {
        if (response != null) {
            final String errorMessage = response.getMessage();
            // Null or empty server messages produce no toast.
            if (!TextUtils.isEmpty(errorMessage)) {
                ToastUtil.show(context, errorMessage);
            }
        }
    }

    protected void onSucceed(ApiResult<?> response) {

    }

    protected void onFailed(ApiResult<?> response) {

    }

    protected void showNetworkErrorMessage() {
        ToastUtil.show(context, ResourceUtil.getStringResource(context, "lib_pay_error_check_net_and_restart"));
    }

}
