/*
 * Drains an iterator into a collection; toList does so into a new ArrayList, keeping iteration
 * order.
 */
package com.evernote.android.rx.util;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class IteratorUtil {

    /**
     * Exhausts the iterator; whether duplicates are kept depends on the target collection's add.
     */
    public static <T> void addToCollection(@NonNull Iterator<T> iterator, @NonNull Collection<T> collection) {
        while (iterator.hasNext()) {
            collection.add(iterator.next());
        }
    }

    @NonNull
    public static <T> List<T> toList(@NonNull Iterator<T> iterator) {
        List<T> list = new ArrayList<>();
        addToCollection(iterator, list);
        return list;
    }
}
