/*
 * Holds two values in final public fields; serializing it also serializes both values, so each
 * must be serializable.
 */
package com.evernote.skitchkit.utils;

import java.io.Serializable;

/**
 * Two values kept together, serializable so that operations holding pairs can be saved.
 */
public class SerializablePair<F, S> implements Serializable {

    public final F first;
    public final S second;

    public SerializablePair(F first, S second) {
        this.first = first;
        this.second = second;
    }
}
