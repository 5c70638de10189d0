package com.evernote.util.function;

/**
 * A {@link Function} is a special type of "function" that accepts a
 * single object and outputs another.
 */
public interface Function<Input, Output> {

    /**
     * Applies this function.
     *
     * @param t The input.
     *
     * @return The output.
     */
    Output apply(Input t);
}
