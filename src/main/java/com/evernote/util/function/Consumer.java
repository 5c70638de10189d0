package com.evernote.util.function;

/**
 * A {@link Consumer} is a special type of "function" that accepts a
 * single argument and returns no value.
 */
public interface Consumer<T> {

    /**
     * Accepts this consumer.
     *
     * @param _t The parameter.
     */
    void accept(T _t);
}
