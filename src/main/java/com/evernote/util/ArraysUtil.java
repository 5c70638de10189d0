/*
 * Null-tolerant helpers in which a null array, collection or map counts as empty, and an index
 * outside the bounds yields false or null instead of throwing. The strip methods return compacted
 * copies, except stripToSize, which trims the given list in place. stripOutInvalidResourceIds
 * takes over the TypedArray and always recycles it.
 */
package com.evernote.util;

import android.content.res.TypedArray;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Null-safe helpers for arrays, collections and maps.
 */
public final class ArraysUtil {

    private ArraysUtil() {
    }

    public static boolean isEmpty(@Nullable Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(@Nullable int[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(@Nullable long[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(@Nullable Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(@Nullable Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    /**
     * Whether the array holds an element equal to value (null matches null).
     */
    public static <T> boolean contains(@Nullable T value, @Nullable T[] array) {
        // A null array holds nothing, and the loop stops at the first match.
        if (array == null) {
            return false;
        }
        for (T element : array) {
            if (Objects.equals(value, element)) {
                return true;
            }
        }
        return false;
    }

    public static boolean indexWithin(int index, @Nullable Object[] array) {
        // Negative indexes are rejected too, so get never throws, whatever int it is given.
        return array != null && index >= 0 && index < array.length;
    }

    public static boolean indexWithin(int index, @Nullable Collection<?> collection) {
        return collection != null && index >= 0 && index < collection.size();
    }

    /**
     * The element at index, or null when the array is null or the index outside it.
     */
    @Nullable
    public static <T> T get(@Nullable T[] array, int index) {
        // A null element and an out-of-range index both give null, so the caller cannot tell them
        // apart.
        return indexWithin(index, array) ? array[index] : null;
    }

    /**
     * A new modifiable list with the same elements (null for null).
     */
    @Nullable
    public static <T> List<T> clone(@Nullable List<T> list) {
        // Shallow copy: the elements themselves are shared with the source list.
        return list == null ? null : new ArrayList<>(list);
    }

    /**
     * Removes the first (oldest) elements until the list holds at most size elements.
     */
    public static void stripToSize(@NonNull List<?> list, int size) {
        // Example: 5 elements and size 2 give an excess of 3, so the first three are removed. A
        // negative size counts as 0 and empties the list.
        int excess = list.size() - Math.max(size, 0);
        if (excess > 0) {
            // Clearing a subList removes that range from the backing list in one step. The list
            // must support removal, which a list from Arrays.asList does not.
            list.subList(0, excess).clear();
        }
    }

    /**
     * The array without its null elements; with stripEmpty, without its empty strings too.
     */
    @NonNull
    public static String[] stripOutNull(@Nullable String[] array, boolean stripEmpty) {
        if (array == null) {
            return new String[0];
        }
        List<String> result = new ArrayList<>(array.length);
        for (String value : array) {
            // Null is always dropped; "" is dropped only with stripEmpty, and strings of only
            // whitespace stay.
            if (value != null && !(stripEmpty && TextUtils.isEmpty(value))) {
                result.add(value);
            }
        }
        return result.toArray(new String[0]);
    }

    /**
     * The resource ids of a typed array without the entries that are no resource (id 0); the typed
     * array is recycled.
     */
    @NonNull
    public static int[] stripOutInvalidResourceIds(@NonNull TypedArray typedArray) {
        try {
            int[] ids = new int[typedArray.length()];
            int count = 0;
            for (int i = 0; i < typedArray.length(); i++) {
                // Entries that hold no resource reference give the default 0 and are skipped.
                int id = typedArray.getResourceId(i, 0);
                if (id != 0) {
                    ids[count++] = id;
                }
            }
            // Example: entries [a, text, b] fill ids as [a, b, 0] with count 2, and the copy keeps
            // only [a, b].
            return Arrays.copyOf(ids, count);
        } finally {
            // Recycled in finally, even when reading fails; the caller must not use the TypedArray
            // afterwards.
            typedArray.recycle();
        }
    }
}
