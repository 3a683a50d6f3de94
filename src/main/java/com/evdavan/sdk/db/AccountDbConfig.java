/*
 * Lists the single Account table for ORMLite's config generator.
 */
package com.evdavan.sdk.db;

import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;
import com.evdavan.sdk.bean.Account;

public class AccountDbConfig extends OrmLiteConfigUtil {

    public static Class<?>[] TABLES = {Account.class};
}
