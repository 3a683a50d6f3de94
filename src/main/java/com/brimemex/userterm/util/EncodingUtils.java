package com.brimemex.userterm.util;

import java.io.UnsupportedEncodingException;

public class EncodingUtils {

    /**
     * The bytes decoded in the given charset, or in the platform's default one when that charset is
     * unknown.
     */
    public static String getString(byte[] data, String charset) {
        try {
            return new String(data, charset);
        } catch (UnsupportedEncodingException e) {
            return new String(data);
        }
    }
}
