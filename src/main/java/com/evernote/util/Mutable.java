/*
 * Holds one value in a public field that holders can reassign.
 */
package com.evernote.util;

public class Mutable<T> {
    public T value;

    public Mutable(T value) {
        this.value = value;
    }
}
