/*
 * Defines the two event kinds a Google Analytics tracker accepts: screen views and categorized
 * events. Each validates its text fields on construction and throws IllegalArgumentException when
 * one is blank. Companion invoke operators, exposed to Java through JvmStatic and JvmOverloads,
 * turn a boolean data-warehouse flag into the DATA_WAREHOUSE_EVENT dimension.
 */
package com.evernote.android.tracker.google

import com.evernote.android.tracker.AnalyticsTracker
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

/**
 * Sealed, so ScreenView and Event are the only events a GoogleAnalyticsTracker can receive.
 */
sealed class GoogleAnalyticsEvent : AnalyticsTracker.Event<GoogleAnalyticsTracker, GoogleAnalyticsEvent> {

    data class ScreenView(
            val screenName: String,
            val customDimension: Pair<GoogleAnalyticsDimension, String>? = null
    ) : GoogleAnalyticsEvent() {

        init {
            require(screenName.isNotBlank()) { "screenName must not be empty" }
        }

        companion object {

            /**
             * With the flag true the view carries DATA_WAREHOUSE_EVENT set to ENABLE_DIMENSION;
             * otherwise customDimension is null.
             */
            @JvmStatic
            @JvmOverloads
            operator fun invoke(screenName: String, dataWareHouseEvent: Boolean = false) =
                    if (dataWareHouseEvent) {
                        ScreenView(screenName, GoogleAnalyticsDimension.DATA_WAREHOUSE_EVENT to Event.ENABLE_DIMENSION)
                    } else {
                        ScreenView(screenName, null)
                    }
        }
    }

    data class Event(
            val category: String,
            val action: String,
            val label: String,
            val value: Long = 0L,
            val customDimensions: Map<GoogleAnalyticsDimension, String> = mapOf()
    ) : GoogleAnalyticsEvent() {

        init {
            require(category.isNotBlank()) { "category must not be empty" }
            require(action.isNotBlank()) { "action must not be empty" }
            require(label.isNotBlank()) { "label must not be empty" }
        }

        /**
         * True only when the map holds exactly "1" for DATA_WAREHOUSE_EVENT; any other value or a
         * missing key gives false.
         */
        fun isDataWarehouseEvent(): Boolean = customDimensions[GoogleAnalyticsDimension.DATA_WAREHOUSE_EVENT] == ENABLE_DIMENSION

        companion object {

            // Value that marks a flag dimension as set
            const val ENABLE_DIMENSION = "1"

            @JvmStatic
            @JvmOverloads
            operator fun invoke(category: String,
                                action: String,
                                label: String,
                                value: Long = 0L,
                                dataWareHouseEvent: Boolean = false,
                                customDimensions: Map<GoogleAnalyticsDimension, String> = mapOf()
            ): Event {
                // Keep the data warehouse dimension in line with the flag
                val dimensions = when {
                    // When the flag is true and the key is absent, the key is added with "1", so
                    // an empty map becomes {DATA_WAREHOUSE_EVENT="1"}; an existing value is kept
                    // even if it is not "1".
                    dataWareHouseEvent && !customDimensions.containsKey(GoogleAnalyticsDimension.DATA_WAREHOUSE_EVENT) -> {
                        customDimensions + (GoogleAnalyticsDimension.DATA_WAREHOUSE_EVENT to ENABLE_DIMENSION)
                    }
                    // When the flag is false, the key is removed, so a caller-supplied warehouse
                    // dimension is dropped.
                    !dataWareHouseEvent && customDimensions.containsKey(GoogleAnalyticsDimension.DATA_WAREHOUSE_EVENT) -> {
                        customDimensions - GoogleAnalyticsDimension.DATA_WAREHOUSE_EVENT
                    }
                    else -> customDimensions
                }

                return Event(category, action, label, value, dimensions)
            }
        }
    }

}
