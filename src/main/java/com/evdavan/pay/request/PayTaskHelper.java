/*
 * Runs a payment request through an async task and reports the outcome to callbacks. startPay
 * checks connectivity, then starts a PayAsyncTask. That task may show a loading dialog, calls the
 * task's PayResultSource in the background, and on completion hides the dialog and routes the
 * ApiResult by its code to the PayCallback methods. With a non-null context and result, it then
 * ends with onFinish. EmptyPayCallback gives no-op defaults that keep the loading dialog and error
 * toasts on.
 */
package com.evdavan.pay.request;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.evdavan.pay.PayManager;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.pay.helper.ResourceUtil;
import com.evdavan.sdk.util.DialogUtils;
import com.evdavan.sdk.util.NetworkManager;
import com.evdavan.sdk.util.LogUtil2;
import com.evdavan.sdk.util.ToastUtil;

public class PayTaskHelper
{
    private static final String TAG = PayTaskHelper.class.getSimpleName();
    /**
     * Created eagerly and shared; the helper has no instance fields of its own.
     */
    private static final PayTaskHelper INSTANCE = new PayTaskHelper();

    public static final PayTaskHelper getInstance() {
        return INSTANCE;
    }

    private PayTaskHelper() {}

    /**
     * Throws on null arguments. With no network it only calls onNoNetwork and never starts the
     * task, so onFinish is not called in that case.
     */
    public void startPay(Context context, PayTask payTask) {/*真正实施PayTask start*/
        if (context == null || payTask == null) {
            throw new IllegalArgumentException("params is null");/*提示认参数为 null*/
        }
        if (!NetworkManager.getInstance(context).isNetworkAvailable()) {/*网络不可用*/
            if (payTask.getUiCallback() != null) {/*回调网络不可用状态*/
                payTask.getUiCallback().onNoNetwork();
            }
        } else {
            // The pay task itself serves as the task params, supplying the callback, dialog
            // message and result source.
            new PayAsyncTask(context, payTask).execute();
        }
    }

    /**
     * Non-static inner class, so each task also references the helper singleton. runInBackground
     * forwards to doInBackground, and onPostExecute forwards to handleResult.
     */
    public class PayAsyncTask extends AsyncRequestTask
    {
        protected Context context;
        protected PayTaskParams params;
        /**
         * Built lazily in onPreExecute and then reused. It stays null when no dialog message is
         * set, which makes showDialog and hideDialog do nothing.
         */
        private Dialog progressDialog;

        @Override
        protected void onPostExecute(Object result) {
            handleResult((ApiResult) result);
        }

        @Override
        protected Object runInBackground(Object[] args) {
            return doInBackground(args);
        }

        public PayAsyncTask(Context context, PayTaskParams params) {
            this.context = context;
            this.params = params;
        }

        @Override
        protected void onPreExecute() {/*1. asynctask的onPreExecute()*/
            // With a null callback the dialog path is taken by default. A callback that shows no
            // loading runs the request without it; with a null context the task is cancelled.
            if (context != null && (params.getUiCallback() == null || params.getUiCallback().isShowLoading())) {
                // show dialog to user then do request
                if (params.getUiCallback() != null) {
                    params.getUiCallback().onShowDialog();//回调dialog show
                }
                // A dialog is built only when a message is supplied; otherwise the request runs
                // with no visible loading, even though onShowDialog was already called.
                if (!TextUtils.isEmpty(params.getDialogMessage())) {
                    if (progressDialog == null) {
                        progressDialog = DialogUtils.createLoadingDialog(context,
                                params.getDialogMessage(),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Cancelling hides the dialog first, then cancels the task
                                        // and tells the callback, in that order.
                                        hideDialog();
                                        cancel(true);
                                        if (params.getUiCallback() != null) {/*dialog cancel callback*/
                                            params.getUiCallback().onDialogCancel();
                                        }
                                    }
                                });
                    }
                    showDialog();/*展示dialog*/
                }
            } else if (context == null) {
                cancel(true);
            }
        }

        /**
         * Both this and hideDialog check the showing state, so repeated calls are harmless.
         */
        protected void showDialog() {
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        }

        protected void hideDialog() {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        /*请求*/
        protected ApiResult doInBackground(Object... params) {/*从结果源获取请求结果*/
            // this.params is the task params, not the unused varargs. The result source is cast to
            // PayResultSource, so it must implement that interface; a null source returns null,
            // which handleResult reports as a network error.
            ApiResult result = null;
            if (this.params.getResultSource() != null) {
                result = ((PayResultSource) this.params.getResultSource()).request();
            }
            return result;
        }

        /*请求结果处理*/
        protected void handleResult(ApiResult apiResult) {
            // With a null context nothing happens: no dialog is hidden and no callback runs, not
            // even onFinish.
            if (context != null) {
                hideDialog();/*隐藏dialog*/

                // A null result returns before onFinish, so the callback gets onNetworkError
                // without onFinish.
                if (apiResult == null) {
                    onNetworkError();
                    return;
                }

                // The success, token and failure branches cast the callback to PayCallback, so any
                // callback that reaches them must implement it.
                switch (apiResult.getCode()) {
                    case 0:
                        LogUtil2.error(TAG, "HttpResponseCode.SUCCEED");
                        if (this.params.getUiCallback() != null) {
                            ((PayCallback) this.params.getUiCallback()).onSuccess(apiResult);
                        }
                        break;
                    case 10004:/*token失效了啊*/
                        LogUtil2.error(TAG, "HttpResponseCode.INVALID_TOKEN");
                        // The token toast appears only if a user was signed in; logout and
                        // onTokenExpired run either way.
                        if (PayManager.getInstance(context).getUserInfo() != null) {
                            ToastUtil.show(context, ResourceUtil.getStringResource(context, "BaseResultAsyncTask_invalid_token"));
                        }
                        PayManager.getInstance(context).logout();/*退出当前用户*/
                        if (this.params.getUiCallback() != null) {
                            ((PayCallback) this.params.getUiCallback()).onTokenExpired(apiResult);
                        }
                        break;
                    case 1:
                        LogUtil2.error(TAG, "HttpResponseCode.FAILED");
                        showErrorToast(apiResult);
                        if (this.params.getUiCallback() != null) {
                            ((PayCallback) this.params.getUiCallback()).onFailure(apiResult);/*回调onFailure方法*/
                        }
                        break;
                    case -1:
                        LogUtil2.error(TAG, "HttpResponseCode.NETWORK_ERROR");
                        onNetworkError();
                        break;
                    // Any other code is handled like code 1: an error toast, then onFailure.
                    default:
                        LogUtil2.error(TAG, "HttpResponseCode.default");
                        showErrorToast(apiResult);
                        if (this.params.getUiCallback() != null) {
                            ((PayCallback) this.params.getUiCallback()).onFailure(apiResult);
                        }
                        break;
                }
                // Reached for every code, including -1, where onNetworkError has already run.
                if (this.params.getUiCallback() != null) {
                    this.params.getUiCallback().onFinish();
                }
            }
        }

        /**
         * Shows the toast when there is no callback or the callback enables error toasts, and only
         * for a non-empty message.
         */
        protected void showErrorToast(ApiResult<?> apiResult) {
            if (params.getUiCallback() == null || params.getUiCallback().isErrorToastEnabled()) {/*判断报错误的Toast开启*/
                if (apiResult != null && !TextUtils.isEmpty(apiResult.getMessage())) {/*如果apiResult 的message是有的*/
                    ToastUtil.show(context, "" + apiResult.getMessage());/*show出来*/
                }
            }
        }

        /**
         * Unlike showErrorToast, this toast ignores isErrorToastEnabled and always shows.
         */
        protected void onNetworkError() {/*网络错误*/
            ToastUtil.show(context, ResourceUtil.getStringResource(context, "BaseResultAsyncTask_netword_error"));
            if (this.params.getUiCallback() != null) {
                this.params.getUiCallback().onNetworkError();/*网络错误的回调*/
            }
        }

        /**
         * Starts with no arguments, either on the executor inherited from AsyncRequestTask or
         * through executeSerially below HONEYCOMB.
         */
        public void execute() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {/*支持asynctask的并行*/
                executeOnExecutor(executor/*并发机制*/, new Object[0]);
            } else {
                executeSerially(new Object[0]);/*直接串行就可以了*/
            }
        }
    }

    /**
     * A callback whose two flags both return true, so the loading dialog and error toasts stay on;
     * a caller can override only the methods it needs.
     */
    public static class EmptyPayCallback<T> implements PayCallback<T> {

        @Override
        public void onNoNetwork() {

        }

        @Override
        public void onShowDialog() {

        }

        @Override
        public boolean isShowLoading() {
            return true;
        }

        @Override
        public void onDialogCancel() {

        }

        @Override
        public void onFinish() {

        }

        @Override
        public void onSuccess(ApiResult<T> apiResult) {
        }

        @Override
        public void onTokenExpired(ApiResult<T> apiResult) {

        }

        @Override
        public void onFailure(ApiResult<T> apiResult) {

        }

        @Override
        public void onNetworkError() {

        }

        @Override
        public boolean isErrorToastEnabled() {
            return true;
        }

    }

    /**
     * Adds the outcome hooks. handleResult calls onSuccess for code 0, onTokenExpired for 10004,
     * and onFailure for any other code except -1.
     */
    public static interface PayCallback<T> extends PayUiCallback {

        void onSuccess(ApiResult<T> resultInfoApiResult);

        void onTokenExpired(ApiResult<T> resultInfoApiResult);

        void onFailure(ApiResult<T> resultInfoApiResult);

    }

    /**
     * UI hooks around the request. onPreExecute uses isShowLoading and onShowDialog, and the
     * dialog's cancel click calls onDialogCancel. handleResult calls onNetworkError and onFinish,
     * and startPay calls onNoNetwork. isErrorToastEnabled gates only showErrorToast.
     */
    public static interface PayUiCallback {

        void onNoNetwork();

        void onShowDialog();

        boolean isShowLoading();

        void onDialogCancel();

        void onFinish();

        void onNetworkError();

        boolean isErrorToastEnabled();

    }

    /**
     * request is called from doInBackground, and a null return is handled as a network error.
     */
    public static interface PayResultSource extends PayMarker {
        ApiResult request();
    }

    /**
     * Has no members; PayResultSource extends it.
     */
    public static interface PayMarker {
    }
}
