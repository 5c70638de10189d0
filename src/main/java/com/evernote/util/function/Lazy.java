/*
 * Computes a value once, on the first get(), by calling the subclass's compute(). Later calls
 * return the stored result, even a null one, because the computed flag rather than the value marks
 * completion.
 */
package com.evernote.util.function;

public abstract class Lazy<T> {

    public T value;
    public boolean computed = false;

    public abstract T compute();

    public final T get() {
        if (!computed) {
            synchronized (this) {
                if (!computed) {
                    value = compute();
                    computed = true;
                }
            }
        }

        return value;
    }

    @Override
    public String toString() {
        return "Lazy{" + (computed ? String.valueOf(value) : "not computed yet") + "}";
    }
}
