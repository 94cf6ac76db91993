package com.talrizo.core.util;

import com.talrizo.core.cache.ValuePredicate;

import java.util.ArrayList;
import java.util.List;

/**
 * List helpers.
 */
public class ListUtil {

    /** A new list of the items that pass the test, in order. */
    public static <T> List<T> filter(List<T> list, ValuePredicate<T> predicate) {
        List<T> result = new ArrayList<T>();
        // A null list gives an empty list, never null. The predicate is called only when there are
        // items.
        if (list != null) {
            for (T t : list) {
                if (predicate.test(t)) {
                    result.add(t);
                }
            }
        }
        return result;
    }
}
