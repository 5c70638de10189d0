/*
 * Activity lifecycle steps carried by events such as ActivityChangedLifecycleEvent.
 */
package com.evernote.android.arch.rx.binding

enum class LifecycleEvent {
    ON_CREATE,
    ON_START,
    ON_RESUME,
    ON_PAUSE,
    ON_SAVE_INSTANCE_STATE,
    ON_STOP,
    ON_DESTROY
}
