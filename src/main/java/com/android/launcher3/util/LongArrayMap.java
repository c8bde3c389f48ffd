/*
 * A LongSparseArray usable in for-each loops. The iterator walks the values by index, and
 * LongSparseArray keeps its entries sorted by key.
 */
package com.android.launcher3.util;

import android.util.LongSparseArray;

import java.util.Iterator;

/**
 * Values by long key, iterated in key order.
 */
public class LongArrayMap<E> extends LongSparseArray<E> implements Iterable<E> {

    @Override
    public Iterator<E> iterator() {
        // Each call gives a new iterator with its own index, starting at 0.
        return new Iterator<E>() {
            private int mNext;

            @Override
            public boolean hasNext() {
                return mNext < size();
            }

            @Override
            public E next() {
                return valueAt(mNext++);
            }
        };
    }
}
