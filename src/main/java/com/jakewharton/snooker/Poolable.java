package com.jakewharton.snooker;

/**
 * Interface for an item which can be managed in the object {@link Pool}.
 */
public interface Poolable<T> {
    /**
     * Gets the next Poolable in the chain.
     *
     * @return The next poolable object.
     */
    T getNextPoolable();

    /**
     * Sets the next Poolable in the chain.
     *
     * @param tNextObject The object/
     */
    void setNextPoolable(T tNextObject);

    /**
     * Checks if the object has already been pooled. Objects which are already in the pool are not
     * to be pooled again.
     *
     * @return True if the object is in the pool. False otherwise.
     */
    boolean isPooled();

    /**
     * Sets the 'isPooled' state for this object.
     */
    void setPooled(boolean isPooled);
}
