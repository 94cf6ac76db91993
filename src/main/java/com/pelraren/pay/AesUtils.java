/*
 * Encrypts and decrypts text with AES under a caller-supplied key string, exchanging ciphertext as
 * Base64; each call builds a fresh Cipher and no state is shared.
 */
package com.pelraren.pay;

import com.pelraren.pay.common.codec.Base64Util;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加解密
 */

public class AesUtils {

    private static final String AESTYPE = "AES/ECB/PKCS5Padding";

    /**
     * 解密
     *
     * @param aesKey     秘钥
     * @param encryptStr 需要解密的字符串
     * @return 返回解密后的字符串
     */
    public static String decrypt(String aesKey, String encryptStr) {
        byte[] original = null;
        try {
            Key key = generateKey(aesKey);
            Cipher cipher = Cipher.getInstance(AESTYPE);// 创建密码器
            cipher.init(Cipher.DECRYPT_MODE, key);// 初始化
            original = cipher.doFinal(Base64Util.decode(encryptStr));
        } catch (Exception e) {
            e.printStackTrace();
            // Key, Base64 and padding failures all surface as an unchecked IllegalStateException.
            throw new IllegalStateException(e);
        }
        // Decodes with the platform default charset, matching encrypt, then strips surrounding
        // whitespace.
        return new String(original).trim();
    }

    /**
     * 加密
     *
     * @param aesKey     秘钥
     * @param secretText 需要加密的字符串
     * @return 返回加密后的字符串
     */
    public static String encrypt(String aesKey, String secretText) {
        byte[] encrypt = null;
        try {
            Key key = generateKey(aesKey);
            Cipher cipher = Cipher.getInstance(AESTYPE);// 创建密码器
            cipher.init(Cipher.ENCRYPT_MODE, key);
            encrypt = cipher.doFinal(secretText.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException(e);
        }
        return new String(Base64Util.encode(encrypt));
    }

    /**
     * 生成秘钥
     *
     * @param aesKey 秘钥
     * @return 返回秘钥
     */
    private static Key generateKey(String aesKey) {
        try {
            // Key length equals the string's byte length; AES accepts only 16, 24 or 32 bytes, so
            // other lengths fail at cipher.init.
            return new SecretKeySpec(aesKey.getBytes(), "AES");
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    static {
        // Runs at class initialisation; if the library cannot load, the pure-Java methods become
        // unusable too.
        System.loadLibrary("AESNative");
    }

    public static native String myEncrypt(String data);

    public static native String myDecrypt(String data);
}
