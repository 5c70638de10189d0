package com.evernote.util.function;

/**
 * An exception-throwing "function" that accepts 2 objects
 * and outputs one.
 */
public interface ExFunction2<P1, P2, R> {

    /**
     * Invokes this function.
     *
     * @param p1 The first parameter.
     * @param p2 The second parameter.
     *
     * @return the result.
     */
    R invoke(P1 p1, P2 p2) throws Exception;
}
