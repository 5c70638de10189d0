/*
 * Lists activity lifecycle stages, each marked visible or not. SAVE_STATE, STOP and DESTROY are
 * the invisible ones.
 */
package com.evernote.android.rx;

public enum LifecycleEvent {

    CREATE(true), START(true), RESUME(true), PAUSE(true), SAVE_STATE(false), STOP(false), DESTROY(false);

    public final boolean mVisible;

    private LifecycleEvent(boolean visible) {
        mVisible = visible;
    }
}
