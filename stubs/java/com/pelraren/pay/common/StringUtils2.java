// Stand-in for the Pelraren pay SDK's string helper.
package com.pelraren.pay.common;

public class StringUtils2 {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
