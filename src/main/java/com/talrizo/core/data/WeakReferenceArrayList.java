package com.talrizo.core.data;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * A list of weak references whose contains also finds an element by its referent, so a listener
 * can be looked up without holding its reference object.
 */
public class WeakReferenceArrayList<T extends WeakReference<?>> extends ArrayList<T> {

    @Override
    public boolean contains(Object o) {
        for (T ref : this) {
            // Matches the reference object itself or its referent, by identity not equals; a
            // cleared reference never matches a non-null object.
            if (ref == o || (ref != null && o != null && ref.get() == o)) {
                return true;
            }
        }
        return false;
    }
}
