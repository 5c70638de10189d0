/*
 * A lifecycle observer that forwards its owner's create, start and stop events to the wrapped
 * ObservableViewModel, calling the method that matches each event.
 */
package com.evernote.android.arch.mvvm

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

class ObservableViewModelInstructor(val viewModel: ObservableViewModel<*, *>) : LifecycleObserver {

    /**
     * The OnLifecycleEvent annotation invokes each handler when the lifecycle this observer is
     * added to dispatches the matching event.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    @JvmName("onCreate\$mvvm_release")
    internal fun onCreate() {
        viewModel.create()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    @JvmName("onStart\$mvvm_release")
    internal fun onStart() {
        viewModel.start()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    @JvmName("onStop\$mvvm_release")
    internal fun onStop() {
        viewModel.stop()
    }
}
