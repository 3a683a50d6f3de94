package com.evdavan.sdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.manager.ConfigManager;

/**
 * Keeps the session token of the logged-in account where the SDK's start reads it
 * (ConfigManager.getToken hands it to the pay module at init).
 */
public class SessionHelper {

    /** Stores the account's token when it changed, or always when forced. */
    public static void updateSession(Context context, Account account, boolean forceRefresh) {
        if (account == null) {
            return;
        }
        ConfigManager config = ConfigManager.getInstance();
        if (forceRefresh || !TextUtils.equals(config.getToken(context), account.getToken())) {
            config.setToken(context, account.getToken() == null ? "" : account.getToken());
        }
    }
}
