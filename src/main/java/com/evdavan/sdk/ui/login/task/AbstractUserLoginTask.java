/*
 * Base for login tasks: subclasses supply the login call, the name used in failure reports and the
 * real-name flow, while this class runs the call in the background and routes its result.
 * runInBackground calls doLogin only while the activity is alive. onSucceed reports success, then
 * either resumes or deletes the account depending on the activity's Condition, or starts phone
 * binding. onFailed reports under getLoginWay, and onRelogin hands over to startRealNameFlow. The
 * activity is held weakly, so the callbacks recheck it before use.
 */
package com.evdavan.sdk.ui.login.task;

import android.app.Activity;
import android.util.Log;

import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.common.LoginHelper;
import com.evdavan.sdk.common.PlatformParams;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.ui.BaseResponseTask;

import java.lang.ref.WeakReference;

/**
 * 异步访问接口
 */
public abstract class AbstractUserLoginTask extends BaseResponseTask {

    /**
     * When true, finishActivity leaves the screen open and onSucceed never starts phone binding.
     */
    private boolean keepActivity;
    /**
     * Weak so a running task does not keep a closed activity alive; get() may return null at any
     * callback.
     */
    protected WeakReference<Activity> activityRef;

    AbstractUserLoginTask(Activity activity, String loadingMessage, boolean indeterminant, boolean cancelable) {
        super(activity, loadingMessage, indeterminant, cancelable);
        activityRef = new WeakReference<Activity>(activity);
    }

    abstract ApiResult<Account> doLogin(Activity activity);

    abstract String getLoginWay();

    @Override
    protected Object runInBackground(Object[] args) {
        return runLogin(args);
    }

    protected ApiResult<Account> runLogin(Object... args) {
        // Stays null when the activity is gone or finishing, so a null result is what gets passed
        // on.
        ApiResult<Account> resp = null;
        Activity activity = activityRef.get();
        if (activity != null && !activity.isFinishing()) {
            resp = doLogin(activity);
        } else {
            Log.i("AbstractUserLoginTask", "activity is null");
        }
        return resp;
    }

    public AbstractUserLoginTask setKeepActivity(boolean keepActivity) {
        this.keepActivity = keepActivity;
        return this;
    }

    /**
     * 登录结果回调
     */
    @Override
    protected void onSucceed(ApiResult result) {
        Account account = (Account) result.getData();
        if (account != null) {
            Activity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                boolean isConditionSatisfied = isConditionMet(activity);
                LoginManager.getInstance().reportLoginSuccess(activity, LoginHelper.user);

                // Binding starts only when the subclass wants the check, the account reports
                // isSetThirdCellphone true and keepActivity is false; ResetPasswordLoginTask
                // returns false from shouldCheckCellphone, so it always reaches onAccountReady.
                if (!shouldCheckCellphone() || !account.isSetThirdCellphone() || keepActivity) {
                    onAccountReady(activity, account, isConditionSatisfied);
                } else {
                    bindPhone(activity);
                }
            } else {
                Log.i("AbstractUserLoginTask", "activity is null");
                // With no live activity the login is cancelled on the platform, keyed by the
                // account's platform key.
                CorePlatform.getInstance().cancelLogin(PlatformParams.getPlatformKey(account), LoginHelper.user);
            }
        }
    }

    protected boolean isConditionMet(Activity activity) {
        boolean preConditionOk = true;
        // Activities that do not implement Condition count as satisfied.
        if (activity instanceof LoginManager.Condition) {
            preConditionOk = ((LoginManager.Condition) activity).isSatisfied();
        }
        return preConditionOk;
    }

    protected void onAccountReady(Activity activity, Account account, boolean isConditionMet) {
        if (isConditionMet) {
            resumeAccount(activity);
        } else {
            deleteAccount(activity);
        }
    }

    protected boolean shouldCheckCellphone() {
        return true;
    }

    protected void bindPhone(Activity activity) {
        boolean isConditionMet = isConditionMet(activity);
        LoginManager.getInstance().startBindPhone(activity, isConditionMet);
        // Closes the login screen after handing over to phone binding, unless keepActivity is set.
        finishActivity();
    }

    protected void resumeAccount(Activity activity) {
        LoginManager.getInstance().resumeCurrentAccount(activity);
    }

    protected void deleteAccount(Activity activity) {
        LoginManager.getInstance().deleteCurrentAccount(activity);
    }

    /**
     * 登录接口出错回调
     */
    @Override
    protected void onFailed(ApiResult result) {
        Activity activity = activityRef.get();
        if (activity != null && !activity.isFinishing()) {
            String loginWay = getLoginWay();
            // A null login way skips the failure report entirely.
            if (loginWay != null) {
                LoginManager.getInstance().reportLoginFailure(activity, loginWay, LoginHelper.user, result);
            }
        } else {
            Log.i("AbstractUserLoginTask", "activity is null");
        }
    }

    @Override
    protected final void onRelogin() {
        // The base relogin handling runs first, then the subclass's real-name flow.
        super.onRelogin();

        Activity activity = activityRef.get();
        if (activity != null && !activity.isFinishing()) {
            startRealNameFlow(activity);
        } else {
            Log.i("AbstractUserLoginTask", "activity is null");
        }
    }

    protected abstract void startRealNameFlow(Activity activity);

    void finishActivity() {
        if (!keepActivity && activityRef.get() != null) {
            activityRef.get().finish();
        }
    }

    protected boolean isKeepActivity() {
        return keepActivity;
    }
}
