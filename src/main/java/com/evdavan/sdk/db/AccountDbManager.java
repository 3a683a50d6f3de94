/*
 * Exposes account storage as a process-wide singleton over AccountDBHelper and AccountDao. Each
 * public method calls ensureOpen to get the writable database and a fresh DAO, runs DAO calls,
 * logs any SQLException and returns false or null instead of throwing, then calls release in
 * finally. updateAccount and setAccountLogout group several DAO writes in a SQLite transaction on
 * the shared database field. getLastLoginAccount prefers a user id saved through ConfigManager and
 * falls back to the stored flags.
 */
package com.evdavan.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.manager.ConfigManager;

import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.List;

public class AccountDbManager {

    private SQLiteDatabase database;
    private Context context;
    private WeakReference<AccountDBHelper> helperRef;
    private AccountDao accountDao;

    private static AccountDbManager INSTANCE;

    /**
     * Every call replaces the stored context with its application context, so context must not be
     * null.
     */
    public static synchronized AccountDbManager getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new AccountDbManager();
        }
        INSTANCE.storeContext(context);
        return INSTANCE;
    }

    private void storeContext(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The helper is built once, on first use; each call then fetches the writable database again
     * and builds a new AccountDao.
     */
    private synchronized void ensureOpen() throws SQLException {
        if (helperRef == null) {
            AccountDBHelper helper = new AccountDBHelper(context);
            helperRef = new WeakReference<AccountDBHelper>(helper);
        }
        AccountDBHelper helper = helperRef.get();
        if (helper != null) {
            database = helper.getWritableDatabase();
            accountDao = new AccountDao(helper);
        }
    }

    private synchronized void release() {
    }

    /**
     * @return Account当前登录的账号，如果没有则返回null
     */
    public synchronized Account getCurrentAccount() {
        try {
            ensureOpen();

            return accountDao.getCurrentAccount();
        } catch (SQLException e) {
            Log.e("AccountDBManager", "error when getCurrentLoginAccount : " + e.getMessage());
        } finally {
            release();
        }
        return null;
    }

    public boolean clearToken(Account account) {

        boolean ret = false;

        try {
            ensureOpen();

            // Writing an empty string clears the token; the result is true only when a row with
            // that userId changed.
            int updateRet = accountDao.updateToken(account.getUserId(), "");

            if (updateRet > 0) {
                ret = true;
            }
        } catch (SQLException e) {
            Log.e("AccountDBManager", "error when setTokenError : " + e.getMessage());
        } finally {
            release();
        }

        return ret;
    }

    public boolean saveAccount(Account account) {
        // Saving is a full replace through updateAccount.
        return updateAccount(account);
    }

    public boolean updateAccount(Account account) {

        boolean ret = false;
        if (account != null) {
            try {
                ensureOpen();

                // Copies the current account's last login time onto the incoming row. For example,
                // if the current row has time T, the new account is inserted with T.
                if (this.getCurrentAccount() != null && this.getCurrentAccount().getLastLoginTime() != null) {
                    account.setLastLoginTime(this.getCurrentAccount().getLastLoginTime());
                }

                // The delete, insert and flag reset below run inside this transaction;
                // deleteAccount logs its own SQLException, so a failed delete does not stop the
                // insert.
                database.beginTransaction();

                //如果原来存在该用户信息，则删除掉
                deleteAccount(account.getUserId());

                int result = accountDao.insertAccount(account);
                ret = result > 0;
                if (ret) {
                    // Resets the current flag on every other user's row.
                    accountDao.clearCurrentFlag(account);
                    // The transaction, with the old row's delete, is committed only when the insert
                    // added a row.
                    database.setTransactionSuccessful();
                }
            } catch (SQLException e) {
                Log.e("AccountDBManager", "error when updateAccount : " + e.getMessage());
                ret = false;
            } finally {
                // Ending without setTransactionSuccessful rolls back everything, including after a
                // RuntimeException from the insert, which still propagates to the caller.
                if (database != null && database.inTransaction()) {
                    database.endTransaction();
                }
                release();
            }
        }
        return ret;
    }

    /**
     * delete the account with the given user id.
     *
     * @return true if delete success, false otherwise
     */
    public boolean deleteAccount(long userId) {

        boolean ret = false;

        try {
            ensureOpen();

            int deleteRet = accountDao.deleteAccountById(userId);

            if (deleteRet > 0) {
                ret = true;
            }
        } catch (SQLException e) {
            Log.e("AccountDBManager", "error when deleteAccount : " + e.getMessage());
        } finally {
            release();
        }

        return ret;
    }

    public synchronized List<Account> getAccountList() {
        try {
            ensureOpen();

            return accountDao.getAccountList(context);
        } catch (SQLException e) {
            Log.e("AccountDBManager", "error when getAccountList : " + e.getMessage());
        } finally {
            release();
        }
        return null;
    }

    public Account getLastLoginAccount() {
        try {
            ensureOpen();
            long lastUserId = ConfigManager.getInstance().getLastLoginUserId(context);
            // A value of 0 means no user id was saved, so the flags decide; otherwise the saved id
            // is looked up. For example, a saved id 42 whose row is missing or has platform -1
            // gives null, and the flags are not tried.
            if (lastUserId == 0) {
                return accountDao.getLastLoginAccount(context);
            } else {
                return accountDao.findAccount(context, lastUserId);
            }

        } catch (SQLException e) {
            Log.e("AccountDBManager", "error when getLastLoginAccount : " + e.getMessage());
        } finally {
            release();
        }
        return null;
    }

    public boolean setAccountLogout(Account account) {
        boolean ret = false;
        if (account != null) {
            try {
                ensureOpen();
                // Clearing the current flag and moving the last-login mark are done together in
                // this transaction.
                database.beginTransaction();
                int result = accountDao.setCurrentFlag(account, (short) 0);
                // If no row has this userId, ret is false and the last-login mark is not moved.
                ret = result > 0;
                if (ret) {
                    result = accountDao.markLastLogin(account);
                    ret = result > 0;
                    //同步最后登陆用户id到SharedPreferences里
                    if (ret)
                        ConfigManager.getInstance().setLastLoginUserId(context, account.getUserId());
                }
                // Committed whenever no SQLException occurred, even when ret ended up false.
                database.setTransactionSuccessful();
            } catch (SQLException e) {
                Log.e("AccountDBManager", "error when setAccountLogout : " + e.getMessage());
                ret = false;
            } finally {
                if (database != null && database.inTransaction()) {
                    database.endTransaction();
                }
                release();
            }
        }
        return ret;
    }

    public boolean updateNickName(long userId, String nickName) {
        boolean ret = false;

        try {
            ensureOpen();

            // Each update method reports true only when at least one row was changed.
            int result = accountDao.updateNick(userId, nickName);

            if (result > 0) {
                ret = true;
            }
        } catch (SQLException e) {
            Log.e("AccountDBManager", "error when updateNickName : " + e.getMessage());
        } finally {
            release();
        }

        return ret;
    }

    public boolean updateAvatar(long userId, String avatar) {

        boolean ret = false;

        try {
            ensureOpen();

            int result = accountDao.updateAvatar(userId, avatar);

            if (result > 0) {
                ret = true;
            }
        } catch (SQLException e) {
            Log.e("AccountDBManager", "error when updateAvatar : " + e.getMessage());
        } finally {
            release();
        }

        return ret;
    }

    public boolean updatePhone(Account account) {

        boolean isSuccess = false;

        try {
            ensureOpen();
            int num = accountDao.updatePhone(account);

            if (num > 0) {
                isSuccess = true;
            }

        } catch (SQLException e) {
            Log.e("AccountDBManager", "error when updatePhone : " + e.getMessage());
        } finally {
            release();
        }

        return isSuccess;
    }

    public boolean updateEmail(Account account) {
        boolean isSuccess = false;

        try {
            ensureOpen();
            int num = accountDao.updateEmail(account);

            if (num > 0) {
                isSuccess = true;
            }

        } catch (SQLException e) {
            Log.e("AccountDBManager", "error when updateEmail : " + e.getMessage());
        } finally {
            release();
        }

        return isSuccess;
    }

}
