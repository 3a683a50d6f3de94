/*
 * Encrypts a UTF-8 text that spans several RSA blocks with a fresh private key, one 117-byte chunk
 * at a time. It then checks that decryptWithPublicKey, given the Base64 ciphertext and the Base64
 * public key, returns the same text.
 */
package com.evdavan.sdk.util;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.Cipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RsaDecryptorTest {

    @Test
    public void decryptsAPayloadSplitIntoSeveralBlocks() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A 1024-bit key gives 128-byte blocks, and PKCS#1 padding takes 11 bytes of each, so at
        // most 117 bytes of plain text fit in one block.
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        StringBuilder text = new StringBuilder();
        // Thirty repeats of a text with multi-byte characters make the payload run over several
        // 117-byte chunks.
        for (int i = 0; i < 30; i++) {
            text.append("支付结果").append(i).append(';');
        }
        byte[] plain = text.toString().getBytes("UTF-8");

        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keys.getPrivate());
        ByteArrayOutputStream encrypted = new ByteArrayOutputStream();
        for (int offset = 0; offset < plain.length; offset += 117) {
            encrypted.write(cipher.doFinal(plain, offset, Math.min(117, plain.length - offset)));
        }

        String result = RsaDecryptor.decryptWithPublicKey(
                Base64.encodeToString(encrypted.toByteArray(), Base64.DEFAULT),
                Base64.encodeToString(keys.getPublic().getEncoded(), Base64.DEFAULT));
        assertEquals(text.toString(), result);
    }
}
