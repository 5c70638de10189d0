/*
 * Gives every ActivityLifecycleCallbacks method an empty body, so subclasses override only the
 * callbacks they need and the rest do nothing. Being abstract, it must be subclassed before it can
 * be registered with an Application.
 */
package com.evernote.android.arch.common

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * @see android.app.Activity lifecycle
 */
abstract class ActivityLifecycleAdapter : Application.ActivityLifecycleCallbacks {

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityResumed(activity: Activity) {
    }
}
