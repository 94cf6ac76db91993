/*
 * Builds per-request authenticator strings for a login service, plus hashing, hex and Base64
 * helpers. Each create method joins a random number, caller-supplied fields and a local timestamp
 * with '$', then passes the text to crypt. crypt uses the EDSN bytes as a Triple DES key in ECB
 * mode with PKCS5 padding, and the ciphertext becomes lowercase hex through byteArrayToHexString.
 * decrypt mirrors crypt. SHA1 and getBase64 stand alone, and the only state shared between calls
 * is the static SecureRandom.
 */
package com.lanvezo.ott.auth.thirdparty.utils;

import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;

public class AuthenKeyUtils {

    private static final String TAG = "AuthenUtils";
    public static final String DES3 = "DESede";

    private static final String ECB_PKCS5_PADDING = "/ECB/PKCS5Padding";

    /**
     * One shared SecureRandom serves every create method, which use it for the leading random
     * field of the source text.
     */
    private static final SecureRandom RANDOM = new SecureRandom();


    /**
     * 字节数组转化为16进制字符串。
     *
     * @param bytes       被转成字符串的字节数组
     * @param startIndex  起始索引
     * @param length 长度
     * @return 转化结果
     */
    public static String byteArrayToHexString(byte[] bytes, int startIndex, int length) {
        // The string is rebuilt on each byte, so cost grows quadratically with length, which is
        // fine for the short ciphertexts used here.
        String ret="", tmp = "";

        // A null or empty array yields "" no matter what the offsets are.
        if(bytes == null || bytes.length <= 0){
            return ret;
        }

        // The bound stops at whichever comes first, the array end or startIndex + length, so an
        // oversized length is clamped; a start past the end yields "".
        for (int i = startIndex; i < bytes.length && i < startIndex + length; i++) {
            // For a Byte argument, %02x prints the unsigned value in two digits, so (byte)0xFF
            // gives "ff" and 0x0A gives "0a".
            tmp = String.format("%02x", bytes[i]);
            ret += tmp;
        }

        return ret;
    }

    /**
     * 创建认证信息。
     *
     * @param edsn              EDSN号。
     * @param userId            用户ID。
     * @param userToken         用户token。
     * @param PortalAuthenIp    认证服务ip。
     * @param deviceId          设备序列号。
     * @return 返回认证信息。
     */
    public static String createAuthenticator(String edsn, String userId,
            String userToken, String PortalAuthenIp, String deviceId) {
        Log.d(TAG, "enter createAuthenticator(" + "***" + ", " + userId + ", "
                + "***" + ", " + PortalAuthenIp + ", " + deviceId + ").");

        String result = null;

        // 1. 随机数
        String uuid = String.format("%d", RANDOM.nextInt(100000000));
        SimpleDateFormat szhms = new SimpleDateFormat("yyyyMMddhhmmss");
        String timestamp = szhms.format(new Date()).toString();

        // Null inputs become empty fields, so the field count never changes:
        // random$userId$ip$token$deviceId$timestamp$suffix. The other two create methods use a
        // different field order, which whoever decrypts this must match.
        String sourceText = uuid + "$" + Utils.safeString(userId)
                + "$" + Utils.safeString(PortalAuthenIp)
                + "$" + Utils.safeString(userToken)
                + "$" + Utils.safeString(deviceId)
                + "$" + timestamp + "$BesTV";
        Log.d(TAG, "    authenticator source length : " + sourceText.length());

        // 第一步加密
        String strKey = Utils.safeString(edsn);
        // DESedeKeySpec reads the first 24 bytes of this default-charset encoding; a shorter EDSN
        // makes crypt throw internally and return null.
        byte[] key = strKey.getBytes();
        byte[] sourceData = sourceText.getBytes();
        byte[] decData = AuthenKeyUtils.crypt(key, sourceData, DES3);
        if(decData != null){
            // The ciphertext is padded up to a multiple of 8 bytes, so a 50-byte source gives 56
            // bytes, which is 112 hex characters.
            result = AuthenKeyUtils.byteArrayToHexString(decData, 0, decData.length);
        }

        Log.d(TAG, "leave createAuthenticator : return " + result);
        return result;
    }

    /**
     * 创建认证信息。
     *
     * @param edsn              EDSN号。
     * @param userId            用户ID。
     * @param PortalAuthenIp    认证服务ip。
     * @param deviceId          设备序列号。
     * @return 返回认证信息。
     */
    public static String createOperAuthenticator(String edsn, String userId,
            String PortalAuthenIp, String deviceId) {
        Log.d(TAG, "enter createOperAuthenticator(" + "***" + ", " + userId + ", "
                + PortalAuthenIp + ", " + deviceId + ").");

        String result = null;

        // 1. 随机数
        String uuid = String.format("%d", RANDOM.nextInt(100000000));
        SimpleDateFormat szhms = new SimpleDateFormat("yyyyMMddhhmmss");
        String timestamp = szhms.format(new Date()).toString();

        // Same as createAuthenticator but with no token field:
        // random$userId$ip$deviceId$timestamp$suffix.
        String sourceText = uuid + "$" + Utils.safeString(userId)
                + "$" + Utils.safeString(PortalAuthenIp)
                + "$" + Utils.safeString(deviceId)
                + "$" + timestamp + "$BesTV";
        Log.d(TAG, "    authenticator source : " + sourceText);

        // 第一步加密
        String strKey = Utils.safeString(edsn);
        byte[] key = strKey.getBytes();
        byte[] sourceData = sourceText.getBytes();
        byte[] decData = AuthenKeyUtils.crypt(key, sourceData, DES3);
        if(decData != null){
            result = AuthenKeyUtils.byteArrayToHexString(decData, 0, decData.length);
        }

        Log.d(TAG, "leave createOperAuthenticator : return " + result);
        return result;
    }

    /**
     * 创建修改密码认证信息。
     *
     * @param edsn              EDSN号。
     * @param userId            用户ID。
     * @param userToken         用户token。
     * @param PortalAuthenIp    认证服务ip。
     * @param deviceId          设备序列号。
     * @return 返回认证信息。
     */
    public static String createChangePwdAuthenticator(String edsn, String userId,
            String userToken, String PortalAuthenIp, String deviceId) {
        Log.d(TAG, "enter createChangePwdAuthenticator(" + "***" + ", " + userId + ", "
                + "***" + ", " + PortalAuthenIp + ", " + deviceId + ").");

        String result = null;

        // 1. 随机数
        String uuid = String.format("%d", RANDOM.nextInt(100000000));
        SimpleDateFormat szhms = new SimpleDateFormat("yyyyMMddhhmmss");
        String timestamp = szhms.format(new Date()).toString();

        // The token comes before the IP here, the reverse of createAuthenticator's order.
        String sourceText = uuid + "$" + Utils.safeString(userId)
                + "$" + Utils.safeString(userToken)
                + "$" + Utils.safeString(PortalAuthenIp)
                + "$" + Utils.safeString(deviceId)
                + "$" + timestamp + "$BesTV";
        Log.d(TAG, "    authenticator source : " + sourceText);

        // 第一步加密
        String strKey = Utils.safeString(edsn);
        byte[] key = strKey.getBytes();
        byte[] sourceData = sourceText.getBytes();
        byte[] decData = AuthenKeyUtils.crypt(key, sourceData, DES3);
        if(decData != null){
            result = AuthenKeyUtils.byteArrayToHexString(decData, 0, decData.length);
        }

        Log.d(TAG, "leave createChangePwdAuthenticator : return " + result);
        return result;
    }

    /**
     * 加密
     *
     * @param key       密钥串
     * @param src       明文串
     * @param cipher    加密算法
     * @return          加密后的结果
     */
    public static byte[] crypt(byte[] key, byte[] src, String cipher) {
        byte[] result = null;
        SecretKey deskey;

        try {
            // Only the exact string DES3 selects a Triple DES key. Any other name is treated as a
            // single-DES key spec, which reads the first 8 key bytes, and is also passed to the
            // key factory under that name.
            if(cipher.equals(DES3)){
                DESedeKeySpec spec = new DESedeKeySpec(key);
                SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("DESede");
                deskey = keyfactory.generateSecret(spec);
            }else{
                DESKeySpec desKeySpec = new DESKeySpec(key);
                SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(cipher);
                deskey = keyFactory.generateSecret(desKeySpec);
            }

            // The transformation is built as cipher + "/ECB/PKCS5Padding", for example
            // "DESede/ECB/PKCS5Padding".
            Cipher cip = Cipher.getInstance(cipher + ECB_PKCS5_PADDING);
            cip.init(Cipher.ENCRYPT_MODE, deskey);

            result = cip.doFinal(src);
        }catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 解密
     *
     * @param key       密钥串
     * @param src       密文串
     * @param cipher    加密算法
     * @return          解密后的结果
     */
    public static byte[] decrypt(byte[] key, byte[] src, String cipher) {
        byte[] result = null;
        SecretKey deskey;

        try {
            if(cipher.equals(DES3)){
                DESedeKeySpec spec = new DESedeKeySpec(key);
                SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("DESede");
                deskey = keyfactory.generateSecret(spec);
            }else{
                DESKeySpec desKeySpec = new DESKeySpec(key);
                SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(cipher);
                deskey = keyFactory.generateSecret(desKeySpec);
            }

            // The key and transformation must match the ones used by crypt. A wrong key usually
            // shows up as a padding error at doFinal.
            Cipher cip = Cipher.getInstance(cipher + ECB_PKCS5_PADDING);
            cip.init(Cipher.DECRYPT_MODE, deskey);

            result = cip.doFinal(src);
        }catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static String SHA1(String value) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        String result = null;

        byte[] bytes = null;

        MessageDigest digest = MessageDigest.getInstance("SHA-1");
        // Digests the first value.length() bytes of the default-charset encoding. A null value
        // throws NullPointerException to the caller.
        digest.update(value.getBytes(), 0, value.length());
        bytes = digest.digest();

        // A SHA-1 digest is 20 bytes, so the result is always 40 uppercase hex characters.
        result = convertToHex(bytes);

        return result;
    }
    
    /**
     * Emits each byte as two uppercase hex digits, high nibble first; null input gives "".
     */
    private static String convertToHex(byte[] data) {
        StringBuffer sb = new StringBuffer();

        if (data != null) {
            int len = data.length;
            int i = 0;
            int j = 0;

            while (i < len) {
                // The byte is sign-extended before the shift, and the 0x0f mask drops those bits,
                // so (byte)0xA5 gives high nibble 10.
                j = (data[i] >>> 4) & 0x0f;
                
                // The first pass writes the high nibble, then j is reloaded with the low nibble
                // for the second pass. For 0xA5, 10 becomes 'A' (65 - 10 + 10) and 5 becomes '5'
                // (48 + 5).
                for (int k = 0; k < 2; k++) {
                    if ((j >= 0) && (j <= 9)) {
                        sb.append((char) (j + 48));
                    } else {
                        sb.append((char) (j + 65 - 10));
                    }

                    j = data[i] & 0x0f;
                }

                i++;
            }
        }

        return sb.toString();
    }

    /**
     * Null or empty input returns null, and so does any encoding exception.
     */
    public static String getBase64(String pMacAddress) {
        String rslt = null;

        try {
            if (!Utils.isEmpty(pMacAddress)) {
                if (pMacAddress != null) {
                    // 去掉冒号
                    pMacAddress = pMacAddress.replaceAll(":", "");
                }

                rslt = Base64.encodeToString(pMacAddress.getBytes("UTF-8"), Base64.DEFAULT);

                if (!Utils.isEmpty(rslt)) {
                    // Base64.DEFAULT adds line breaks, including a trailing newline, which are
                    // stripped so the result fits on one line.
                    rslt = rslt.replace("\n", "");
                }
            }

            return rslt;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
