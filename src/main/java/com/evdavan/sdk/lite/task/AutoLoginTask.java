/*
 * Logs in again with a saved user id and token on a background thread. onPreExecute optionally
 * shows a cancellable loading dialog. doInBackground calls LoginManager.autoLoginByToken.
 * onPostExecute then dismisses the dialog and branches on the result code. The context is held
 * weakly, so each step checks for null and skips its UI work once the context has been collected.
 */
package com.evdavan.sdk.lite.task;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.evdavan.pay.request.AsyncRequestTask;
import com.evdavan.sdk.bean.LoginResult;
import com.evdavan.sdk.common.LoginHelper;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.util.DialogUtils;
import com.evdavan.sdk.util.LogUtil2;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ValidatorUtil;

import java.lang.ref.WeakReference;

public class AutoLoginTask extends AsyncRequestTask {

    private Dialog dialog;
    private WeakReference<Context> contextRef;
    private long userId;
    private String token;
    /**
     * Defaults to true. Only the four-argument constructor can turn the dialog off.
     */
    private boolean showLoading = true;

    public AutoLoginTask(Context context, long userId, String token) {
        this.contextRef = new WeakReference<>(context);
        this.userId = userId;
        this.token = token;
    }

    public AutoLoginTask(Context context, long userId, String token, boolean showLoading) {
        this(context, userId, token);
        this.showLoading = showLoading;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        final Context context = contextRef.get();
        if (context != null) {
            // The dialog is created lazily, and only when loading is wanted. Tapping it dismisses
            // it and cancels the task, so onPostExecute is not reached.
            if (dialog == null && showLoading) {
                dialog = DialogUtils.createLoadingDialog(context, LoginHelper.getString2(context, "lib_auto_logining"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        AutoLoginTask.this.cancel(true);
                    }
                });
            }
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return requestAutoLogin((Integer[]) params);
    }

    @Override
    protected void onPostExecute(Object object) {
        handleLoginResult((LoginResult) object);
    }

    protected LoginResult requestAutoLogin(Integer... params) {
        Context context = contextRef.get();
        // Returns null when the context is gone. handleLoginResult then does nothing.
        return context != null ? LoginManager.getInstance().autoLoginByToken(context, userId, token) : null;
    }

    protected void handleLoginResult(LoginResult respJson) {
        super.onPostExecute(respJson);
        Context context = contextRef.get();
        if (context != null && respJson != null) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // Code 1 reports success with LoginHelper.token and restores the current account. Code
            // 4 opens the real-name activity. Any other code shows the server message, if it is
            // non-empty, and notifies logout.
            switch (respJson.getCode()) {
                case 1:
                    LogUtil2.debug("CheckTokenTask", "Constant.LOGIN_SUCCESS");
                    LoginManager.getInstance().reportLoginSuccess(context, LoginHelper.token);
                    LoginManager.getInstance().resumeCurrentAccount(context);
                    break;
                case 4:
                    LoginManager.getInstance().startRealNameActivity(context, true, true, true, LoginHelper.login, false);
                    break;
                default:
                    if (!ValidatorUtil.isEmptyOrNull(respJson.getMessage())) {
                        ToastUtil.show(context, respJson.getMessage());
                    }
                    LoginManager.getInstance().notifyLogout(context);
                    break;
            }
        }
    }
}
