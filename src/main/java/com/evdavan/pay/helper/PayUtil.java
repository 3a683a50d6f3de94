/*
 * Builds the shared tracking parameters from the PayManager singleton, and maps network exceptions
 * to fixed error-code strings.
 */
package com.evdavan.pay.helper;

import android.content.Context;

import com.evdavan.pay.PayManager;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;

import javax.net.ssl.SSLException;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * utils
 *
 */
public class PayUtil {


    /**
     * Each value is read from the singleton: uid and roleid come from the user and role info, and
     * serverid uses getServerId's fallback.
     */
    public static HashMap<String, String> buildParams(Context context) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", String.valueOf(PayManager.getInstance(context).getUserId()));
        params.put("roleid", PayManager.getInstance(context).getRoleId());
        params.put("serverid", String.valueOf(PayManager.getInstance(context).getServerId()));
        return params;
    }

    public static HashMap<String, String> emptyParams() {
        return new HashMap<String, String>();
    }

    /**
     * The specific types are checked first because every one of them is also an IOException.
     * Without this order, the last branch would catch them all.
     */
    public static String toErrorCode(Exception e) {
        if (e instanceof ConnectTimeoutException) {
            return "-2001";
        } else if (e instanceof UnknownHostException) {
            return "-2003";
        } else if (e instanceof SocketTimeoutException) {
            return "-2005";
        } else if (e instanceof SSLException) {
            return "-2200";
        } else if (e instanceof ConnectException) {
            return "-2201";
        } else if (e instanceof IOException) {
            return "-2211";//汇总的异常结果
        }
        // An exception that is not an IOException gives an empty string.
        return "";
    }
}
