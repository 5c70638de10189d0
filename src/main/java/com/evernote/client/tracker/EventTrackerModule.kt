/*
 * Dagger bindings that make injecting GoogleAnalyticsTracker yield DefaultGoogleAnalyticsTracker
 * and injecting EventTracker yield AppEventTracker.
 */
package com.evernote.client.tracker

import com.evernote.android.tracker.google.GoogleAnalyticsTracker

import dagger.Binds
import dagger.Module

@Module
abstract class EventTrackerModule {
    @Binds
    abstract fun bindGoogleAnalyticsTracker(defaultGoogleAnalyticsTracker: DefaultGoogleAnalyticsTracker): GoogleAnalyticsTracker

    @Binds
    abstract fun bindEventTracker(appEventTracker: AppEventTracker): EventTracker
}
