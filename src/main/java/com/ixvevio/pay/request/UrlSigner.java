/*
 * Builds a signed query string: each parameter becomes a UTF-8 URL-encoded key=value pair, the
 * pairs are sorted with ParamKeyComparator and joined with "&", and a sign parameter is appended
 * holding the lowercase hex MD5 of that joined string followed by the app secret.
 */
package com.ixvevio.pay.request;

import android.text.TextUtils;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class UrlSigner {

    public static String buildSignedQuery(HashMap params, String appSecret) {
        ArrayList<String> keys = new ArrayList<String>();
        StringBuffer temp = new StringBuffer();

        try {
            if (null != params) {
                Iterator iter = params.entrySet().iterator();

                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    keys.add(URLEncoder.encode((String) entry.getKey(), "UTF-8") + "="
                            + URLEncoder.encode((String) entry.getValue(), "UTF-8"));
                }

                // Sorting makes the result independent of HashMap iteration order.
                Collections.sort(keys, new ParamKeyComparator());
                Iterator i = keys.iterator();
                while (i.hasNext()) {
                    temp.append(i.next());
                    temp.append("&");
                }
            }

            // With null or empty params, nothing precedes the signature, so it covers the secret
            // alone and the result is just "sign=" plus the hash.
            if (TextUtils.isEmpty(temp.toString())) {
                temp.append("sign=" + md5Hex(temp.toString(), appSecret));
            } else {
                // The trailing "&" is left out of the signed text but kept in the output; for
                // example, {a=1} gives "a=1&sign=" plus md5Hex("a=1", secret).
                temp.append("sign=" + md5Hex(temp.substring(0, temp.length() - 1), appSecret));
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return temp.toString();
    }

    public static String md5Hex(String source, String appSecret) {
        String key = source + appSecret;
        StringBuffer sb = new StringBuffer();
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.update(key.getBytes("UTF-8"));
            byte[] md5Byte = digest.digest();
            for (byte b : md5Byte) {
                // Masking with 0xFF maps each signed byte to 0-255, so it prints as exactly two
                // hex digits, giving 32 characters in all.
                sb.append(String.format("%02x", 0xFF & b));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
}
