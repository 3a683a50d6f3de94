/*
 * Opens the SDK's SQLite account database through ORMLite and creates each table listed in
 * AccountDbConfig.TABLES when the database is first created.
 */
package com.evdavan.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.evdavan.sdk.bean.Account;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The account database: one table of Account rows (AccountDbConfig).
 */
public class AccountDBHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "evdavan_sdk_account.db";
    /**
     * onUpgrade has an empty body, so raising this number alters no table.
     */
    private static final int DATABASE_VERSION = 1;

    public AccountDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class<?> table : AccountDbConfig.TABLES) {
                // createTableIfNotExists leaves an existing table alone, so running this again
                // does not fail.
                TableUtils.createTableIfNotExists(connectionSource, table);
            }
        } catch (SQLException e) {
            // SQLException is checked and onCreate cannot declare it, so it is rethrown unchecked
            // and opening the database fails.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }
}
