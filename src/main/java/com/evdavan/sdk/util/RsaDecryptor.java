/*
 * Recovers UTF-8 text that was encrypted with an RSA private key, using the matching Base64 X.509
 * public key. decryptWithPublicKey decodes the key and the ciphertext, and doFinalInBlocks
 * decrypts the ciphertext one fixed-size block at a time before the joined bytes are read as a
 * string.
 */
package com.evdavan.sdk.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaDecryptor {
    /**
     * 构造函数
     */
    public RsaDecryptor() {

    }

    /**
     * RSA公钥解密
     *
     * @param encryptText        加密字符串（base64）
     * @param encryptedPublicKey 公钥（base64）
     * @return 解密后的字符串
     */
    public static String decryptWithPublicKey(String encryptText, String encryptedPublicKey) throws Exception {

        try {
            //base64编码的公钥
            byte[] decoded = Base64.decode(encryptedPublicKey,Base64.DEFAULT);
            RSAPublicKey pubKey = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decoded));
            //RSA非对称加密算法
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            //初始化解密cipher
            cipher.init(cipher.DECRYPT_MODE, pubKey);
            byte[] buffer = Base64.decode(encryptText,Base64.DEFAULT);
            // 128 bytes is the ciphertext length for a 1024-bit key; with another key size the
            // blocks would not line up with the encrypted chunks.
            int blockSize = 128;
            byte[] clearText = doFinalInBlocks(cipher, buffer, blockSize);
            return new String(clearText, "UTF-8");
        } catch (NoSuchAlgorithmException e) {
            throw new Exception("无此算法", e);
        } catch (InvalidKeySpecException e) {
            throw new Exception("公钥非法", e);
        }
    }

    /**
     * 分块解密，每块最多 blockSize 字节
     */
    private static byte[] doFinalInBlocks(Cipher cipher, byte[] clearText, int blockSize) throws Exception {
        byte[] finalClearText;
        if (clearText.length <= blockSize) {
            finalClearText = cipher.doFinal(clearText);
        } else {
            int offSet = 0;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                while(offSet < clearText.length) {
                    // Each block goes through its own doFinal and the results are concatenated;
                    // 256 bytes of ciphertext decrypt as two 128-byte blocks.
                    byte[] buffer = cipher.doFinal(clearText, offSet, (offSet + blockSize) < clearText.length ? blockSize : (clearText.length - offSet));
                    out.write(buffer);
                    offSet += blockSize;
                }
                finalClearText = out.toByteArray();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return finalClearText;
    }

}
