/*
 * Provides string checks and masks used when entering and showing accounts. These include regex
 * extraction with a shared cache of compiled patterns, format tests for e-mail, 11-digit numbers
 * starting with 1 and digit passwords, and masks that hide the middle of phone numbers, accounts
 * and e-mail addresses. maskSensitive chooses between the e-mail and account masks by calling
 * isEmail.
 */
package com.evdavan.sdk.util;

import android.net.Uri;
import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValidatorUtil {
	
	private static final ConcurrentHashMap<String, Pattern> patternCache = new ConcurrentHashMap<String, Pattern>();

    public static boolean isEmptyOrNull(String str) {
        // The literal text "null" also counts as empty, so a null value that was turned into a
        // string is treated as missing.
        return (str == null || str.length() == 0 || str.equals("null"));
    }

    /**
     * 正则表达式的匹配 如果发现正则表达式中未包含组，则直接按照正则表达式的返回字符串返回，例如 "\\s+name"返回group(0),
     * 如果包含组，例如"(\\s+)name"，则按照表达式第一组的返回结果返回这里是group(1),如果有多个括号，同样则按第一个
     */
    public static String extractMatch(String regex, String input,
                                      boolean ignoreCase) {
        String str = "";
        if (isEmptyOrNull(input)) {
            return str;
        }
        // 忽略大小写的模式以 regex + "true" 为键缓存
        String cacheKey = ignoreCase ? regex + Boolean.TRUE : regex;
        Pattern ptr;
        // Compiled patterns are kept per key for the life of the process, so repeated calls skip
        // compilation.
        if(patternCache.containsKey(cacheKey)) {
            ptr = patternCache.get(cacheKey);
        } else if (ignoreCase) {
            ptr = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
            patternCache.put(cacheKey, ptr);
        } else {
            ptr = Pattern.compile(regex);
            patternCache.put(cacheKey, ptr);
        }

        Matcher mch = ptr.matcher(input);
        if (mch.find()) {
            // For "(\\d+)px" on "w=12px" this returns "12"; "\\d+px" has no group and returns
            // "12px"; no match leaves the empty string.
            if (mch.groupCount() > 0) {
                str = mch.group(1);
            } else {
                str = mch.group();
            }
        }

        return str;
    }

    /**
     * 匹配一组括号，如果有多个括号，匹配出第一个
     */
    public static String extractMatch(String regex, String str) {
        return extractMatch(regex, str, false);
    }

    public static boolean isEmail(String email) {
        String regex = "^[0-9a-zA-Z._]+@(([0-9a-zA-Z]+)[.])+[a-z]{2,4}$";
        Pattern ptr = Pattern.compile(regex);

        Matcher mch = ptr.matcher(email);
        return mch.matches();
    }

    //类型为"1"时判断是否为手机号，否则判断长度是否为6-16且全为数字
    public static boolean isValidAccount(String type, String value) {
        if("1".equals(type)) {
            return isValidPhone(value);
        } else {
            return isValidPassword(value);
        }
    }

    /**
     * 是否是手机号
     */
    public static boolean isPhoneNumber(String phone) {
        Pattern ptr = Pattern.compile("^1\\d{10}$");
        Matcher mch = ptr.matcher(phone);
        return mch.matches();
    }

    /**
     * 判断手机号是否有效
     *
     * @return true, 手机号有效
     */
    private static boolean isValidPhone(String phone) {
        Pattern ptr = Pattern.compile("^1\\d{10}$");
        Matcher mch = ptr.matcher(phone);
        return mch.matches();
    }

    /**
     * 判断密码是否有效
     */
    private static boolean isValidPassword(String password) {
        return isLengthValid(password) && isDigitsOnly(password);
    }

    private static boolean isLengthValid(String password) {
        if (TextUtils.isEmpty(password)) {
            return false;
        }
        int len = password.length();
        return len >= 6 && len <= 16;

    }

    /**
     * 只包含0-9数字（空串也返回true）
     */
    public static boolean isDigitsOnly(String str) {
        String regex = "[0-9]*";
        return Pattern.compile(regex).matcher(str).matches();
    }

    public static String uriToPath(Uri uri) {
        if (uri == null) {
            return null;
        }

        String str = Uri.decode(uri.toString());
        return str.replaceAll("file://", "");
    }

    public static String maskAccount(String account) {
        if (isEmptyOrNull(account) || account.length() < 5) {
            return "";
        }

        // A value that already contains '*' is returned unchanged, so masking a masked value
        // leaves it as it is.
        if(account.contains("*")) {
            return account;
        }

        if (isValidPhone(account)) {
            // Phone numbers keep 3 leading and 4 trailing digits, so "13812345678" becomes
            // "138****5678"; other accounts keep 2 characters at each end, so "abcdef" becomes
            // "ab****ef".
            return account.substring(0, 3) + "****" + account.substring(account.length() - 4, account.length());
        } else {
            return account.substring(0, 2) + "****" + account.substring(account.length() - 2, account.length());
        }
    }

    public static String maskEmail(String account) {
        if (isEmptyOrNull(account)) {
            return "";
        }

        if (account.contains("*")) {
            return account;
        }

        String out = account.trim();
        if (account.contains("@")) {
            int idxOfAt = out.indexOf("@");
            int idxOfDot = out.indexOf(".", idxOfAt);
            if (idxOfDot < 0) {
                idxOfDot = out.length();
            }
            if (idxOfAt < 4) {
                out = out.substring(0, idxOfAt) + "@**" + out.substring(idxOfDot, out.length());
            } else {
                out = out.substring(0, 3) + "**@**" + out.substring(idxOfDot, out.length());
            }
        }
        return out;

    }

    public static String maskSensitive(String account) {
        return isEmail(account) ? maskEmail(account) : maskAccount(account);
    }

    public static String getParityFlag(String userId) {
        // Integer.valueOf receives the char's code, not its digit value, but for '0'–'9' the
        // parity is the same: a 17th character '7' (code 55) gives "true". userId needs at least
        // 17 characters.
        int parit = Integer.valueOf(userId.toCharArray()[16]) % 2;
        if (parit == 0) {
            return "false";
        }
        return "true";
    }
}
