/*
 * Extends OrmLite's config utility and lists one entity class, Account, in the static
 * configClasses array.
 */
package com.evdavan.sdk.db.sdcard;

import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;
import com.evdavan.sdk.bean.Account;

/**
 * 配置sdcard中Account数据库表
 */
public class AccountDbConfig extends OrmLiteConfigUtil {

  public static Class<?>[] configClasses = new Class[] { Account.class };
}
