package com.evdavan.sdk.util;

import java.io.UnsupportedEncodingException;

/**
 * Text from bytes.
 */
public class EncodingUtil {

    /** The bytes as text in the charset, or in UTF-8 when the charset is unknown. */
    public static String decode(byte[] data, String charset) {
        try {
            return new String(data, charset);
        } catch (UnsupportedEncodingException e) {
            return new String(data, java.nio.charset.StandardCharsets.UTF_8);
        }
    }
}
