package com.evernote.util.function;

/**
 * A {@link ExConsumer} is a special type of "function" that accepts a
 * single argument, returns no value and can throw an exception.
 */
public interface ExConsumer<T> {

    /**
     * Accepts this consumer.
     *
     * @param _t The parameter.
     */
    void accept(T _t) throws Exception;
}
