/*
 * Encrypts a string with AES under the given key and turns the cipher bytes into Base64 text;
 * callers chain encryptAes, then encodeBase64.
 */
package com.evdavan.sdk.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption of login credentials: AES (ECB, PKCS5 padding) under a 16-character key, sent as
 * Base64.
 */
public class CryptoUtil {

    public static byte[] encryptAes(String plain, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // The key's UTF-8 bytes must number 16, 24 or 32. Other lengths, such as a
            // 16-character key containing a non-ASCII letter, fail in init and surface as
            // IllegalArgumentException.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static String encodeBase64(byte[] data) {
        // NO_WRAP keeps the output on one line, without line breaks.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
