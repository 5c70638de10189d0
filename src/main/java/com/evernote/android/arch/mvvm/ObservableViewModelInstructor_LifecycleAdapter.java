/*
 * Forwards lifecycle events to the receiver's handlers: ON_CREATE calls onCreate$mvvm_release,
 * ON_START calls onStart$mvvm_release and ON_STOP calls onStop$mvvm_release. Any other event, and
 * any dispatch with onAny set, calls nothing.
 */
package com.evernote.android.arch.mvvm;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class ObservableViewModelInstructor_LifecycleAdapter implements GeneratedAdapter {
    public final ObservableViewModelInstructor mReceiver;

    public ObservableViewModelInstructor_LifecycleAdapter(ObservableViewModelInstructor receiver) {
        this.mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event,
            boolean onAny, MethodCallsLogger logger) {
        // Without a logger every matching handler runs unconditionally; with one, each handler
        // runs only if approveCall accepts its method name.
        boolean hasLogger = logger != null;
        // The receiver has no handler for the any-event pass, so that dispatch exits at once.
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_CREATE) {
            if (!hasLogger || logger.approveCall("onCreate$mvvm_release", 1)) {
                mReceiver.onCreate$mvvm_release();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            if (!hasLogger || logger.approveCall("onStart$mvvm_release", 1)) {
                mReceiver.onStart$mvvm_release();
            }
            return;
        }
        // The last branch has no return, so ON_RESUME, ON_PAUSE and ON_DESTROY simply fall out of
        // the method.
        if (event == Lifecycle.Event.ON_STOP) {
            if (!hasLogger || logger.approveCall("onStop$mvvm_release", 1)) {
                mReceiver.onStop$mvvm_release();
            }
        }
    }
}
