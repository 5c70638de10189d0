/*
 * Base class for trackers typed to their own event family; send delegates to the subclass's
 * sendEvent and only then logs the event at verbose level.
 */
package com.evernote.android.tracker

import com.evernote.android.arch.appstart.Process
import timber.log.Timber

abstract class AnalyticsTracker<out T : AnalyticsTracker<T, E>, in E : AnalyticsTracker.Event<T, E>> {

    interface Event<out T : AnalyticsTracker<T, E>, in E : Event<T, E>>

    abstract fun sendEvent(event: E)

    /**
     * Throws IllegalArgumentException unless the process is MAIN.
     */
    fun requireMainProcess(process: Process) {
        require(process == Process.MAIN) { "Tracking is only allowed in the main process" }
    }

    fun send(event: E) {
        sendEvent(event)
        Timber.v { "Sent event $event" }
    }
}
