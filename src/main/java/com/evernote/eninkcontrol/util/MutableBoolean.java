/*
 * Mutable box for one boolean; the public field, the constructor and get/set all read or write the
 * same value.
 */
package com.evernote.eninkcontrol.util;

public class MutableBoolean {
    public boolean _bValue = false;

    public MutableBoolean(boolean bValue) {
        this.set(bValue);
    }

    public boolean get() {
        return _bValue;
    }

    public void set(boolean bValue) {
        _bValue = bValue;
    }
}
