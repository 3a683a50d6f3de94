/*
 * Wraps ORMLite queries and updates on the Account table, whose ids are Long, and mostly addresses
 * rows by userId. Two short flag columns mark the current login (isCurrentLoginAccount) and the
 * last login (isLastLoginAccount), and clearCurrentFlag and markLastLogin reset the flag on every
 * row except the given account's. Listing and lookup skip rows whose platform is -1.
 */
package com.evdavan.sdk.db;

import android.content.Context;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.manager.ConfigManager;

import java.sql.SQLException;
import java.util.List;

public class AccountDao {

    private AccountDBHelper helper;
    private RuntimeExceptionDao<Account, Long> dao;

    public AccountDao(AccountDBHelper helper) {
        this.helper = helper;
        if (dao == null) {
            dao = this.helper.getRuntimeExceptionDao(Account.class);
        }
    }

    /**
     * Returns the first row flagged current, or null when no row is.
     */
    public Account getCurrentAccount() throws SQLException {
        QueryBuilder<Account, Long> qb = dao.queryBuilder();
        qb.where().eq("isCurrentLoginAccount", (short) 1);
        return qb.queryForFirst();
    }

    public int deleteAccountById(long userId) throws SQLException {
        DeleteBuilder<Account, Long> db = dao.deleteBuilder();
        db.where().eq("userId", userId);
        return db.delete();
    }

    /**
     * RuntimeExceptionDao turns failures into RuntimeException rather than SQLException; the
     * result is the number of rows created.
     */
    public int insertAccount(Account account) {
        return dao.create(account);
    }

    /**
     * Sets the current flag to 0 on every other user's row that has it at 1; the given account's
     * own flag is left as it is.
     */
    public int clearCurrentFlag(Account account) throws SQLException {
        UpdateBuilder<Account, Long> ub = dao.updateBuilder();
        ub.updateColumnValue("isCurrentLoginAccount", (short) 0).where()
                .ne("userId", account.getUserId()).and().eq("isCurrentLoginAccount", (short) 1);
        return ub.update();
    }

    /**
     * Rows come back with the highest id first.
     */
    public List<Account> getAccountList(Context context) throws SQLException {
        QueryBuilder<Account, Long> qb = dao.queryBuilder();
        qb.where().ne("platform", (short) -1);
        qb.orderBy("id", false);
        return qb.query();
    }

    /**
     * Linear scan of getAccountList, so an account with platform -1 is never found and null is
     * returned.
     */
    public Account findAccount(Context context, long userId) throws SQLException {
        List<Account> list = getAccountList(context);
        if (list != null && !list.isEmpty()) {
            for (Account account : list) {
                if (account.getUserId() == userId) {
                    return account;
                }
            }
        }
        return null;
    }

    public Account getLastLoginAccount(Context context) throws SQLException {
        QueryBuilder<Account, Long> qb = dao.queryBuilder();
        Where<Account, Long> wh = qb.where();
        // Selects an account that holds the last-login mark but is not the current one.
        wh.eq("isCurrentLoginAccount", (short) 0).
                and().eq("isLastLoginAccount", (short) 1);

        //配置项，is_temp_account_show表示游客账号是否显示出来
        if(!ConfigManager.getInstance().getBoolean(context, "is_temp_account_show", true)){
            // The config default is true, so platform -1 rows are excluded only when the setting
            // reads false.
            wh.and().ne("platform", (short) -1);
        }
        return qb.queryForFirst();
    }

    public int setCurrentFlag(Account account, short currentFlag) throws SQLException {
        UpdateBuilder<Account, Long> ub = dao.updateBuilder();
        ub.updateColumnValue("isCurrentLoginAccount", currentFlag).where()
                .eq("userId", account.getUserId());
        return ub.update();
    }

    /**
     * Two updates: set the flag on this user's rows, then clear it on all others. The count
     * returned comes from the first update only, so 0 means the user has no row, although other
     * rows may still have been cleared.
     */
    public int markLastLogin(Account account) throws SQLException {
        UpdateBuilder<Account, Long> ub = dao.updateBuilder();
        ub.updateColumnValue("isLastLoginAccount", (short) 1).where()
                .eq("userId", account.getUserId());
        int result = ub.update();

        UpdateBuilder<Account, Long> ub2 = dao.updateBuilder();
        ub2.updateColumnValue("isLastLoginAccount", (short) 0).where()
                .ne("userId", account.getUserId());
        ub2.update();

        return result;
    }

    /**
     * Each update helper returns the number of rows changed; 0 means no row has that userId.
     */
    public int updateNick(long userId, String nick) throws SQLException {
        UpdateBuilder<Account, Long> ub = dao.updateBuilder();
        ub.updateColumnValue("nick", nick).where()
                .eq("userId", userId);
        return ub.update();
    }

    public int updateAvatar(long userId, String avatar) throws SQLException {
        UpdateBuilder<Account, Long> ub = dao.updateBuilder();
        ub.updateColumnValue("avatar", avatar).where()
                .eq("userId", userId);
        return ub.update();
    }

    public int updatePhone(Account account) throws SQLException {
        UpdateBuilder<Account, Long> ub = dao.updateBuilder();
        ub.updateColumnValue("phone", account.getPhone()).where()
                .eq("userId", account.getUserId());
        return ub.update();
    }

    public int updateEmail(Account account) throws SQLException {
        UpdateBuilder<Account, Long> ub = dao.updateBuilder();
        ub.updateColumnValue("email", account.getEmail()).where()
                .eq("userId", account.getUserId());
        return ub.update();
    }

    public int updateToken(long userId, String token) throws SQLException {
        UpdateBuilder<Account, Long> ub = dao.updateBuilder();
        ub.updateColumnValue("token", token).where()
                .eq("userId", userId);
        return ub.update();
    }

}
