/*
 * Forwards analytics events from the shared GoogleAnalyticsTracker contract to the static
 * GATracker calls, as one injected singleton built from a Process. Plain events pass category,
 * action, label, value and custom dimensions through unchanged. A screen view goes out as a page
 * view when it has no custom dimension, or as a data-warehouse screen view when that dimension is
 * DATA_WAREHOUSE_EVENT set to "1".
 */
package com.evernote.client.tracker

import com.evernote.android.arch.appstart.Process
import com.evernote.android.tracker.google.GoogleAnalyticsDimension
import com.evernote.android.tracker.google.GoogleAnalyticsEvent
import com.evernote.android.tracker.google.GoogleAnalyticsTracker

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class DefaultGoogleAnalyticsTracker @Inject constructor(process: Process) :
    GoogleAnalyticsTracker(process) {

    override fun sendEvent(event: GoogleAnalyticsEvent) {
        when (event) {
            is GoogleAnalyticsEvent.Event -> {
                GATracker.trackEventWithCustomDimensions(
                    event.category,
                    event.action,
                    event.label,
                    event.value,
                    event.customDimensions
                )
            }
            is GoogleAnalyticsEvent.ScreenView -> {
                when (val customDimension = event.customDimension) {
                    null -> GATracker.trackPageView(event.screenName)
                    else -> {
                        if (customDimension.first == GoogleAnalyticsDimension.DATA_WAREHOUSE_EVENT &&
                            customDimension.second == "1"
                        ) {
                            GATracker.trackDataWarehouseScreenView(event.screenName)
                        } else {
                            // Any other dimension pair ends here, including the warehouse
                            // dimension with a value other than "1", such as "0".
                            throw IllegalArgumentException("Don't know how to send $event")
                        }
                    }
                }
            }
        }
    }
}
