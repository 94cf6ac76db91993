package com.talrizo.core.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Set operations on id collections.
 */
public class CollectionUtils {

    /** The elements of both, without repeats: those of first in their order, then the rest of second. */
    public static <T> Collection<T> merge(Collection<T> first, Collection<T> second) {
        // LinkedHashSet drops repeats by equals and keeps the order of first sight: {1,2} and
        // {2,3} give 1, 2, 3.
        LinkedHashSet<T> result = new LinkedHashSet<T>();
        if (first != null) result.addAll(first);
        if (second != null) result.addAll(second);
        return result;
    }

    /** The elements of current that known does not hold, in current's order. */
    public static <T> List<T> diff(Collection<T> known, Collection<T> current) {
        List<T> result = new ArrayList<T>();
        if (current != null) {
            for (T t : current) {
                // A null known counts as empty, so all of current is returned.
                if (known == null || !known.contains(t)) {
                    result.add(t);
                }
            }
        }
        return result;
    }
}
