package com.evernote.android.rx.util;

/**
 * @see io.reactivex.functions.Function
 *
 * @param <T> Input type
 */
public interface FunctionInt<T> {

    /**
     * Same as the {@link io.reactivex.functions.Function#apply(Object)} but with a primitive integer result
     * to stop auto-boxing.
     *
     * @param value Some value
     * @return The result
     * @throws Exception Implementation defined
     */
    int apply(T value) throws Exception;
}
