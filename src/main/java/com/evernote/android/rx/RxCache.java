/*
 * Keeps reactive objects, or any other values, in one process-wide LRU cache keyed by arbitrary
 * objects. The typed get, remove and put wrappers only narrow the generic type around the untyped
 * core methods. clearActivityCache and trimSize let callers drop the entries for given keys or
 * shrink the cache.
 */
package com.evernote.android.rx;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.LruCache;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.Set;

/**
 * Cache reactive objects in Activities.
 */
@SuppressWarnings({"unchecked", "WeakerAccess"})
public final class RxCache {

    // Holds at most 100 entries, because LruCache counts each entry as size 1 here. On overflow,
    // the least recently used entry is evicted.
    public static final LruCache<Object, Object> CACHE = new LruCache<>(100);

    public static void clearActivityCache(@NonNull Set<Object> types) {
        for (Object type : types) {
            CACHE.remove(type);
        }
    }

    public static void trimSize(float percent) {
        // Keeps the given fraction of the maximum. 0.5f trims to 50 entries by evicting the least
        // recently used ones, and 0f empties the cache. The int cast truncates, so 0.255f keeps
        // 25.
        CACHE.trimToSize((int) (percent * CACHE.maxSize()));
    }

    public static <T> T get(Object type) {
        T result = null;
        try {
            // A missing key yields null, while LruCache rejects a null key with a
            // NullPointerException.
            result = (T) CACHE.get(type);
        } catch (ClassCastException exception) {
            // ignore
        }

        return result;
    }

    public static <T> T remove(Object type) {
        T result = null;
        try {
            result = (T) CACHE.remove(type);
        } catch (ClassCastException exception) {
            // ignore
        }

        return result;
    }

    @NonNull
    public static <T> T put(Object type, @NonNull T object) {
        // An existing entry under the same key is replaced and counts as most recently used.
        // Returning the argument lets a caller store and use it in one expression.
        CACHE.put(type, object);
        return object;
    }

    @Nullable
    public static <T extends Observable<?>> T getObservable(Object type) {
        // None of the typed wrappers checks the stored type. Whatever sits under the key comes
        // back as T, so each get must match the put used for that key.
        return (T) RxCache.<T>get(type);
    }

    @Nullable
    public static <T extends Single<?>> T getSingle(Object type) {
        return (T) RxCache.<T>get(type);
    }

    @Nullable
    public static <T extends Maybe<?>> T getMaybe(Object type) {
        return (T) RxCache.<T>get(type);
    }

    @Nullable
    public static <T extends Completable> T getCompletable(Object type) {
        return (T) RxCache.<T>get(type);
    }

    @Nullable
    public static <T extends Flowable<?>> T getFlowable(Object type) {
        return RxCache.<T>get(type);
    }

    @Nullable
    public static <T extends Observable<?>> T removeObservable(Object type) {
        return (T) RxCache.<T>remove(type);
    }

    @Nullable
    public static <T extends Single<?>> T removeSingle(Object type) {
        return (T) RxCache.<T>remove(type);
    }

    @Nullable
    public static <T extends Maybe<?>> T removeMaybe(Object type) {
        return (T) RxCache.<T>remove(type);
    }

    @Nullable
    public static <T extends Completable> T removeCompletable(Object type) {
        return (T) RxCache.<T>remove(type);
    }

    @Nullable
    public static <T extends Flowable<?>> T removeFlowable(Object type) {
        return RxCache.<T>remove(type);
    }

    @NonNull
    public static <T extends Observable<?>> T putObservable(Object type, @NonNull T observable) {
        return (T) RxCache.<T>put(type, observable);
    }

    @NonNull
    public static <T extends Single<?>> T putSingle(Object type, @NonNull T single) {
        return (T) RxCache.<T>put(type, single);
    }

    @NonNull
    public static <T extends Maybe<?>> T putMaybe(Object type, @NonNull T single) {
        return (T) RxCache.<T>put(type, single);
    }

    @NonNull
    public static <T extends Completable> T putCompletable(Object type, @NonNull T single) {
        return (T) RxCache.<T>put(type, single);
    }

    @NonNull
    public static <T extends Flowable<?>> T putFlowable(Object type, @NonNull T flowable) {
        return RxCache.<T>put(type, flowable);
    }
}
