package com.evdavan.sdk.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.SystemSession;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Per account, the newest message id synced of each message kind (1 system, 2 app, 3 user), so
 * that the next sync asks only for newer messages.
 */
public class AccountCacheDao {

    private static AccountCacheDao instance;

    private final SharedPreferences prefs;

    private AccountCacheDao(Context context) {
        prefs = context.getSharedPreferences("evdavan_account_cache", Context.MODE_PRIVATE);
    }

    public static synchronized AccountCacheDao getInstance(Context context) {
        if (instance == null) {
            instance = new AccountCacheDao(context.getApplicationContext());
        }
        return instance;
    }

    /** The newest id of that kind synced for the account, 0 before the first sync. */
    public long getLastUpdate(Account account, int cacheType) {
        return prefs.getLong(key(account, cacheType), 0);
    }

    /** Takes the newest id of each kind from the synced records. */
    public void saveRecords(Account account, List<?> records) {
        SharedPreferences.Editor editor = prefs.edit();
        Map<String, Long> newest = new HashMap<>();
        for (Object record : records) {
            SystemSession session = (SystemSession) record;
            String key = key(account, session.getType());
            long stored = newest.containsKey(key) ? newest.get(key) : prefs.getLong(key, 0);
            if (session.getMessageId() > stored) {
                editor.putLong(key, session.getMessageId());
                newest.put(key, (long) session.getMessageId());
            }
        }
        editor.apply();
    }

    private static String key(Account account, int cacheType) {
        return account.getUserId() + "_" + cacheType;
    }
}
