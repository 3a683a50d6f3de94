package com.brimemex.fatigue.util;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Sign of the newer fatigue requests: MD5, in lower-case hex, of the fields sorted by name and
 * joined as "k=v&k=v", followed by the key. Unlike SignUtil it takes a key of any length.
 */
public class NewSignUtil {

    public static String getSign(String signKey, Map<String, String> map) {
        if (map == null || map.isEmpty()) {
            return null;
        }
        StringBuilder plain = new StringBuilder();
        for (Map.Entry<String, String> field : new TreeMap<>(map).entrySet()) {
            plain.append(plain.length() == 0 ? "" : "&").append(field.getKey()).append('=').append(field.getValue());
        }
        plain.append(signKey);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(plain.toString().getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
