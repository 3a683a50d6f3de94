/*
 * Uploads a new avatar or changes the nickname of an account through the shared request manager. A
 * successful change is then written to the local account database and, when the edited account is
 * the current one, also to the cached current account and its change observers. Each public method
 * builds one request: its executor performs the network call and its callback handles the reply.
 * Both methods report to the optional listener through notifyListener, with 0 on success, 1 on
 * failure and 2 when the token is rejected. The context is held only weakly, so every step
 * rechecks it and stops quietly once it is gone.
 */
package com.evdavan.sdk.ui.account2;

import android.content.Context;
import android.text.TextUtils;

import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.api.ApiClient;
import com.evdavan.sdk.api.EvdavanRequestBuilder;
import com.evdavan.sdk.api.RequestManager;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.db.AccountDbManager;
import com.evdavan.sdk.manager.AccountManager;
import com.evdavan.sdk.util.LogUtil2;
import com.evdavan.sdk.util.ResourceUtil;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ValidatorUtil;

import java.lang.ref.WeakReference;

public class AccountInfoUpdater {
    /**
     * Weak so that a pending request does not keep the caller's context alive; a null get() means
     * it has been collected, and callers bail out.
     */
    private final WeakReference<Context> contextRef;

    public AccountInfoUpdater(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    /**
     * Uploads the image at avatarPath for account, showing a loading text while the request runs
     * if dialogShow is true. A null account or an already collected context returns at once
     * without calling the listener.
     */
    public void updateAvatar(final Account account, final String avatarPath, boolean dialogShow, final EvdavanPlatform.OnAccountInfoUpdateListener listener) {
        if (account == null) {
            LogUtil2.error("AccountManagerTask", "account is null");
            return;
        }
        if (contextRef.get() == null) {
            return;
        }
        final Context ctx = contextRef.get();
        EvdavanRequestBuilder.Builder builder = new EvdavanRequestBuilder.Builder()
                .setExecutor(new RequestManager.RequestExecutor() {
                    @Override
                    public ApiResult<String> onExecuteEvdavanNetworkInterface() {
                        // Runs inside the request manager; the string data of its result is
                        // treated below as the new avatar URL.
                        return new ApiClient(ctx).uploadAvatar(account, avatarPath);
                    }
                })
                .setCallback(new RequestManager.SimpleCallback<String>() {
                    @Override
                    public void onSuccess(ApiResult<String> result) {
                        // If the context was collected during the upload, the reply is dropped and
                        // the listener is not called.
                        if (contextRef.get() == null) {
                            return;
                        }
                        Context ctx = contextRef.get();
                        String url = result.getData();
                        // An empty or null URL counts as a failed upload even though the request
                        // itself succeeded, and it reports 1.
                        if (!ValidatorUtil.isEmptyOrNull(url)) {
                            // The database row is updated for any edited account, but the cached
                            // account only when the user ids match. For example, editing user 42
                            // while 42 is logged in also refreshes the cache and notifies account
                            // observers.
                            AccountDbManager.getInstance(ctx).updateAvatar(account.getUserId(), url);
                            Account cacheAccount = CorePlatform.getInstance().getCurrentAccount(ctx);
                            if (account.getUserId() == cacheAccount.getUserId()) {
                                cacheAccount.setAvatar(url);
                                CorePlatform.getInstance().setCurrentAccount(cacheAccount);
                                AccountManager.getInstance().notifyAccountChanged(cacheAccount);
                            }
                            ToastUtil.show(ctx, ResourceUtil.getString3(ctx, "lib_uploading_succeed"));
                            notifyListener(listener, 0);
                        } else {
                            ToastUtil.show(ctx, ResourceUtil.getString3(ctx, "lib_uploading_failed"));
                            notifyListener(listener, 1);
                        }
                    }

                    @Override
                    public void onFail(ApiResult<String> result) {
                        Context ctx = contextRef.get();
                        // The failure toast appears only when the result carries no data, but the
                        // listener gets 1 either way, even with no context.
                        if (ctx != null && result != null && TextUtils.isEmpty(result.getData())) {
                            ToastUtil.show(ctx, ResourceUtil.getString3(ctx, "lib_uploading_failed"));
                        }
                        notifyListener(listener, 1);
                    }

                    @Override
                    public void onTokenInvalid(ApiResult<String> result) {
                        // Token rejection reports 2 and shows no toast, leaving any follow-up to
                        // the listener.
                        notifyListener(listener, 2);
                    }
                });
        // The loading text is attached only on request, so a silent update runs without a dialog.
        if (dialogShow) {
            builder.setLoadingText(ResourceUtil.getString3(ctx, "lib_uploading_head_img"));
        }
        // Hands the request off; the callbacks above fire later, so this method returns before the
        // outcome is known.
        RequestManager.getInstance().execute(ctx, builder.build());
    }

    /**
     * 修改昵称
     *
     * @param account    Account
     * @param nick       String
     * @param dialogShow boolean
     * @param listener   修改结果回调
     */
    public void updateNickname(final Account account, final String nick, boolean dialogShow, final EvdavanPlatform.OnAccountInfoUpdateListener listener) {
        if (account == null) {
            LogUtil2.error("AccountManagerTask", "account is null");
            return;
        }
        if (contextRef.get() == null) {
            return;
        }
        final Context ctx = contextRef.get();
        // Checks the new nickname against the current one; a rejected nickname is only logged and
        // the listener is never called.
        if (!AccountManager.validateNickname(ctx, nick, account.getNick())) {
            LogUtil2.error("AccountManagerTask", "nickname is invalid");
            return;
        }
        EvdavanRequestBuilder.Builder builder = new EvdavanRequestBuilder.Builder()
                .setExecutor(new RequestManager.RequestExecutor() {
                    @Override
                    public ApiResult<Object> onExecuteEvdavanNetworkInterface() {
                        // Sends the account's own token along with the change.
                        return new ApiClient(ctx).updateNickname(account, nick, account.getToken());
                    }
                })
                .setCallback(new RequestManager.SimpleCallback<Object>() {
                    @Override
                    public void onSuccess(ApiResult<Object> result) {
                        // On success it toasts first, then writes the nickname to the database
                        // and, for the current user, to the cached account before reporting 0.
                        final Context context = contextRef.get();
                        if (context == null) {
                            return;
                        }
                        ToastUtil.show(context, ResourceUtil.getString3(context, "lib_updating_nickname_succeed"));
                        AccountDbManager.getInstance(context).updateNickName(account.getUserId(), nick);
                        Account cacheAccount = CorePlatform.getInstance().getCurrentAccount(context);
                        if (account.getUserId() == cacheAccount.getUserId()) {
                            cacheAccount.setNick(nick);
                            CorePlatform.getInstance().setCurrentAccount(cacheAccount);
                            AccountManager.getInstance().notifyAccountChanged(cacheAccount);
                        }
                        notifyListener(listener, 0);
                    }

                    @Override
                    public void onFail(ApiResult<Object> result) {

                        // Any failure reports 1 without a toast.
                        notifyListener(listener, 1);
                    }

                    @Override
                    public void onTokenInvalid(ApiResult<Object> result) {
                        notifyListener(listener, 2);
                    }
                });
        if (dialogShow) {
            builder.setLoadingText(ResourceUtil.getString3(ctx, "lib_updating_nickname"));
        }
        RequestManager.getInstance().execute(ctx, builder.build());
    }

    /**
     * Null-safe relay of the result code; every outcome of both update methods that reaches the
     * listener passes through here.
     */
    private void notifyListener(EvdavanPlatform.OnAccountInfoUpdateListener listener, int result) {
        if (listener != null) {
            listener.onComplete(result);
        }
    }
}
