/*
 * Lists the four ORMLite chat tables (session, message, system session and system message) for
 * config generation, and names the chat database file for each app id.
 */
package com.evdavan.sdk.db;

import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;
import com.evdavan.sdk.bean.Message;
import com.evdavan.sdk.bean.Session;
import com.evdavan.sdk.bean.SystemMessage;
import com.evdavan.sdk.bean.SystemSession;

public class ChatDbConfig extends OrmLiteConfigUtil {
    public static Class<?>[] TABLES = {Session.class, Message.class, SystemSession.class, SystemMessage.class};

    public static String chatDbFileName(long appId) {
        // Gives one file per app id. For example, appId 12 gives "evdavan_sdk_chat_12_3.db".
        return String.format("evdavan_sdk_chat_%d_3.db", appId);
    }
}
