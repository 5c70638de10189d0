/*
 * Remembers the most recently set Activity through a weak reference, so the holder does not keep
 * it alive. Reads and writes go through one lock.
 */
package com.obnevio.utils

import android.app.Activity
import java.lang.ref.WeakReference

class ActivityCurrentManager {
    companion object {
        val instance: ActivityCurrentManager = ActivityCurrentManager()
    }

    private var sCurrentActivityWeakRef: WeakReference<Activity>? = null
    private val activityUpdateLock = Any()

    /**
     * Null until setCurrentActivity has been called, and null again once the referenced Activity
     * is garbage collected.
     */
    val currentActivity: Activity?
        get() {
            var currentActivity: Activity? = null
            synchronized(activityUpdateLock) {
                if (sCurrentActivityWeakRef != null) {
                    currentActivity = sCurrentActivityWeakRef!!.get()
                }
            }
            return currentActivity
        }

    fun setCurrentActivity(activity: Activity) {
        synchronized(activityUpdateLock) {
            sCurrentActivityWeakRef = WeakReference(activity)
        }
    }

}
