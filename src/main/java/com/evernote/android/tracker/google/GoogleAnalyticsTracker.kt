/*
 * Google Analytics tracker base whose construction throws IllegalArgumentException unless it is
 * created in the main process.
 */
package com.evernote.android.tracker.google

import com.evernote.android.arch.appstart.Process
import com.evernote.android.tracker.AnalyticsTracker

abstract class GoogleAnalyticsTracker(process: Process) : AnalyticsTracker<GoogleAnalyticsTracker, GoogleAnalyticsEvent>() {
    init {
        requireMainProcess(process)
    }
}
