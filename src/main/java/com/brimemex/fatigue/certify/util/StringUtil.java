package com.brimemex.fatigue.certify.util;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Checks of the real-name form. Each returns true when the input is invalid, after telling the
 * player why.
 */
public class StringUtil {

    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CHECK_CODES = "10X98765432";

    /**
     * A name is 2 to 20 Chinese characters; "·" may join the parts of a minority name.
     */
    public static boolean checkNameInvalid(Context context, String name) {
        if (name == null || !name.matches("[\\u4e00-\\u9fa5]+(·[\\u4e00-\\u9fa5]+)*") || name.length() < 2 || name.length() > 20) {
            ToastManager.makeShortToast(context, "请输入正确的姓名");
            return true;
        }
        return false;
    }

    /**
     * An 18-character resident ID: 17 digits with a real birth date (7th to 14th), then the check
     * code of GB 11643.
     */
    public static boolean checkCardNumInvalid(Context context, String cardNum) {
        boolean valid = cardNum != null && cardNum.matches("\\d{17}[\\dXx]") && isDate(cardNum.substring(6, 14))
                && checkCode(cardNum) == Character.toUpperCase(cardNum.charAt(17));
        if (!valid) {
            ToastManager.makeShortToast(context, "请输入正确的身份证号");
        }
        return !valid;
    }

    private static char checkCode(String cardNum) {
        int sum = 0;
        for (int i = 0; i < ID_WEIGHTS.length; i++) {
            sum += (cardNum.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        return ID_CHECK_CODES.charAt(sum % 11);
    }

    private static boolean isDate(String yyyyMMdd) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        format.setLenient(false);
        try {
            format.parse(yyyyMMdd);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }
}
