package com.talrizo.core.util;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Symmetric encryption of payloads exchanged with a payment server under a shared secret, and
 * their Base64 text form. A stand-in cipher: AES with the MD5 digest of the secret as key, as the
 * original cipher is not in this code.
 */
public class CryptoUtil {

    private static byte[] run(int mode, byte[] data, String secret) throws Exception {
        // MD5 gives 16 bytes, so the key is AES-128 whatever the length of the secret.
        byte[] key = MessageDigest.getInstance("MD5").digest(secret.getBytes("UTF-8"));
        // PKCS5 padding rounds the output up to the next 16 bytes: 20 bytes in give 32 out.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(data);
    }

    public static byte[] encrypt(String text, String secret) throws Exception {
        return run(Cipher.ENCRYPT_MODE, text.getBytes("UTF-8"), secret);
    }

    public static byte[] decrypt(byte[] data, String secret) throws Exception {
        return run(Cipher.DECRYPT_MODE, data, secret);
    }

    public static String toBase64(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] fromBase64(String text) {
        // Throws IllegalArgumentException when the text is not Base64.
        return Base64.decode(text, Base64.NO_WRAP);
    }
}
