/*
 * Orders parameter keys ignoring case, so "appKey" and "APPKEY" compare as equal.
 */
package com.ixvevio.pay.request;

import java.util.Comparator;

final class ParamKeyComparator implements Comparator {
    public int compare(Object o1, Object o2) {
        return compareKeys((String)o1, (String)o2);
    }

    public int compareKeys(String key1, String key2)
    {
        return key1.compareToIgnoreCase(key2);
    }
}
