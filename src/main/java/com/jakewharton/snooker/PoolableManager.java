package com.jakewharton.snooker;

/**
 * Makes the objects of a {@link Pool} and is told when they are taken and given back.
 */
public interface PoolableManager<T extends Poolable<T>> {

    T newInstance();

    void onAcquired(T element);

    void onReleased(T element);
}
