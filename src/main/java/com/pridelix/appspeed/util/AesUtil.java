package com.pridelix.appspeed.util;

import android.annotation.SuppressLint;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {

    @SuppressLint("NewApi")
	public static String decrypt(String encryptedBase64, String token) throws UnsupportedEncodingException, GeneralSecurityException {
        // key is the token's bytes, cut or zero-padded to 16 bytes
        byte[] raw = new byte[16];
        byte[] tokenBytes = token.getBytes("utf-8");
        for(int i=0; i<raw.length;i++){
            if(i<tokenBytes.length){
                raw[i]=tokenBytes[i];
            } else{
                raw[i]=0;
            }
        }
        SecretKeySpec keySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        IvParameterSpec ivSpec = new IvParameterSpec("12345678abcdefgh".getBytes("utf-8"));
        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
        byte[] encrypted = Base64.decode(encryptedBase64, Base64.NO_WRAP);
        byte[] decrypted = cipher.doFinal(encrypted);
        return new String(decrypted, Charset.forName("utf-8"));
    }
}
