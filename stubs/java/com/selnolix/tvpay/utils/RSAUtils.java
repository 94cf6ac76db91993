// Stand-in for the Selnolix (kkpay) SDK's RSA helper: PKCS#1 v1.5 with an X.509 public key given
// in Base64, in blocks as long as the key allows.
package com.selnolix.tvpay.utils;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAUtils {

    public static byte[] encryptByPublicKey(byte[] data, String publicKey) throws Exception {
        RSAPublicKey key = publicKeyOf(publicKey);
        return run(Cipher.ENCRYPT_MODE, key, data, key.getModulus().bitLength() / 8 - 11);
    }

    public static byte[] decryptByPublicKey(byte[] data, String publicKey) throws Exception {
        RSAPublicKey key = publicKeyOf(publicKey);
        return run(Cipher.DECRYPT_MODE, key, data, key.getModulus().bitLength() / 8);
    }

    private static RSAPublicKey publicKeyOf(String publicKey) throws Exception {
        byte[] encoded = Base64Utils.decode(publicKey);
        return (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
    }

    private static byte[] run(int mode, RSAPublicKey key, byte[] data, int block) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(mode, key);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < data.length; offset += block) {
            out.write(cipher.doFinal(data, offset, Math.min(block, data.length - offset)));
        }
        return out.toByteArray();
    }
}
