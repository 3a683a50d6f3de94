/*
 * Runs an AsyncRequestTask with a network check, an optional cancellable loading dialog and
 * dispatch of the result by code. start runs the task; onPreExecute cancels it when there is no
 * network and otherwise shows the dialog. The result arrives in onResult, which casts it to
 * ApiResult for handleResponse. handleResponse closes the dialog, shows toasts as needed and calls
 * one of onSucceed, onFailed, onTokenInvalid or onRelogin. The context is held weakly, so a result
 * that arrives after the context is collected is dropped.
 */
package com.evdavan.sdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.evdavan.pay.request.AsyncRequestTask;
import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.common.LoginHelper;
import com.evdavan.sdk.util.DialogUtils;
import com.evdavan.sdk.util.LogUtil2;
import com.evdavan.sdk.util.NetworkManager;
import com.evdavan.sdk.util.ToastUtil;

import java.lang.ref.WeakReference;

public abstract class BaseResponseTask extends AsyncRequestTask {
    public static final String LOG_TAG = BaseResponseTask.class.getSimpleName();

    private String mDialogMessage;
    private Dialog mDialog;


    /**
     * Read only in onPreExecute, so setShowDialog must be called before start to have an effect.
     */
    private boolean mShowDialog;

    /**
     * Decides how code 12004 is handled in handleResponse.
     */
    private boolean mRelogin = false;

    protected WeakReference<Context> mContextRef;

    @Override
    protected void onResult(Object ret) {
        // Any result that is not an ApiResult or null throws ClassCastException here.
        handleResponse((ApiResult<?>) ret);
    }

    public BaseResponseTask(Context context, String dialogMsg,
                            boolean showDialog, boolean relogin) {
        mContextRef = new WeakReference<Context>(context);
        mDialogMessage = dialogMsg;
        mShowDialog = showDialog;
        mRelogin = relogin;
    }

    /**
     * Defaults to showing the dialog and not handling relogin.
     */
    public BaseResponseTask(Context context, String dialogMsg) {
        this(context, dialogMsg, true);
    }

    public BaseResponseTask(Context context, String dialogMsg,
                            boolean showDialog) {
        this(context, dialogMsg, showDialog, false);
    }


    @Override
    protected void onPreExecute() {
        if (mContextRef == null) {
            this.setCanceled(true);
        }
        // A task cancelled for lack of network shows no dialog and no toast.
        if (handleNoNetwork()) {
            return;
        }
        if (!mShowDialog) {
            return;
        }
        if (mDialog == null) {
            // Tapping the dialog's cancel control dismisses it, marks the task cancelled and runs
            // onComplete.
            mDialog = DialogUtils.createLoadingDialog(mContextRef.get(), mDialogMessage, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    setCanceled(true);
                    onComplete();
                }
            });
            if (mDialog != null) {
                // The cast requires the context to be an Activity; dismissDialog relies on this
                // owner being set.
                mDialog.setOwnerActivity((Activity) mContextRef.get());
            }
        }
        showDialog();
    }

    protected void onComplete() {

    }

    protected boolean handleNoNetwork() {
        if (!NetworkManager.getInstance(mContextRef.get()).isNetworkAvailable()) {
            this.setCanceled(true);
            return true;
        }
        return false;
    }



    protected void showDialog() {
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }
    }

    /**
     * A dialog with no owner activity, or whose owner is finishing, is left as it is.
     */
    protected void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            Activity dialogOwnerActivity = (Activity) mDialog.getOwnerActivity();
            if (dialogOwnerActivity != null && !dialogOwnerActivity.isFinishing()) {
                mDialog.dismiss();
            }
        }
    }

    protected void handleResponse(ApiResult<?> result) {
        Context context = mContextRef.get();
        if (context == null) {
            return;
        }
        // The dialog is closed before any toast or callback runs.
        dismissDialog();
        if (result == null) {
            // A null result gets the account-error toast and no callback at all.
            showAccountError();
            return;
        }
        switch (result.getCode()) {
            // Code 0 is the only path to onSucceed.
            case 0:
                LogUtil2.debug(LOG_TAG, "HttpResponseCode.SUCCEED");
                onSucceed(result);
                break;
            case 1:
                LogUtil2.debug(LOG_TAG, "HttpResponseCode.FAILED");
                showResponseError(result);
                onFailed(result);
                break;
            case 10004:
                LogUtil2.debug(LOG_TAG, "HttpResponseCode.INVALID_TOKEN");
                // The relogin toast appears only if an account was signed in; logout runs either
                // way, before onTokenInvalid.
                if (CorePlatform.getInstance().getCurrentAccount(context) != null) {
                    ToastUtil.show(context, LoginHelper.getString2(context, "lib_login_error_and_relogin"));
                }
                CorePlatform.getInstance().logout(context);
                onTokenInvalid(result);
                break;
            // This code calls onFailed without showing the server message.
            case 10017:
                LogUtil2.debug(LOG_TAG, "HttpResponseCode.WEIBO_NOT_EXIT_OR_TOKEN_INVALID");
                onFailed(result);
                break;
            case -1:
                LogUtil2.debug(LOG_TAG, "HttpResponseCode.NETWORK_ERROR");
                ToastUtil.show(context, LoginHelper.getString2(context, "lib_login_network_error"));
                onFailed(result);
                break;
            // With mRelogin true only onRelogin runs; otherwise it is treated like any other
            // failure.
            case 12004:
                // 需要重新登录
                if (mRelogin) {
                    onRelogin();
                } else {
                    showResponseError(result);
                    onFailed(result);
                }
                break;
            default:
                LogUtil2.debug(LOG_TAG, "HttpResponseCode.default");
                showResponseError(result);
                onFailed(result);
                break;
        }
    }

    protected void onTokenInvalid(ApiResult<?> result) {
        return;
    }

    protected void showResponseError(ApiResult<?> result) {
        Context context = mContextRef.get();
        if (context == null || result == null) {
            return;
        }
        if (!TextUtils.isEmpty(result.getMessage())) {
            // 只显示服务端给的message
            ToastUtil.show(context, "" + result.getMessage());
        }
    }

    protected void onSucceed(ApiResult<?> result) {

    }

    protected void onFailed(ApiResult<?> result) {

    }

    protected void onRelogin(){

    }

    protected void showAccountError() {
        Context context = mContextRef.get();
        if (context == null) {
            return;
        }
        ToastUtil.show(context, LoginHelper.getString2(context, "lib_login_account_error"));
    }

    /**
     * From API 11 it runs on the shared AsyncRequestTask.executor; older versions use execute().
     */
    public void start() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            executeOnExecutor(AsyncRequestTask.executor);
        } else {
            execute();
        }
    }

    public BaseResponseTask setShowDialog(boolean showDialog) {
        mShowDialog = showDialog;
        return this;
    }
}
