/*
 * Signs request parameters by sorting the map's keys, joining the entries as key=value pairs with
 * "&", and prefixing four character ranges cut from the sign key. The result is hashed with
 * SHA-256 and returned as unwrapped Base64.
 */
package com.brimemex.userterm.net;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SignUtil {

    /**
     * 认证access_key取第2-4位，第11-16位，第19-20，第26-30位
     */
    public static String getSign(String signKey, Map<String, String> map) {
        // An empty or null map yields null instead of a signature.
        if (map == null || map.isEmpty()) {
            return null;
        }

        List<String> keys = new ArrayList<String>(map.keySet());
        // Sorting makes the string independent of map order, so {b=2, a=1} becomes "a=1&b=2".
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        //排序后生成字符串
        for (String key : keys) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(key).append("=").append(map.get(key));
        }
        // These zero-based ranges take characters 2-4, 11-16, 19-20 and 26-30, so signKey needs at
        // least 30 characters or substring throws.
        String str = signKey.substring(1, 4) + signKey.substring(10, 16) +
                signKey.substring(18, 20) + signKey.substring(25, 30) + sb.toString();
        byte[] bytes = new byte[0];
        try {
            bytes = encrypt(str);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        try {
            return new String(Base64.encode(bytes, Base64.NO_WRAP), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static byte[] encrypt(String str) throws NoSuchAlgorithmException {
        byte[] bt = str.getBytes();
        MessageDigest msgDigest = MessageDigest.getInstance("SHA-256");
        msgDigest.update(bt);
        byte[] encByteData = msgDigest.digest();
        return encByteData;
    }
}
