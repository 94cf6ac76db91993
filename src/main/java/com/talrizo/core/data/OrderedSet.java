package com.talrizo.core.data;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A set that keeps its elements in insertion order and can be read, changed and sorted by
 * position. Jackson reads and writes it as a JSON array.
 */
public class OrderedSet<T> extends AbstractSet<T> {

    /**
     * list keeps the order and set answers contains; every change updates both under the same
     * lock.
     */
    private final List<T> list = new ArrayList<T>();
    private final Set<T> set = new HashSet<T>();

    public OrderedSet() {
    }

    @Override
    public synchronized boolean add(T t) {
        // A duplicate is refused before the list is touched, so the list never holds it twice.
        if (!set.add(t)) {
            return false;
        }
        list.add(t);
        return true;
    }

    @Override
    public synchronized boolean remove(Object o) {
        if (!set.remove(o)) {
            return false;
        }
        // Removing from the list takes time linear in its size.
        list.remove(o);
        return true;
    }

    @Override
    public synchronized boolean contains(Object o) {
        return set.contains(o);
    }

    @Override
    public synchronized int size() {
        return list.size();
    }

    @Override
    public synchronized void clear() {
        list.clear();
        set.clear();
    }

    /** Iterates over a snapshot, so the set may change while it is walked. */
    @Override
    public synchronized Iterator<T> iterator() {
        final Iterator<T> it = new ArrayList<T>(list).iterator();
        return new Iterator<T>() {
            T last;

            @Override
            public boolean hasNext() {
                return it.hasNext();
            }

            @Override
            public T next() {
                last = it.next();
                return last;
            }

            @Override
            public void remove() {
                // Works on the live set, not the snapshot, so the walk goes on over the old
                // elements.
                OrderedSet.this.remove(last);
            }
        };
    }

    public synchronized T getAt(int index) {
        // Throws IndexOutOfBoundsException outside 0 to size-1.
        return list.get(index);
    }

    /** An element already in the set moves to the index. */
    public synchronized void insertAt(int index, T t) {
        if (set.contains(t)) {
            // Removing first keeps one copy; e.g. [a,b,c] with insertAt(0, c) gives [c,a,b].
            list.remove(t);
        } else {
            set.add(t);
        }
        // An index past the end appends; e.g. insertAt(9, d) on [a,b] gives [a,b,d].
        list.add(Math.min(index, list.size()), t);
    }

    public synchronized T removeAt(int index) {
        // Throws before the set changes when the index is out of range, so list and set stay in
        // step.
        T t = list.remove(index);
        set.remove(t);
        return t;
    }

    public synchronized void sort(Comparator<? super T> comparator) {
        // Only the order changes, so the set needs no update.
        Collections.sort(list, comparator);
    }
}
