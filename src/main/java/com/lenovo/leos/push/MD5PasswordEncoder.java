package com.lenovo.leos.push;

import java.security.MessageDigest;

/**
 * Hashes a string and returns the digest as uppercase hex. An MD5 digest of 16 bytes gives 32
 * characters.
 */
public final class MD5PasswordEncoder {

    private final String encodingAlgorithm;
    
    /**
     * hexadecimal chars the method uses.
     */
    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6',
            '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
    private static MD5PasswordEncoder instance = null;
    /**
     * Lazily created MD5 encoder shared by callers that do not choose an algorithm.
     */
    public static MD5PasswordEncoder instance(){
        if(instance==null)
            instance = new MD5PasswordEncoder();
        return instance;
    }
    
    
    private MD5PasswordEncoder() {
        encodingAlgorithm = "MD5";
    }

    /**
     * Constructor.
     * @param encodingAlgorithm The algorithm to use.
     */
    public MD5PasswordEncoder(final String encodingAlgorithm) {
        // The algorithm name is not checked here. An unknown name makes encode fail and return "".
        this.encodingAlgorithm = encodingAlgorithm;
    }

    /**
     * Encode a String using the configured digest algorithm (MD5 by default).
     * @param rawData The value that needs to be encoded.
     * @return The value of the encoded data.
     */
    public String encode(final String rawData) {
        try {
            if (rawData == null) {
                return null;
            }
            MessageDigest messageDigest =
                MessageDigest.getInstance(encodingAlgorithm);

            // Bytes in the platform default charset, so the same text can hash differently under
            // another charset.
            messageDigest.update(rawData.getBytes());


            byte[] digest = messageDigest.digest();

            return getFormattedText(digest);
        } catch (Exception ex) {
        	ex.printStackTrace();
            // A null input returns null and a digest failure returns "", so callers can tell the
            // two apart.
            return "";
        }
    }

    /**
     * Takes the raw bytes from the digest and formats them correct.
     *
     * @param bytes the raw bytes from the digest.
     * @return the formatted bytes.
     */
    private String getFormattedText(final byte[] bytes) {
        /* create char buffer of the size of the
         * byte array times two, because every byte is represented
         * by two hex digits.
         */
        StringBuilder buf = new StringBuilder(bytes.length * 2);

        /* Iterate through each byte of the array.
         * Use the four high order bits to locate first hex digit.
         * Use the four low order bits to locate second hex digit.
         */
        for (int j = 0; j < bytes.length; j++) {
            // The mask is needed because a byte sign-extends on shift. For byte 0xFF, >> 4 gives
            // -1, and & 0x0f turns it into 15, which is 'F'.
            buf.append(HEX_DIGITS[(bytes[j] >> 4) & 0x0f]);
            buf.append(HEX_DIGITS[bytes[j] & 0x0f]);
        }

        return buf.toString();
    }
}
