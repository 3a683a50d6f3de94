/*
 * Runs SDK network calls as background tasks and routes each ApiResult to the caller's callbacks.
 * execute checks its arguments and the network, then starts a NetworkTask whose background step
 * asks the holder's RequestExecutor listener for the result. LoadingTask, the base class, runs the
 * interception check, onStart and an optional cancelable loading dialog before the call, and
 * closes the dialog and reports network errors after it. NetworkTask.onPostExecute branches on the
 * result code to success, invalid token (which also logs the user out), failure or network error,
 * and then calls onEnd. SimpleCallback gives no-op defaults for the ResultCallback and
 * LifecycleCallback interfaces.
 */
package com.evdavan.sdk.api;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.evdavan.pay.request.AsyncRequestTask;
import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.common.LoginHelper;
import com.evdavan.sdk.util.DialogUtils;
import com.evdavan.sdk.util.LogUtil2;
import com.evdavan.sdk.util.NetworkManager;
import com.evdavan.sdk.util.ToastUtil;

/**
 * 用于管理网络接口的执行
 */
public class RequestManager {

    private static final String TAG = RequestManager.class.getSimpleName();

    /**
     * Created eagerly; the constructor is private, so getInstance is the only way to reach this
     * instance.
     */
    private static final RequestManager INSTANCE = new RequestManager();

    private RequestManager() {
    }

    public static RequestManager getInstance() {
        return INSTANCE;
    }

    /**
     * 执行网络接口
     */
    public void execute(Context context, EvdavanRequestBuilder params) {
        // Delegates with showError set to true, so failure messages may be toasted.
        execute(context, params, true);
    }

    /**
     * 执行网络接口
     *
     * @param showError 是否显示错误提示
     */
    public void execute(Context context, EvdavanRequestBuilder params, boolean showError) {
        // Both arguments are required; either being null throws IllegalArgumentException before
        // any callback runs.
        if (context == null || params == null) {
            throw new IllegalArgumentException("params is null");
        }
        // 如果没有网络则回调回去
        if (!NetworkManager.getInstance(context).isNetworkAvailable()) {
            // Without network no task is created, so only onNoNetwork fires; onStart, the dialog
            // and onEnd never run for this call.
            if (params.getCallback() != null) {
                params.getCallback().onNoNetwork();
            }
            return;
        }
        // 构造网络请求并且执行
        new NetworkTask(context, params, showError).execute();
    }

    /**
     * 简单的网络请求处理类
     */
    private class NetworkTask extends LoadingTask {

        /**
         * When false, showErrorMessage never toasts, whatever the callback's isShowError returns.
         */
        private final boolean showError;

        public NetworkTask(Context context, EvdavanRequestBuilder params, boolean showError) {
            super(context, params);
            this.showError = showError;
        }

        @Override
        protected Object doInBackground(Object... params1) {
            // The listener must implement RequestExecutor; a holder with no listener yields null,
            // which onPostExecute reports as a network error.
            return callback.getListener() == null ? null : ((RequestExecutor) callback.getListener()).onExecuteEvdavanNetworkInterface();
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (context == null) {
                // 做最简单的防护，如果context为空则返回
                return;
            }
            // The dialog is closed before any result handling, on every path below.
            dismissDialog();

            // A null result skips the code switch and onEnd; only the network-error toast and
            // onNetworkError follow.
            if (result == null) {
                notifyNetworkError();
            } else {
                ApiResult<?> apiResult = (ApiResult<?>) result;
                // Codes are matched as returned: 0 success, 10004 invalid token, 1 failure, -1
                // network error, and anything else is handled like a failure. For example, code 5
                // goes to default, may toast its message, calls onFail and then onEnd.
                switch (apiResult.getCode()) {
                    case 0:
                        LogUtil2.debug(TAG, "HttpResponseCode.SUCCEED");
                        if (callback.getCallback() != null) {
                            ((ResultCallback) callback.getCallback()).onSuccess(apiResult);
                        }
                        break;
                    case 10004:
                        LogUtil2.debug(TAG, "HttpResponseCode.INVALID_TOKEN");
                        // Logout runs before onTokenInvalid, so the callback is reached after the
                        // stored account has been logged out.
                        forceRelogin(context);
                        if (callback.getCallback() != null) {
                            ((ResultCallback) callback.getCallback()).onTokenInvalid(apiResult);
                        }
                        break;
                    case 1:
                        LogUtil2.debug(TAG, "HttpResponseCode.FAILED");
                        showErrorMessage(apiResult);
                        if (callback.getCallback() != null) {
                            ((ResultCallback) callback.getCallback()).onFail(apiResult);
                        }
                        break;
                    case -1:
                        LogUtil2.debug(TAG, "HttpResponseCode.NETWORK_ERROR");
                        // Code -1 gets the same toast and onNetworkError as a null result, but
                        // unlike it still reaches onEnd below.
                        notifyNetworkError();
                        break;
                    default:
                        LogUtil2.debug(TAG, "HttpResponseCode.default");
                        showErrorMessage(apiResult);
                        if (callback.getCallback() != null) {
                            ((ResultCallback) callback.getCallback()).onFail(apiResult);
                        }
                        break;
                }
                if (callback.getCallback() != null) {
                    callback.getCallback().onEnd();
                }
            }
        }

        /**
         * 显示错误消息
         */
        protected void showErrorMessage(ApiResult<?> apiResult) {
            // With no callback the message is shown by default; otherwise the callback decides per
            // result. A toast also needs a non-empty message and showError set to true.
            boolean show = callback.getCallback() == null || ((ResultCallback) callback.getCallback()).isShowError(apiResult);
            if (show && apiResult != null && !TextUtils.isEmpty(apiResult.getMessage()) && showError) {
                ToastUtil.show(context, apiResult.getMessage());
            }
        }
    }

    /**
     * 强制重新登录，该方法仅仅用于验证失败的时候调用
     */
    private void forceRelogin(Context context) {
        //登录信息无效，清理用户信息
        if (CorePlatform.getInstance().getCurrentAccount(context) != null) {
            // The relogin toast appears only when an account is currently stored; logout runs
            // either way.
            ToastUtil.show(context, LoginHelper.getString2(context, "lib_login_error_and_relogin"));//token失效
        }

        CorePlatform.getInstance().logout(context);
    }

    /**
     * Base task holding the context, the request holder and the loading dialog; subclasses supply
     * doInBackground and the result handling.
     */
    public static abstract class LoadingTask extends AsyncRequestTask<Object, Object, Object> {

        protected Context context;
        protected BaseHolder callback;
        private Dialog progressDialog;

        public LoadingTask(Context context, BaseHolder callback) {
            this.context = context;
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {

            // A null context, or an onPreIntercept that returns true, cancels the task and returns
            // before onStart or the dialog.
            if (context == null || (callback.getCallback() != null && callback.getCallback().onPreIntercept())) {
                cancel(true);//取消任务
                return;
            }

            // 进行开始回调
            if (callback.getCallback() != null) {
                callback.getCallback().onStart();
            }

            // The loading dialog is used only when the holder has a non-empty name, and that name
            // is passed to the dialog factory.
            if (!TextUtils.isEmpty(callback.getName())) {
                if (progressDialog == null) {
                    progressDialog = DialogUtils.createLoadingDialog(context, callback.getName(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Clicking the dialog closes it, cancels the task and reports
                            // onStopLoading.
                            dismissDialog();
                            cancel(true);
                            if (callback.getCallback() != null) {
                                callback.getCallback().onStopLoading();
                            }
                        }
                    });
                }
                showDialog();
            }
        }

        protected void showDialog() {
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        }

        protected void dismissDialog() {
            if (progressDialog != null && progressDialog.isShowing()) {

                // Only an Activity context that is not finishing gets the dialog dismissed; any
                // other context leaves it open and logs an error.
                if (context instanceof Activity) {
                    if (!((Activity) context).isFinishing()) {
                        progressDialog.dismiss();
                    }
                } else {
                    Log.e(TAG, "---------------Error! Dialog's mContext is not an Activity!----------------------");
                }
            }
        }

        protected void notifyNetworkError() {
            ToastUtil.show(context, LoginHelper.getString2(context, "lib_login_network_error"));// 网络连接失败
            if (callback.getCallback() != null) {
                callback.getCallback().onNetworkError();
            }
        }

        public void execute() {
            // From API 11 (HONEYCOMB) the task is handed to SERIAL_EXECUTOR explicitly; older
            // versions use the plain execute.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                executeOnExecutor(SERIAL_EXECUTOR, new Object[0]);
            } else {
                execute(new Object[0]);
            }
        }
    }

    /**
     * Implemented by the holder's listener to perform the actual call on the background step.
     */
    public interface RequestExecutor extends RequestBase {
        /**
         * 执行网络接口
         */
        public ApiResult onExecuteEvdavanNetworkInterface();
    }

    /**
     * No-op adapter that shows errors (isShowError returns true) and never intercepts
     * (onPreIntercept returns false); callers override only the hooks they need.
     */
    public static class SimpleCallback<T> implements ResultCallback<T> {

        @Override
        public boolean isShowError(ApiResult<T> request) {
            return true;
        }

        @Override
        public void onSuccess(ApiResult<T> request) {
        }


        @Override
        public void onTokenInvalid(ApiResult<T> request) {
        }

        @Override
        public void onFail(ApiResult<T> request) {
        }

        @Override
        public void onNoNetwork() {
        }

        @Override
        public boolean onPreIntercept() {
            return false;
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onStopLoading() {
        }

        @Override
        public void onEnd() {
        }

        @Override
        public void onNetworkError() {
        }
    }

    /**
     * Result-level hooks that NetworkTask calls from onPostExecute according to the response code.
     */
    public interface ResultCallback<T> extends LifecycleCallback {

        void onSuccess(ApiResult<T> request);

        void onTokenInvalid(ApiResult<T> request);

        void onFail(ApiResult<T> request);

        boolean isShowError(ApiResult<T> request);
    }

    /**
     * Lifecycle hooks: onNoNetwork comes from execute, and the rest come from LoadingTask and
     * NetworkTask.
     */
    public interface LifecycleCallback {

        void onNoNetwork();

        boolean onPreIntercept();

        void onStart();

        void onStopLoading();

        void onEnd();

        void onNetworkError();
    }

    /**
     * Marker interface with no members, extended by RequestExecutor.
     */
    public interface RequestBase {
    }

}
