/*
 * Mutable box for one object reference, possibly null; the public field and get/set share the same
 * value.
 */
package com.evernote.eninkcontrol.util;

public class MutableObjectPointer {
    public Object _value = null;

    public MutableObjectPointer(Object value) {
        this.set(value);
    }

    public Object get() {
        return _value;
    }

    public void set(Object value) {
        _value = value;
    }
}
