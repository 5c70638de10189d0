/*
 * Abstract base for per-class savers. StateSaver calls save and restore on each subclass of Object
 * with the target and the instance-state Bundle.
 */
package com.evernote.android.state;

import android.os.Bundle;

/**
 * Base of the {@code <Target>$$StateSaver} classes, which copy a target's @State fields into a
 * Bundle and back. {@link StateSaver} finds them by that name.
 */
public abstract class Injector {

    /**
     * Saves and restores the @State fields that one class declares.
     */
    public abstract static class Object<T> extends Injector {

        public abstract void save(T target, Bundle state);

        public abstract void restore(T target, Bundle state);
    }
}
