/*
 * Holds one analytics event's category, label and custom dimension map; custom(pair) creates the
 * map on first use, then adds or replaces that key.
 */
package com.obnevio.mindmap.analytics

import com.evernote.android.tracker.google.GoogleAnalyticsDimension

class Analytics {
    var category: String = ""
    var label: String = ""
    var custom: HashMap<GoogleAnalyticsDimension, String>? = null
    fun custom(pair: Pair<GoogleAnalyticsDimension, String>) {
        if (custom == null) {
            custom = HashMap()
        }
        custom!![pair.first] = pair.second
    }
}
